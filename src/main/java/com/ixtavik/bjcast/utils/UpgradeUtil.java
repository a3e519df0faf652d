/*
 * Checks for an app update on a new thread. It builds query parameters from PackageUtil and device
 * data, sends a GET to the OTA URL from the assets config, and parses the JSON reply with
 * JacksonUtils. It then posts a ShowUpdateDialogEvent whose status encodes the outcome: 0 with the
 * reply's data node, 1 for reply code 9, and 2 for any other code or a missing or unparsable
 * reply.
 */
package com.ixtavik.bjcast.utils;

import android.content.Context;

import com.ixtavik.appupdate.utils.HttpUtils;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcast.event.ShowUpdateDialogEvent;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class UpgradeUtil {

    public static void checkUpdate(Context context) {
        new Thread(() -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("packageName", PackageUtil.getInstance().getPackageName());
            params.put("versionCode", PackageUtil.getInstance().getVersionCode());
            params.put("sdkVersion", PackageUtil.getInstance().getSdkVersion());
            String[] versionNameArray = PackageUtil.getInstance().getVersionName().split("\\.");
            params.put("channelNumber", versionNameArray[versionNameArray.length - 1]);
            // The device id is the MAC of the interface named in the config, with the colons
            // removed.
            String deviceId = DataUtil.getAddressMac(UtilTool.getAssetsValue(context, "conf.license.interface")).replace(":", "");
            params.put("deviceId", deviceId);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json;*/*");
            String url = UtilTool.getAssetsValue(BJCastSdk.getInstance().getContext(), "conf.ota.query.url");
            // If data is null or not JSON, fromJson returns null, which leads to status 2 below.
            String data = HttpUtils.doGet(url, params, headers);
            JsonNode jsonNode = JacksonUtils.fromJson(data, JsonNode.class);
            ShowUpdateDialogEvent showUpdateDialogEvent = new ShowUpdateDialogEvent();
            showUpdateDialogEvent.setStatus(2);
            showUpdateDialogEvent.setContext(context);
            if (jsonNode != null) {
                // asInt on a missing "code" field yields 0, so a reply without a code is treated
                // as success, and its missing "data" node is passed on.
                if (jsonNode.path("code").asInt() == 0) {
                    JsonNode dataNode = jsonNode.path("data");
                    showUpdateDialogEvent.setJsonNode(dataNode);
                    showUpdateDialogEvent.setStatus(0);
                } else if (jsonNode.path("code").asInt() == 9) {
                    showUpdateDialogEvent.setStatus(1);
                }
            } else {
                showUpdateDialogEvent.setStatus(2);
            }
            // Posted from this background thread; each subscriber's thread mode decides where it
            // handles the event.
            EventBus.getDefault().post(showUpdateDialogEvent);
        }).start();
    }
}
