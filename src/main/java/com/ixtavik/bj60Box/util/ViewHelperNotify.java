package com.ixtavik.bj60Box.util;

import com.ixtavik.cbox.module.MediaChannel;

/**
 * Told by ViewHelper when a channel is requested, added or closed; num is the number of channels
 * shown afterwards.
 */
public interface ViewHelperNotify {
    void onReqChannel();

    void onAddChannel(MediaChannel channel, int num);

    void onCloseChannel(int num);
}
