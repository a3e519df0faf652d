package com.ixtavik.bj60Box.websocket.core;

import java.util.List;
import java.util.Map;

/**
 * Told by an ISocketClient of the opening (with the response headers), each text message and the
 * closing.
 */
public interface SocketClientListener {
    void onConnected(ISocketClient socketClient, Map<String, List<String>> response) throws Exception;

    boolean onDisconnected(ISocketClient socketClient) throws Exception;

    void onTextMessage(ISocketClient socketClient, String msg) throws Exception;
}
