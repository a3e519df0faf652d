/*
 * Bridges the host app and the cast engine. After an init method registers it on the EventBus, it
 * turns engine bus events into BJCastListener callbacks on the main thread. It also offers helpers
 * to start and stop ScreenRenderService. An init method must run first, because it configures
 * CastManager, stores the context and creates the ViewHelper that getViewHelper and setContext
 * use. The listener, ViewHelper, init flag and context all live in a lazily built singleton.
 * destroy unregisters the object from the bus and destroys the ViewHelper.
 */
package com.ixtavik.bjcastsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.core.ScreenRenderService;
import com.ixtavik.bj60Box.event.ActiveStateEvent;
import com.ixtavik.bj60Box.event.ChangeNetworkModeEvent;
import com.ixtavik.bj60Box.event.CreateChannelFailedEvent;
import com.ixtavik.bj60Box.event.EthernetChangeEvent;
import com.ixtavik.bj60Box.event.RefreshDeviceCodeEvent;
import com.ixtavik.bj60Box.event.RefreshPinEvent;
import com.ixtavik.bj60Box.event.RenameEvent;
import com.ixtavik.bj60Box.event.WallPagerChangeEvent;
import com.ixtavik.bj60Box.event.WebSocketDisConEvent;
import com.ixtavik.bj60Box.event.WebSocketOnConEvent;
import com.ixtavik.bj60Box.event.WiFiConnectErrorEvent;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.util.ViewHelper;
import com.ixtavik.bj60Box.websocket.data.ReStartEvent;
import com.ixtavik.cbox.util.Log;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * SDK 对外操作的桥梁
 */
public class BJCastSdk {

    private static final String TAG = BJCastSdk.class.getSimpleName();

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile BJCastSdk instance;
    /**
     * Static flag that is only read and written through the accessors below; nothing else in this
     * class sets it.
     */
    private static boolean isForeground = false;

    private BJCastListener listener;

    protected ViewHelper viewHelper;

    /**
     * Guards both init methods so only the first call of either runs, and destroy does not reset
     * it.
     */
    private boolean inited;
    private Context context;

    private BJCastSdk() {
    }

    public static BJCastSdk getInstance() {
        if (instance == null) {
            synchronized (BJCastSdk.class) {
                if (instance == null)
                    instance = new BJCastSdk();
            }
        }
        return instance;
    }

    /**
     * Licensed start-up. CastManager is told a licence is needed, given the user code and told
     * which of the four protocols to enable, all before bus registration lets its events reach
     * this object. DataUtil gets the application context instead of the context passed in.
     */
    public void initSdk(Context context,String userCode,boolean isBjcastEnable,boolean isAirplayEnable,
                        boolean isDlnaEnable,boolean isBJWcbEnable) {
        if (!inited) {
            inited = true;
            CastManager.getMgr().setIsNeedLicense(true);
            CastManager.getMgr().setUserCode(userCode);
            CastManager.getMgr().setEnable(isBjcastEnable,isAirplayEnable,isDlnaEnable,isBJWcbEnable);
            this.context = context;
            EventBus.getDefault().register(this);
            Utils.init(context);
            viewHelper = new ViewHelper();
            viewHelper.setContext(context);
            DataUtil.setContext(context.getApplicationContext());
        }
    }
    /**
     * Same set-up without a licence requirement. The user code and protocol switches are left as
     * CastManager already has them.
     */
    public void initSdkNoLicense(Context context) {
        if (!inited) {
            inited = true;
            CastManager.getMgr().setIsNeedLicense(false);
            this.context = context;
            EventBus.getDefault().register(this);
            Utils.init(context);
            viewHelper = new ViewHelper();
            viewHelper.setContext(context);
            DataUtil.setContext(context.getApplicationContext());
        }
    }

    public void startService(Context context) {
        if (!isServiceRunning(context, ScreenRenderService.class.getName())) {
            // Runs on a Timer thread and calls startService repeatedly until the service appears
            // in the running list, so the caller is not blocked. count records the number of
            // attempts. The timer is cancelled once the service is running, so its thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int count = 0;
                    Intent startSvc = new Intent(context, ScreenRenderService.class);
                    while (!isServiceRunning(context, ScreenRenderService.class.getName())) {
                        count++;
                        context.startService(startSvc);
                    }
                    Log.i(TAG, "start screenRenderService times:", count);
                    timer.cancel();
                }
            }, 0);
        }
    }

    /**
     * Sends a stop Intent only when the service is found in the running list.
     */
    public void stopService(Context context) {
        if (isServiceRunning(context, ScreenRenderService.class.getName())) {
            Intent startSvc = new Intent(context, ScreenRenderService.class);
            context.stopService(startSvc);
        }
    }

    /*
     * 更新上下文
     */
    public void setContext(Context context) {
        // Only the ViewHelper gets the new context, so getContext still returns the context given
        // at init. Before init, viewHelper is null and the call does nothing.
        if (viewHelper != null) {
            viewHelper.setContext(context);
        }
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    /**
     * Null is allowed. Every event handler checks the listener and drops the event when none is
     * set.
     */
    public void setListener(BJCastListener listener) {
        this.listener = listener;
    }

    /**
     * 更新密码
     */

    public void refreshPin() {
        // Copies CastManager's current pin into the AirPlay module as its password. The copy is
        // skipped while that module is null.
        if (CastManager.getMgr().getAirplayModule() != null) {
            CastManager.getMgr().getAirplayModule().setPassword(CastManager.getMgr().getPincode());
        }
    }

    /**
     * Changes the engine's live pin switch only; the sta_pin preference in BJCastParams is stored
     * separately.
     */
    public void setPinEnable(boolean pin) {
        CastManager.getMgr().setEnablePin(pin);
    }

    /**
     * 退出是调用
     */
    public void destroy() {
        // All the subscriber methods below stop receiving events after this; the listener
        // reference is kept.
        EventBus.getDefault().unregister(this);
        if (viewHelper != null) {
            viewHelper.destroy();
        }
    }


    /**
     * Each subscriber runs on the main thread and forwards one bus event to the listener, passing
     * along any data the event carries, such as the failure reason here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateChannelFailedEvent(CreateChannelFailedEvent event) {
        if (listener != null) {
            listener.onCreateChannelFailed(event.getReason());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiConnectError(WiFiConnectErrorEvent event) {
        if (listener != null) {
            listener.onWifiConnectError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshPinEvent(RefreshPinEvent event) {
        // The AirPlay password is updated before the listener is told, so the new pin is already
        // applied when onRefreshPin runs.
        refreshPin();
        if (listener != null) {
            listener.onRefreshPin();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEthernetChange(EthernetChangeEvent event) {
        if (listener != null) {
            listener.onEthernetChange();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDeviceCodeEvent(RefreshDeviceCodeEvent event) {
        if (listener != null) {
            listener.onRefreshDeviceCode();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenameEvent(RenameEvent event) {
        if (listener != null) {
            listener.onRename();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebSocketDisConEvent(WebSocketDisConEvent event) {
        if (listener != null) {
            listener.onWebSocketDisCon();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebSocketOnConEvent(WebSocketOnConEvent event) {
        if (listener != null) {
            listener.onWebSocketOnCon();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReStartEvent(ReStartEvent event) {
        if (listener != null) {
            listener.onReStart();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWallPagerChangeEvent(WallPagerChangeEvent event) {
        if (listener != null) {
            listener.onWallPagerChange(event.getWallPager());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActiveStateEvent(ActiveStateEvent event) {
        if (listener != null) {
            listener.onActiveState(event.getExpireDate(),event.getActiveState(),event.getRemainDate());
        }
    }
    public static boolean isForeground() {
        return isForeground;
    }

    public static void setIsForeground(boolean isForeground) {
        BJCastSdk.isForeground = isForeground;
    }

    /**
     * Returns false for a null or empty name. Only the first 30 running services reported by
     * ActivityManager are searched, and the match is on the exact class name, which callers here
     * build with ScreenRenderService.class.getName().
     */
    public static boolean isServiceRunning(Context mContext, String ServiceName) {
        if (("").equals(ServiceName) || ServiceName == null) {
            return false;
        }

        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {

            if (runningService.get(i).service.getClassName().toString()
                    .equals(ServiceName)) {
                return true;
            }
        }
        return false;
    }


    public Context getContext() {
        return context;
    }
    /**
     * Registered with the other subscribers by the init methods; forwards a network mode change to
     * the listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeNetworkModeEvent(ChangeNetworkModeEvent event) {
        if (listener != null) {
            listener.onChangeNetworkMode();
        }
    }
}
