package com.ixtavik.bj60Box.video;

/**
 * Told by an IVideoPlayer of each shown frame and of playback starting or pausing.
 */
public interface VideoListener {
    void onPerFrame();

    void onPause();

    void onStart();
}
