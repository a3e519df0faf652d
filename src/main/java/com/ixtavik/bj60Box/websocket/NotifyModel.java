package com.ixtavik.bj60Box.websocket;

/**
 * notify_reg: the server asks the device to register now.
 */
public class NotifyModel extends SocketModel {
    public NotifyModel() {
        super("notify_reg");
    }
}
