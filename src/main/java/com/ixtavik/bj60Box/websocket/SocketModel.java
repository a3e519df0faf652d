package com.ixtavik.bj60Box.websocket;

import com.ixtavik.cbox.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message type of the cast server's WebSocket: toReq writes the request as JSON with its cmd
 * and the token, parseRsp reads the answer. An answer without a token keeps the one held.
 */
public abstract class SocketModel {
    private static final String TAG = SocketModel.class.getSimpleName();
    private final String cmd;
    protected volatile String token;

    protected SocketModel(String cmd) {
        this.cmd = cmd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String toReq() {
        JSONObject req = new JSONObject();
        try {
            req.put("cmd", cmd);
            req.put("token", token);
            putReq(req);
        } catch (JSONException e) {
            Log.e(TAG, cmd, e);
        }
        return req.toString();
    }

    protected void putReq(JSONObject req) throws JSONException {
    }

    public void parseRsp(String msg) throws JSONException {
        JSONObject rsp = new JSONObject(msg);
        token = rsp.optString("token", token);
        readRsp(rsp);
    }

    protected void readRsp(JSONObject rsp) throws JSONException {
    }
}
