package com.ixtavik.bj60Box.base;

/**
 * Media settings for the channels: the per-second channel statistics log is off, and dropping
 * audio that lags too far behind the video is on.
 */
public class MediaConfHelper {
    private static MediaConfHelper instance = null;

    private boolean enableChannelStat = false;
    private boolean enableChannelDropAudio = true;

    public static synchronized MediaConfHelper getInstance() {
        if (instance == null) {
            instance = new MediaConfHelper();
        }
        return instance;
    }

    public boolean isEnableChannelStat() {
        return enableChannelStat;
    }

    public boolean isEnableChannelDropAudio() {
        return enableChannelDropAudio;
    }
}
