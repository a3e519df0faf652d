package com.ixtavik.bj60Box.video;

/**
 * A channel that plays video under VideoController: times in the channel's pts unit, seek as the
 * controller passes it.
 */
public interface IVideoPlayer {
    void play();

    void pause();

    void seek(int second);

    int getPts();

    int getDuation();

    void setVideoListener(VideoListener videoListener);
}
