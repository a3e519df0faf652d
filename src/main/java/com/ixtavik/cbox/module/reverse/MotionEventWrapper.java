/*
 * MotionEventWrapper copies one pointer's position, masked action, view size and down and event
 * times out of a MotionEvent, so the wrapper does not keep the event object. Distances between
 * wrappers, or to a MotionPos, are computed by MotionPos.hypotDistance.
 */
package com.ixtavik.cbox.module.reverse;

import android.view.MotionEvent;

public class MotionEventWrapper {
    private MotionPos pos;
    private int action ;
    private int viewWidth;
    private int viewHeight;
    private long downtime;
    private long eventtime;

    MotionEventWrapper(MotionEvent e, int w, int h) {
        // ACTION_MASK drops the pointer index, so secondary pointer actions match by type alone.
        this.action = e.getAction()&MotionEvent.ACTION_MASK;
        // Only the first pointer's coordinates are kept, since getX/getY read pointer index 0.
        this.pos = new MotionPos(e.getX(),e.getY());
        this.viewWidth = w;
        this.viewHeight = h;
        // Both times use the uptimeMillis base that MotionEvent uses.
        this.downtime = e.getDownTime();
        this.eventtime = e.getEventTime();
    }

    /**
     * Builds a synthetic event. action is not assigned and keeps the int default 0, the value of
     * MotionEvent.ACTION_DOWN, until setAction is called.
     */
    MotionEventWrapper(float x,float y,int w, int h, long downtime, long eventtime) {
        this.pos = new MotionPos(x,y);
        this.viewWidth = w;
        this.viewHeight = h;
        this.downtime = downtime;
        this.eventtime = eventtime;
    }

    public MotionPos getPos() {
        return pos;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * Both overloads return the value MotionPos.hypotDistance computes between this position and
     * the other.
     */
    public float hypotDistance(MotionEventWrapper other) {
        return this.pos.hypotDistance(other.getPos());
    }

    public float hypotDistance(MotionPos other) {
        return this.pos.hypotDistance(other);
    }

    public long getEventtime() {
        return eventtime;
    }

    public long getDowntime() {
        return downtime;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
