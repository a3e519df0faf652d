/*
 * DlnaVideoChannel posts this when its player reports a nonzero video size; the channel id lets
 * subscribers ignore sizes meant for other channels.
 */
package com.ixtavik.bj60Box.event;

/**
 * A channel's decoded video size in pixels.
 */
public class VideoSizeEvent {
    private int channelId;
    private int width;
    private int height;

    public VideoSizeEvent(int channelId, int width, int height) {
        this.channelId = channelId;
        this.width = width;
        this.height = height;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
