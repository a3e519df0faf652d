package com.ixtavik.bj60Box.websocket;

import com.ixtavik.bj60Box.util.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login: names the device by its id; login_rsp brings the token.
 */
public class LoginModel extends SocketModel {
    public LoginModel() {
        super("login");
    }

    @Override
    protected void putReq(JSONObject req) throws JSONException {
        req.put("device_id", DataUtil.getDeviceId());
    }
}
