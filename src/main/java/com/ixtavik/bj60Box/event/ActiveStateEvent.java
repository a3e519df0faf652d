package com.ixtavik.bj60Box.event;

/**
 * The activation state from the cloud registration, with its expiry date and the days left, as
 * the server reported them.
 */
public class ActiveStateEvent {
    private String expireDate;
    private int activeState;
    private int remainDate;

    public ActiveStateEvent(String expireDate, int activeState, int remainDate) {
        this.expireDate = expireDate;
        this.activeState = activeState;
        this.remainDate = remainDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public int getActiveState() {
        return activeState;
    }

    public int getRemainDate() {
        return remainDate;
    }
}
