/*
 * Carries a show flag posted on EventBus when the cast whitelist update leads to a display.
 */
package com.ixtavik.bjcast.event;

public class DisplayEvent {

    private String msg;
    private boolean isShow;

    public DisplayEvent(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow() {
        return isShow;
    }
}
