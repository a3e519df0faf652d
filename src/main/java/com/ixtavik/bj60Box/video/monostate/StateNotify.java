package com.ixtavik.bj60Box.video.monostate;

/**
 * Told when VideoCtrlState turns idle or busy. Calls may come from any thread.
 */
public interface StateNotify {
    void onIdle();

    void onBusy();
}
