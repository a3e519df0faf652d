/*
 * Turns the system's Wi-Fi broadcasts into EventBus events for the rest of the app: radio on or
 * off, fresh scan results, and connection progress. Each broadcast is handled on its own, posts at
 * most two events, and leaves no state behind. When a connection finishes or fails authentication,
 * it first re-enables clicks in the shared CastManager, so subscribers find the manager already
 * unlocked.
 */
package com.ixtavik.bj60Box.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.WiFiConnectErrorEvent;
import com.ixtavik.bj60Box.event.WiFiConnetEvent;
import com.ixtavik.bj60Box.event.WiFiIscloseEvent;
import com.ixtavik.bj60Box.event.WiFiScanEvent;
import com.ixtavik.cbox.util.Log;

import org.greenrobot.eventbus.EventBus;

public class WiFiBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = "WiFiBroadcastReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getAction()) {
            // WIFI打开与否
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                Log.d(TAG, "onReceive: ==> WIFI_STATE_CHANGED_ACTION");
                // A missing extra defaults to disabled, so it is reported as Wi-Fi off; the
                // enabling and disabling states match no case and post nothing.
                int wifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.d(TAG, "onReceive: ==> WIFI_STATE_DISABLED");
                        EventBus.getDefault().post(new WiFiIscloseEvent(false));
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.d(TAG, "onReceive: ==> WIFI_STATE_ENABLED");
                        EventBus.getDefault().post(new WiFiIscloseEvent(true));
                        break;
                }
                break;

            // 搜索到的设备列表
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                Log.d(TAG, "onReceive: ==> SCAN_RESULTS_AVAILABLE_ACTION");
                // The event carries no data, so subscribers must read the scan results from
                // WifiManager themselves.
                EventBus.getDefault().post(new WiFiScanEvent());
                break;

            // 连接的状态
            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:

                SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                // When the error extra is absent, the default 0 never equals ERROR_AUTHENTICATING,
                // so only broadcasts that carry that error reach the second branch.
                int netConnectErrorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);

                Log.d(TAG, "onReceive: ==> SUPPLICANT_CONNECTION_CHANGE_ACTION" + " " +
                        " " + "supplicantState ==>" + supplicantState.toString() + " " +
                        "NetworkInfo ==>" + netConnectErrorCode);

                if (supplicantState == SupplicantState.COMPLETED) {
                    CastManager.getMgr().setClickable(true);
                    EventBus.getDefault().post(new WiFiConnetEvent());
                }
                // This check is independent of the state check above, so one broadcast can post
                // both events; in either case clicks are unlocked before posting.
                if (WifiManager.ERROR_AUTHENTICATING == netConnectErrorCode) {
                    CastManager.getMgr().setClickable(true);
                    EventBus.getDefault().post(new WiFiConnectErrorEvent());
                }
                break;
        }
    }
}
