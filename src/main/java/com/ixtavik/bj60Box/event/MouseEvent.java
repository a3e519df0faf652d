/*
 * Bundles an optional bitmap, short x/y coordinates, a channel id and a tag into public fields.
 */
package com.ixtavik.bj60Box.event;

import android.graphics.Bitmap;

public class MouseEvent {
    public Bitmap bitmap;
    public short x ,y;
    public int channelID;
    public int tag;
    /**
     * Defaults to true, and only the boolean constructor can set it false; that constructor leaves
     * bitmap null and x and y at 0.
     */
    public boolean isShow = true;

    public MouseEvent(Bitmap bitmap, int channelID , int tag) {
        this.bitmap = bitmap;
        this.channelID = channelID;
        this.tag = tag;
    }

    public MouseEvent(Bitmap bitmap, short x, short y, int channelID , int tag) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.channelID = channelID;
        this.tag = tag;
    }

    public MouseEvent(boolean isShow, int channelID , int tag) {
        this.isShow = isShow;
        this.channelID = channelID;
        this.tag = tag;
    }
}
