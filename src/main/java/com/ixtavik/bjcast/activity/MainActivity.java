/*
 * Startup screen of the cast receiver, and the SDK's listener for the life of the activity.
 * onCreate starts the SDK with the user code read from assets, registers this activity, applies
 * the stored PIN setting, starts the SDK service and HTTPService, builds the SocketServ, and then
 * calls four of its own callbacks once to fill the views. bjSdk and bjParams are inherited.
 * onResume starts or cancels cast-PIN mode from the stored cast mode, and onDestroy cancels it.
 * After that, SDK callbacks and EventBus events change the text views, show toasts, or show the
 * purchase dialog.
 */
package com.ixtavik.bjcast.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavik.bj60Box.activity.BaseActivity;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.core.SocketServ;
import com.ixtavik.bj60Box.event.PastDueEvent;
import com.ixtavik.bj60Box.io.okhttp.BabeOkHttp;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.event.DisplayEvent;
import com.ixtavik.bjcast.http.HTTPService;
import com.ixtavik.bjcast.utils.DialogUtil;
import com.ixtavik.bjcast.utils.PackageUtil;
import com.ixtavik.bjcast.view.listitem.model.ContainerTable;
import com.ixtavik.bjcastsdk.BJCastListener;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.cbox.util.Log;


import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher: starts the SDK (with the licence check), ScreenRenderService and HTTPService, and
 * shows the device name, addresses, PIN, device code, activation and cloud state. It is the SDK's
 * listener, so each callback updates what the screen shows.
 */
public class MainActivity extends BaseActivity implements BJCastListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set by HTTPServer when a phone has opened the whitelist page.
     */
    public static boolean sweep = false;

    /**
     * Set in initViews. Every SDK callback below writes into one of these views; root only
     * receives the wallpaper.
     */
    protected View root;
    protected TextView tvName;
    protected TextView tvIps;
    protected TextView tvPin;
    protected TextView tvDeviceCode;
    protected TextView tvActive;
    protected TextView tvCloud;
    /**
     * Built in onCreate and used by onResume and onDestroy, which Android always runs after
     * onCreate.
     */
    protected SocketServ socketServ;

    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        root = findViewById(R.id.main_root);
        tvName = (TextView) findViewById(R.id.tv_main_name);
        tvIps = (TextView) findViewById(R.id.tv_main_ips);
        tvPin = (TextView) findViewById(R.id.tv_main_pin);
        tvDeviceCode = (TextView) findViewById(R.id.tv_main_device_code);
        tvActive = (TextView) findViewById(R.id.tv_main_active);
        tvCloud = (TextView) findViewById(R.id.tv_main_cloud);
        // The settings button and the MENU key both go through openSettings.
        findViewById(R.id.btn_main_settings).setOnClickListener(v -> openSettings());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist from here on, so callbacks that the calls below cause can show at once.
        bjSdk.initSdk(getApplicationContext(), UtilTool.getAssetsValue(this, "conf.license.usercode"),
                true, true, true, false);
        bjSdk.setListener(this);
        PackageUtil.getInstance().setContent(this);
        // Applied before startService so the service starts with the stored PIN choice.
        bjSdk.setPinEnable(bjParams.getPinEnable(this));
        bjSdk.startService(getApplicationContext());
        startService(new Intent(this, HTTPService.class));
        socketServ = new SocketServ(getApplicationContext());

        // Calling the callbacks directly shows the current values now, instead of waiting for the
        // SDK to report them.
        onRename();
        onEthernetChange();
        onRefreshPin();
        onRefreshDeviceCode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mode is read again on every resume, so a mode changed in settings takes effect when
        // the user comes back to this screen.
        if (bjParams.getCastMode(this) == BJCastParams.Cast_Pin_Mode) {
            socketServ.startCastPinMode();
            // The stored wallpaper comes from the cast server, trusted from startCastPinMode on.
            String wallPager = bjParams.getWallPagerUrl(this);
            if (wallPager != null) {
                onWallPagerChange(wallPager);
            }
        } else {
            socketServ.cancelCastPinMode();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy, while socketServ and the dialog helper are still in
        // use by this activity.
        socketServ.cancelCastPinMode();
        DialogUtil.getInstance().cancelPurchaseMembershipDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only MENU is consumed by returning true; every other key keeps its default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openSettings();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra(ListItemActivity.Arg_Table_Key, ContainerTable.Settings);
        startActivity(intent);
    }

    /**
     * The wired and the wireless IPv4 address, one a line; empty when there is neither.
     */
    public static String ipv4Addresses(android.content.Context context) {
        StringBuilder sb = new StringBuilder();
        for (String ip : UtilTool.getInstance().checkNetworkConnection(context)) {
            if (ip != null) {
                sb.append(sb.length() > 0 ? "\n" : "").append(ip);
            }
        }
        return sb.toString();
    }

    // A phone was added to the whitelist by the HTTP server.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayEvent(DisplayEvent event) {
        // An event whose isShow is false does nothing here.
        if (event.isShow()) {
            Toast.makeText(this, R.string.main_whitelist_added, Toast.LENGTH_SHORT).show();
        }
    }

    // Posted by ScreenRenderService while the trial period is over.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPastDueEvent(PastDueEvent event) {
        // The purchase dialog is only offered while the licence is not verified.
        if (!CastManager.getMgr().isVerifyLicense) {
            DialogUtil.getInstance().showPurchaseMembershipDialog(this,
                    getString(R.string.main_trial_title), getString(R.string.main_trial_message));
        }
    }

    @Override
    public void onCreateChannelFailed(String reason) {
        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWifiConnectError() {
        Toast.makeText(this, R.string.main_wifi_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefreshPin() {
        tvPin.setText(getString(R.string.main_pin, bjParams.getPinCode()));
        // The PIN text is set even while hidden, so it is already current when isEnablePin turns
        // the row visible.
        tvPin.setVisibility(bjParams.isEnablePin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEthernetChange() {
        String ips = ipv4Addresses(this);
        // An empty result, meaning no address at all, shows the no-network message instead of a
        // blank line.
        tvIps.setText(ips.isEmpty() ? getString(R.string.main_no_network) : ips);
    }

    @Override
    public void onRefreshDeviceCode() {
        String code = bjParams.getDeviceCode();
        // A null or empty code clears the row rather than showing the label with nothing after it.
        tvDeviceCode.setText(TextUtils.isEmpty(code) ? "" : getString(R.string.main_device_code, code));
    }

    @Override
    public void onRename() {
        tvName.setText(bjParams.getDeviceName(this));
    }

    @Override
    public void onWallPagerChange(String url) {
        // The image comes from the cast server, so it is fetched with the client that trusts its
        // certificate, off the main thread, and set as the background when it decodes.
        new Thread(() -> {
            Request request = new Request.Builder().url(url).build();
            try (Response response = BabeOkHttp.builder().getClient().newCall(request).execute()) {
                // decodeStream returns null when the body is not an image; the old background then
                // stays.
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                if (bitmap != null) {
                    // Views may only be changed on the UI thread, hence runOnUiThread.
                    runOnUiThread(() -> root.setBackground(new BitmapDrawable(getResources(), bitmap)));
                }
            } catch (Exception e) {
                // Any failure, such as a bad URL or a network error, is only logged, and the
                // background is left as it was.
                Log.w(TAG, "wallpaper", url, e);
            }
        }).start();
    }

    @Override
    public void onWebSocketDisCon() {
        tvCloud.setText(R.string.main_cloud_off);
        // The device code is shown again on disconnect; if it is now empty, its row is cleared.
        onRefreshDeviceCode();
    }

    @Override
    public void onWebSocketOnCon() {
        tvCloud.setText(R.string.main_cloud_on);
    }

    @Override
    public void onReStart() {
        // recreate runs onDestroy and then onCreate again, so the SDK, the services and the
        // SocketServ are all set up anew.
        recreate();
    }

    @Override
    public void onActiveState(String expireDate, int activeState, int remainDate) {
        // The format arguments are passed in the order activeState, expireDate, remainDate.
        tvActive.setText(getString(R.string.main_active_state, activeState, expireDate, remainDate));
    }

    @Override
    public void onChangeNetworkMode() {
        onEthernetChange();
    }
}
