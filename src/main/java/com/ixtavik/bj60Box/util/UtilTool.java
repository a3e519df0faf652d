package com.ixtavik.bj60Box.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixtavik.cbox.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Properties;
import java.util.UUID;

/**
 * Device-side helpers: the persistent 32-character UUID, the settings file in assets, the wired and
 * wireless addresses, and the blurred cover-art background.
 */
public class UtilTool {
    private static final String TAG = "UtilTool";
    /** The settings file in assets that getAssetsValue reads. */
    public static final String ASSETS_CONFIG = "config.properties";

    private static class SingletonHolder {
        private static final UtilTool INSTANCE = new UtilTool();
    }

    public static UtilTool getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UtilTool() {
    }

    /**
     * A UUID without dashes, made on first use and kept in the "device" preferences, so the device
     * keeps it across runs.
     */
    public synchronized String get32UUID(Context context) {
        String uuid = SharedPreferenceHelper.getInstance().get32UUID(context);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            SharedPreferenceHelper.getInstance().save32UUID(context, uuid);
        }
        return uuid;
    }

    /**
     * The value of key in the assets settings file, or "" when the key or the file is missing.
     */
    public static String getAssetsValue(Context context, String key) {
        Properties props = new Properties();
        try (InputStream in = context.getAssets().open(ASSETS_CONFIG)) {
            props.load(in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read assets/" + ASSETS_CONFIG, e);
        }
        return props.getProperty(key, "").trim();
    }

    /** True only when the value is "true" (any case). */
    public static boolean getAssetsBooleanValue(Context context, String key) {
        return Boolean.parseBoolean(getAssetsValue(context, key));
    }

    /**
     * [0] the wired IPv4 address (eth0, then eth1), [1] the wireless one (wlan0); an entry is null
     * when that interface has no address.
     */
    public String[] checkNetworkConnection(Context context) {
        String[] ips = new String[2];
        ips[0] = ip4Of("eth0");
        if (ips[0] == null) {
            ips[0] = ip4Of("eth1");
        }
        ips[1] = ip4Of("wlan0");
        return ips;
    }

    private static String ip4Of(String name) {
        try {
            String ip = DataUtil.getIP4NetworkInterface(NetworkInterface.getByName(name));
            return TextUtils.isEmpty(ip) ? null : ip;
        } catch (SocketException e) {
            return null;
        }
    }

    /**
     * A copy of bitmap shrunk by scale and by the radius: drawn at the view's size again, it shows
     * as a blurred background.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int scale, float radius) {
        int factor = Math.max(1, (int) (scale * radius / 4));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor),
                Math.max(1, bitmap.getHeight() / factor), true);
    }
}
