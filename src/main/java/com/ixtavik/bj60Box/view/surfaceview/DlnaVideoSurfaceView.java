/*
 * Gives the channel the SurfaceHolder itself, not a Surface, when it is created, and null when it
 * is destroyed. Aspect fitting comes from BaseSurfaceView.
 */
package com.ixtavik.bj60Box.view.surfaceview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;

/**
 * The view of a DLNA video channel: hands its surface to the channel's player.
 */
public class DlnaVideoSurfaceView extends BaseSurfaceView {

    public DlnaVideoSurfaceView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setDisplayViewCount(int count) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        getChannel().setSurfaceHolder(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The channel may still be null if the holder goes away before onCreate has stored it.
        if (getChannel() != null) {
            getChannel().setSurfaceHolder(null);
        }
    }
}
