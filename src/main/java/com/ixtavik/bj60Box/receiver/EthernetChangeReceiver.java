/*
 * Relays each connectivity-change broadcast to the default EventBus as an EthernetChangeEvent
 * without a payload, so subscribers must query the network state themselves.
 */
package com.ixtavik.bj60Box.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixtavik.bj60Box.event.EthernetChangeEvent;
import com.ixtavik.cbox.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns the connectivity broadcast into an EthernetChangeEvent; other actions post nothing.
 */
public class EthernetChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "EthernetChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is on the left, so an intent with a null action posts nothing.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            Log.d(TAG, "onReceive: ==> CONNECTIVITY_ACTION");
            EventBus.getDefault().post(new EthernetChangeEvent());
        }
    }
}
