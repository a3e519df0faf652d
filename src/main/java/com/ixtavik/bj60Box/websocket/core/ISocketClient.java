package com.ixtavik.bj60Box.websocket.core;

/**
 * A WebSocket client connection; getConnectStatus is CONNECT_SUCCESS while it is open.
 */
public interface ISocketClient {
    enum ConnectStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECT_SUCCESS
    }

    void connect();

    void disconnect();

    void sendMsg(String msg);

    ConnectStatus getConnectStatus();
}
