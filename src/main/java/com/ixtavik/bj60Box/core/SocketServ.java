/*
 * Runs the PIN casting link to the server: an HTTPS config request followed by a WebSocket
 * session. startCastPinMode builds both URLs from the stored server address, loads the bundled
 * certificate and sends the config request. A successful reply with code 0 and a DeviceRegPeriod
 * opens the socket and stores changed wallpaper URLs. On connect the device logs in. login_rsp
 * starts a timer that sends the register request every DeviceRegPeriod seconds, reg_rsp stores the
 * token and posts device-code and activation events, and notify_reg registers at once. A failed or
 * rejected config request is retried 60 s later. cancelCastPinMode drops a pending retry and stops
 * the pinging and the socket.
 */
package com.ixtavik.bj60Box.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixtavik.bj60Box.event.ActiveStateEvent;
import com.ixtavik.bj60Box.event.ConfFailedEvent;
import com.ixtavik.bj60Box.event.ConfSuccessEvent;
import com.ixtavik.bj60Box.event.RefreshDeviceCodeEvent;
import com.ixtavik.bj60Box.event.WallPagerChangeEvent;
import com.ixtavik.bj60Box.event.WebSocketDisConEvent;
import com.ixtavik.bj60Box.event.WebSocketOnConEvent;
import com.ixtavik.bj60Box.io.HttpCallback;
import com.ixtavik.bj60Box.io.okhttp.BabeOkHttp;
import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.websocket.GlobalData;
import com.ixtavik.bj60Box.websocket.client.WebSocketClient;
import com.ixtavik.bj60Box.websocket.core.ISocketClient;
import com.ixtavik.bj60Box.websocket.core.SocketClientListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketServ {
    private static final String TAG = SocketServ.class.getSimpleName();
    protected Context context;
    /**
     * The mode is read once, in the constructor, from "cast_mode_key" (default 1); only mode 0
     * clears the device code when the socket disconnects.
     */
    protected int mode;
    private static final String Conf_Tag = "Conf_Tag";

    protected GlobalData globalData;
    protected ISocketClient wsClient;
    protected BabeOkHttp httpClient;
    protected Timer pingTimer;
    protected String confUrl;
    /**
     * This flag is set on start and cleared by cancel or a failed config request, but not by a
     * reply with a nonzero code.
     */
    protected boolean wsStarted = false;
    protected TimerTask task;
    /**
     * This field holds the one retry thread that is current; a retry thread sends only while it is
     * still the thread stored here.
     */
    protected Thread delayRepeateThread;
    protected SharedPreferences sharedPreferences;

    public SocketServ(Context context) {
        globalData = GlobalData.getDefault();
        this.context = context;
        sharedPreferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        mode = sharedPreferences.getInt("cast_mode_key", 1);
    }

    public boolean isStarted() {
        return wsStarted;
    }

    public void startCastPinMode() {
        if (!wsStarted) {
            wsStarted = true;
            String serverAddress = sharedPreferences.getString("cast_server_key", GlobalData.Server_Default);
            StringBuffer wsUri = new StringBuffer("wss://");
            wsUri.append(serverAddress);
            wsUri.append("/ws");
            // The socket client is created before the config request because a successful reply
            // calls wsClient.connect.
            wsClient = new WebSocketClient(socketClientListener, wsUri.toString(), 5 * 1000);

            StringBuffer confUri = new StringBuffer("https://");
            confUri.append(serverAddress);
            confUri.append("/cast/v1/conf?device_type=0");
            confUrl = confUri.toString();
            try {
                // If the certificate asset cannot be opened, the error is printed and the HTTP
                // client is still built.
                BabeOkHttp.setTrustrCertificates(context.getAssets().open("bijiecer.pem"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient = BabeOkHttp.builder();
            sendConfRequest();
        }
    }

    protected void sendConfRequest() {
        httpClient.getReq(Conf_Tag, confUrl, httpCallback);
    }

    protected void reSendConfReq() {
        // The config request is retried after 60 s on a new thread. An interrupt only cuts the
        // wait short, and the request is still sent unless cancelCastPinMode has dropped it.
        delayRepeateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A later call replaces the field, so an earlier pending thread finds it is no
                // longer current and skips its send.
                if (delayRepeateThread == Thread.currentThread()) {
                    sendConfRequest();
                }
            }
        });
        delayRepeateThread.start();
    }

    public void cancelCastPinMode() {
        Thread retry = delayRepeateThread;
        // The field is cleared before the interrupt, so the woken thread sees it is no longer
        // current and does not send.
        delayRepeateThread = null;
        if (retry != null) {
            retry.interrupt();
        }
        if (wsStarted) {
            stopPing();
            wsStarted = false;
            // disconnect is called only when the socket is connected.
            if (wsClient.getConnectStatus() == ISocketClient.ConnectStatus.CONNECT_SUCCESS) {
                wsClient.disconnect();
            }
        }
    }

    protected SocketClientListener socketClientListener = new SocketClientListener() {
        @Override
        public void onConnected(ISocketClient socketClient, Map<String, List<String>> response) throws Exception {
            DLog.d(TAG, "onConnected");
            EventBus.getDefault().post(new WebSocketOnConEvent());
            // The login reply comes back as "login_rsp" and is handled in onTextMessage.
            wsClient.sendMsg(globalData.getLoginModel().toReq());
        }

        @Override
        public boolean onDisconnected(ISocketClient socketClient) throws Exception {
            // Pinging stops first, so the timer does not keep sending register requests over a
            // dead socket.
            stopPing();
            if (mode == 0) {
                globalData.getRegisterModel().setDeviceCode(null);
                EventBus.getDefault().post(new WebSocketDisConEvent());
                return true;
            }
            return false;
        }

        @Override
        public void onTextMessage(ISocketClient socketClient, String msg) throws Exception {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                // optString returns an empty string when "cmd" is missing, so that message and any
                // unknown command match no case; malformed JSON is ignored.
                String cmd = jsonObject.optString("cmd");
                switch (cmd) {
                    case "login_rsp":
                        globalData.getLoginModel().parseRsp(msg);
                        globalData.setToken(globalData.getLoginModel());
                        // Pinging starts only after the login token is stored, so each register
                        // request carries it.
                        startPing();
                        break;
                    case "reg_rsp":
                        globalData.getRegisterModel().parseRsp(msg);
                        globalData.setToken(globalData.getRegisterModel());
                        DLog.d(TAG, "devicecode: " + globalData.getRegisterModel().getDeviceCode());
                        EventBus.getDefault().post(new RefreshDeviceCodeEvent());
                        EventBus.getDefault().post(new ActiveStateEvent(globalData.getExpiredDate(), globalData.getActiveState(), globalData.getRemainDate()));
                        break;
                    case "notify_reg":
                        globalData.getNotifyModel().parseRsp(msg);
                        toRegistToWs();
                        break;
                }
            } catch (JSONException e) {
            }
        }
    };

    protected HttpCallback httpCallback = new HttpCallback<JSONObject>() {
        @Override
        public void onFailure(String tag, int statusCode, String rawJsonData) {
            // Only the config request's tag is handled; other tags are ignored.
            if (tag.equals(Conf_Tag)) {
                DLog.d(TAG, "req on failed");
                EventBus.getDefault().post(new ConfFailedEvent());
                // After a failure the flag is cleared and the request is retried in 60 s.
                wsStarted = false;
                reSendConfReq();
            }
        }

        @Override
        public void onSuccess(String tag, int statusCode, String rawJsonResponse, JSONObject response) {
            if (tag.equals(Conf_Tag)) {
                DLog.d(TAG, "req on success");
                // ConfSuccessEvent is posted before the code is checked, so it also fires when the
                // code is nonzero.
                EventBus.getDefault().post(new ConfSuccessEvent());
                try {
                    int code = response.getInt("code");
                    // On a nonzero code the request is retried while wsStarted stays true.
                    if (code != 0) {
                        reSendConfReq();
                        return;
                    }
                    JSONObject jsonObject = response.optJSONObject("data");
                    if (jsonObject != null) {
                        // The socket connects only when the reply has DeviceRegPeriod; without it
                        // no session starts.
                        if (jsonObject.has("DeviceRegPeriod")) {
                            globalData.setDeviceRegPeriod(jsonObject.getInt("DeviceRegPeriod"));
                            wsClient.connect();
                        }
                        if (jsonObject.has("WallpaperShuUrl")) {
                            String local = sharedPreferences.getString("background_image_shu", null);
                            String tmp = jsonObject.getString("WallpaperShuUrl");
                            // A URL is saved only when it is non-empty and differs from the stored
                            // one; the portrait URL posts no event, and the landscape URL posts
                            // WallPagerChangeEvent.
                            if (!TextUtils.isEmpty(tmp) && !tmp.equals(local)) {
                                DLog.d(TAG, "shu wall pager change " + tmp);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("background_image_shu", tmp);
                                editor.commit();
                            }
                        }
                        if (jsonObject.has("WallpaperHengUrl")) {
                            String local = sharedPreferences.getString("background_image", null);
                            String tmp = jsonObject.getString("WallpaperHengUrl");
                            if (!TextUtils.isEmpty(tmp) && !tmp.equals(local)) {
                                DLog.d(TAG, "wall pager change " + tmp);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("background_image", tmp);
                                editor.commit();
                                EventBus.getDefault().post(new WallPagerChangeEvent(tmp));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    protected void startPing() {
        // A period of 0 schedules nothing; for a period of 30, registration runs at once and then
        // every 30000 ms.
        if (globalData.getDeviceRegPeriod() != 0) {
            pingTimer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    toRegistToWs();
                }
            };
            pingTimer.schedule(task, 0, globalData.getDeviceRegPeriod() * 1000);
        }
    }

    protected void stopPing() {
        DLog.d(TAG, "stop ping pong");
        // Both fields are nulled, so repeated calls do nothing and startPing can create a new
        // timer.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
    }

    public void toRegistToWs() {
        // Register requests are sent only while connected; each one refreshes the IP list and the
        // token. This runs on the timer thread and on socket callbacks.
        if (wsClient.getConnectStatus() == ISocketClient.ConnectStatus.CONNECT_SUCCESS) {
            globalData.getRegisterModel().setIpList(DataUtil.getIps());
            globalData.getRegisterModel().setToken(globalData.getToken());
            wsClient.sendMsg(globalData.getRegisterModel().toReq());
        }
    }

    public void toUnRegisterToWs() {
        // The unregister request is sent only while connected and carries just the current token.
        if (wsClient.getConnectStatus() == ISocketClient.ConnectStatus.CONNECT_SUCCESS) {
            globalData.getUnRegisterModel().setToken(globalData.getToken());
            wsClient.sendMsg(globalData.getUnRegisterModel().toReq());
        }
    }
}
