package com.ixtavik.bj60Box.event;

import com.ixtavik.cbox.module.UserInfo;

/**
 * A sender whose channel was refused, with the reason shown to the user.
 */
public class CreateChannelFailedEvent {
    private UserInfo userInfo;
    private String reason;

    public CreateChannelFailedEvent(UserInfo userInfo, String reason) {
        this.userInfo = userInfo;
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
