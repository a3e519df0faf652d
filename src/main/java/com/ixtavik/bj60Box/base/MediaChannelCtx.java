/*
 * Holds one channel together with its mutable flag bits; toString prints the id and the mask in
 * hex, for example a mask of 6 as channelMask=0x6.
 */
package com.ixtavik.bj60Box.base;

import com.ixtavik.cbox.module.MediaChannel;

/**
 * A registered channel and its flag mask, which starts at 0 (CastManager sets the flags).
 */
public class MediaChannelCtx {
    private MediaChannel channel;
    private int channelMask;

    public MediaChannelCtx(MediaChannel channel) {
        this.channel = channel;
    }

    public MediaChannel getChannel() {
        return channel;
    }

    public int getChannelMask() {
        return channelMask;
    }

    public void setChannelMask(int channelMask) {
        this.channelMask = channelMask;
    }

    @Override
    public String toString() {
        // Needs a non-null channel, since it calls getChannelId.
        return "MediaChannelCtx{" +
                "channelId=" + channel.getChannelId() +
                ", channelMask=0x" + Integer.toHexString(channelMask) +
                '}';
    }
}
