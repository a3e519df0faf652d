/*
 * Adds ip_list to the cmd and token that SocketModel writes, and reads reg_rsp into volatile
 * fields that GlobalData reads from other threads. setIpList must come before toReq for the
 * addresses to be sent.
 */
package com.ixtavik.bj60Box.websocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * reg: the device's IP list and token; reg_rsp brings the device code, the activation state, its
 * expiry date and the days left.
 */
public class RegisterModel extends SocketModel {
    private volatile String[] ipList;
    private volatile String deviceCode;
    private volatile int activeState;
    private volatile String expiredDate;
    private volatile int remainDate;

    public RegisterModel() {
        super("reg");
    }

    public void setIpList(String[] ipList) {
        this.ipList = ipList;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getActiveState() {
        return activeState;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public int getRemainDate() {
        return remainDate;
    }

    @Override
    protected void putReq(JSONObject req) throws JSONException {
        JSONArray ips = new JSONArray();
        // A null list still sends ip_list, as an empty array.
        if (ipList != null) {
            for (String ip : ipList) {
                ips.put(ip);
            }
        }
        req.put("ip_list", ips);
    }

    @Override
    protected void readRsp(JSONObject rsp) throws JSONException {
        // device_code and active_state are required, and a missing one throws out of parseRsp. If
        // active_state is the one missing, deviceCode has already been replaced. The two dates
        // default to an empty string and 0.
        deviceCode = rsp.getString("device_code");
        activeState = rsp.getInt("active_state");
        expiredDate = rsp.optString("expired_date");
        remainDate = rsp.optInt("remain_date");
    }
}
