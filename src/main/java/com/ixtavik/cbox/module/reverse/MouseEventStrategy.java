/*
 * MouseEventStrategy is the abstract handler for a MotionEvent with its view size, bound at
 * construction to a ReverseAgent that subclasses can reach through a protected field.
 */
package com.ixtavik.cbox.module.reverse;

import android.view.MotionEvent;

public abstract class MouseEventStrategy {
    protected ReverseAgent reverseAgent;

    MouseEventStrategy(ReverseAgent reverseAgent) {
        this.reverseAgent = reverseAgent;
    }

    public abstract void onBJCastReverseEvent(MotionEvent event, int view_width, int view_height);
}
