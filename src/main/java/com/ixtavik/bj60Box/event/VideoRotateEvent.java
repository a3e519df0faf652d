package com.ixtavik.bj60Box.event;

/**
 * A channel's new video rotation angle in degrees.
 */
public class VideoRotateEvent {
    private int channelId;
    private int angle;

    public VideoRotateEvent(int channelId, int angle) {
        this.channelId = channelId;
        this.angle = angle;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getAngle() {
        return angle;
    }
}
