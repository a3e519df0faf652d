package com.ixtavik.bj60Box.event;

/**
 * Names the channel that has been closed.
 */
public class CloseChannelEvent {
    private int channelID;

    public CloseChannelEvent(int channelID) {
        this.channelID = channelID;
    }

    public int getChannelID() {
        return channelID;
    }
}
