package com.ixtavik.bj60Box.event;

/**
 * The cover art image of a channel's track: the first len bytes of buffer hold the encoded image.
 */
public class CoverArtEvent {
    private int channelID;
    private byte[] buffer;
    private int len;

    public CoverArtEvent(int channelID, byte[] buffer, int len) {
        this.channelID = channelID;
        this.buffer = buffer;
        this.len = len;
    }

    public int getChannelID() {
        return channelID;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getLen() {
        return len;
    }
}
