/*
 * Keeps the box's background casting state alive: network receivers, cast manager setup, license
 * preparation and a repeating check on whether the device may still be used. onCreate registers a
 * Wi-Fi receiver and a connectivity receiver, works out the device name, initialises CastManager
 * and then prepares the license on a worker thread. It also starts a QueryStatusService thread and
 * a Timer. The Timer reads the can-use flag and, when it is false, passes MSG_VIP_CAN_USE to
 * mHandler, which posts PastDueEvent(false) on EventBus. onDestroy undoes the receivers, the timer
 * and the threads, and orientation changes set the screen count.
 */
package com.ixtavik.bj60Box.core;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.ixtavik.bj60Box.base.QueryStatusService;
import com.ixtavik.bj60Box.event.PastDueEvent;
import com.ixtavik.bj60Box.event.RefreshPinEvent;
import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bj60Box.receiver.EthernetChangeReceiver;
import com.ixtavik.bj60Box.receiver.WiFiBroadcastReceiver;
import com.ixtavik.bj60Box.util.SharedPreferenceHelper;
import com.ixtavik.bj60Box.websocket.GlobalData;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.licensev3.apply.BJLicenseMoudle;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ScreenRenderService extends Service {
    private static final String TAG = ScreenRenderService.class.getSimpleName();
    private WiFiBroadcastReceiver receiver;
    private EthernetChangeReceiver eReceiver;
    private Timer timer;
    private HandlerThread handerThead;
    private QueryStatusService queryStatusService;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, which is
     * the main thread, so PastDueEvent is posted there and not on the Timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_VIP_CAN_USE is the only message code handled; any other code is ignored.
            if (msg.what == CastManager.MSG_VIP_CAN_USE) {
                // 未在测试期内
                EventBus.getDefault().post(new PastDueEvent(false));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new WiFiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // This receiver and eReceiver stay registered for the service's lifetime and are
        // unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);
        /***---以太网变化---***/
        eReceiver = new EthernetChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(eReceiver, filter);
        String deviceName = BJCastParams.getInstance().getDeviceName(getApplicationContext());
        int deviceNumber = BJCastParams.getInstance().getNumber(getApplicationContext());
        // With no stored name, the name is the default prefix plus the device number; for example,
        // number 3 gives Default_Device_Name followed by "3".
        if (deviceName == null) {
            deviceName = GlobalData.Default_Device_Name + deviceNumber;
        }
        // The manager must be initialised before the worker thread below calls prepareLicense on
        // it.
        CastManager.getMgr().initManager(this);
        final String finalDeviceName = deviceName;
        new Thread(() -> {
            BJLicenseMoudle moudle = BJLicenseMoudle.getInstance();
            if ("2000".equals("20002")) {
                Properties prop = new Properties();
                prop.put("license_check_type", "10001");
                moudle.init(prop);
            }
            try {
                // Preparing the license may block, so it runs off the main thread; an interrupt is
                // only printed.
                CastManager.getMgr().prepareLicense(finalDeviceName, 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
        CastManager.getMgr().initScreen_count();
        EventBus.getDefault().post(new RefreshPinEvent());
        handerThead = new HandlerThread("ScreenRenderService");
        handerThead.start();
        // The null check keeps a second QueryStatusService thread from being started.
        if (queryStatusService == null) {
            queryStatusService = new QueryStatusService(this);
            queryStatusService.start();
        }
        /*********-- 每6s询问一次是否在测试期内 --***********/
        timer = new Timer();
        // The first check runs 1000 ms after start and then every 6000 ms on the Timer's own
        // thread, so the result goes through mHandler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean canUse = SharedPreferenceHelper.getInstance().isCanUse(getApplicationContext());
                if (!canUse) {
                    Message message = new Message();
                    message.what = CastManager.MSG_VIP_CAN_USE;
                    mHandler.sendMessage(message);
                }
            }
        }, 1000, 6000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DLog.i(TAG, "ScreenRenderService onStartCommand");
        // 激活码校验信息刷新
        EventBus.getDefault().post(new RefreshPinEvent());
        // START_STICKY asks the system to recreate the service after it kills it; each start also
        // asks for a fresh PIN check.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        DLog.i(TAG, "ScreenRenderService onDestroy");
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(eReceiver);
        // Cancelling the timer stops any further can-use checks.
        timer.cancel();
        if (handerThead != null) {
            handerThead.quit();
            // join waits until the looper thread has actually ended before its reference is
            // cleared.
            try {
                handerThead.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handerThead = null;
        }

        if (queryStatusService != null) {
            // The status thread is interrupted and then joined, so onDestroy blocks until its run
            // method returns.
            queryStatusService.interrupt();
            try {
                queryStatusService.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.stopSelf();

    }

    /**
     * 监听屏幕变化
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait sets the screen count to 0, and every other orientation restores it through
        // initScreen_count.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            CastManager.getMgr().setScreen_count(0);
        } else {
            CastManager.getMgr().initScreen_count();
        }
    }
}
