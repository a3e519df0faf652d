/*
 * connect derives a client from BabeOkHttp's with the given connect timeout, then opens and stores
 * the socket. OkHttp calls the inner listener on its own threads: it sets connectStatus and passes
 * the opening, each text message and the end to the SocketClientListener. A clean close and a
 * failure both end in closed(), which sets DISCONNECTED and calls onDisconnected. Listener
 * exceptions are logged rather than thrown into OkHttp.
 */
package com.ixtavik.bj60Box.websocket.client;

import com.ixtavik.bj60Box.io.okhttp.BabeOkHttp;
import com.ixtavik.bj60Box.websocket.core.ISocketClient;
import com.ixtavik.bj60Box.websocket.core.SocketClientListener;
import com.ixtavik.cbox.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * WebSocket client over OkHttp, with the certificates BabeOkHttp trusts when connect is called.
 * The timeout bounds the connection's opening.
 */
public class WebSocketClient implements ISocketClient {
    private static final String TAG = WebSocketClient.class.getSimpleName();
    private final SocketClientListener listener;
    private final String uri;
    private final int timeout;
    /**
     * Both fields are volatile because connect, sendMsg and disconnect run on callers' threads
     * while OkHttp's callbacks change them.
     */
    private volatile WebSocket webSocket;
    private volatile ConnectStatus connectStatus = ConnectStatus.DISCONNECTED;

    public WebSocketClient(SocketClientListener listener, String uri, int timeout) {
        this.listener = listener;
        this.uri = uri;
        this.timeout = timeout;
    }

    @Override
    public void connect() {
        connectStatus = ConnectStatus.CONNECTING;
        Request request = new Request.Builder().url(uri).build();
        webSocket = BabeOkHttp.builder().getClient().newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .build()
                .newWebSocket(request, webSocketListener);
    }

    @Override
    public void disconnect() {
        WebSocket socket = webSocket;
        if (socket != null) {
            // 1000 is the WebSocket normal-closure code. The end is reported later, through
            // onClosed or onFailure, not here.
            socket.close(1000, null);
        }
    }

    @Override
    public void sendMsg(String msg) {
        WebSocket socket = webSocket;
        // Before connect there is no socket, so the message is dropped.
        if (socket != null) {
            socket.send(msg);
        }
    }

    @Override
    public ConnectStatus getConnectStatus() {
        return connectStatus;
    }

    private void closed() {
        connectStatus = ConnectStatus.DISCONNECTED;
        try {
            listener.onDisconnected(this);
        } catch (Exception e) {
            Log.e(TAG, "onDisconnected", e);
        }
    }

    private final WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            connectStatus = ConnectStatus.CONNECT_SUCCESS;
            try {
                listener.onConnected(WebSocketClient.this, response.headers().toMultimap());
            } catch (Exception e) {
                Log.e(TAG, "onConnected", e);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                listener.onTextMessage(WebSocketClient.this, text);
            } catch (Exception e) {
                Log.e(TAG, "onTextMessage", e);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the server's close with a normal close, so the closing handshake completes
            // and onClosed follows.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            closed();
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            // A failure reaches the listener the same way as a clean close, so callers see a
            // single disconnect path.
            Log.w(TAG, uri, t);
            closed();
        }
    };
}
