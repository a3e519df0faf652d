package com.ixtavik.bj60Box.websocket;

/**
 * unreg: withdraws the registration that the token names.
 */
public class UnRegisterModel extends SocketModel {
    public UnRegisterModel() {
        super("unreg");
    }
}
