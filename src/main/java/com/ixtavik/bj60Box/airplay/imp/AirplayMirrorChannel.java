package com.ixtavik.bj60Box.airplay.imp;

import com.ixtavik.bj60Box.bjcast.imp.GLScreenRenderChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;

/**
 * AirPlay screen mirroring: the screen render of GLScreenRenderChannel, with the AAC-ELD audio
 * configuration that iOS senders use.
 */
public class AirplayMirrorChannel extends GLScreenRenderChannel {

    /** AAC-ELD, 44.1 kHz stereo, 480 samples a frame (AudioSpecificConfig), as iOS senders send. */
    private static final byte[] CSD_AAC_ELD = {(byte) 0xf8, (byte) 0xe8, (byte) 0x50, (byte) 0x00};

    public AirplayMirrorChannel(MediaChannelInfo channelInfo) {
        super(channelInfo);
    }

    @Override
    public boolean open() {
        boolean ret = super.open();
        if (ret) {
            setAudioTrackCodecInfo(CSD_AAC_ELD, "csd-0");
        }
        return ret;
    }
}
