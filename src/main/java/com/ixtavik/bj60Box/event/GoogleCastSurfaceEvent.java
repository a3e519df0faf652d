package com.ixtavik.bj60Box.event;

import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.UserInfo;

/**
 * Announces an opened channel and the sender it belongs to, both stored as passed in.
 */
public class GoogleCastSurfaceEvent {
    public MediaChannel mediaChannel;
    public UserInfo userInfo;

    public GoogleCastSurfaceEvent(MediaChannel mediaChannel, UserInfo userInfo) {
        this.mediaChannel = mediaChannel;
        this.userInfo = userInfo;
    }
}
