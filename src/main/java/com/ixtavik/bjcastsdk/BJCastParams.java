/*
 * Reads and writes the SDK's persistent settings, and pushes some changes straight into the
 * running cast engine through CastManager. Almost every setting lives in one private
 * SharedPreferences file named "device". Getters return a fixed default when a key is unset, so
 * reads work before anything has been written; the wallpaper URLs read as null in that case.
 * Device name and serial go through a fresh DeviceName helper on each call. Pin state, device code
 * and device id are read live from CastManager, GlobalData and DataUtil instead of the file. Most
 * setters write synchronously with commit. The whitelist timeout setter uses apply and also
 * forwards its value to the DLNA and AirPlay modules.
 */
package com.ixtavik.bjcastsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixtavik.bj60Box.base.DeviceName;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.websocket.GlobalData;

/**
 * SDK 公共类参数读写
 *
 */

public class BJCastParams {
    /**
     * This is the only field, so every setting lives in SharedPreferences or in the objects this
     * class delegates to.
     */
    private static BJCastParams instance;

    /**
     * Values for the mode stored under cast_mode_key. getCastMode returns 1, which equals
     * Discover_Mode, when nothing is stored.
     */
    public static final int Cast_Pin_Mode = 0;
    public static final int Discover_Mode = 1;
    /**
     * Kept as text because screen_count is saved with putString. getScreenCount parses it back and
     * also uses it as its fallback.
     */
    public static final String Default_Screen_Count = "1";
    /**
     * This is a preference key, not a value: the cache size is saved under it as a string.
     */
    public static final String PARA_NAME_BUFFER_MS = "buffer_size";
    public static final int MOUSEBITMAP = 2;
    public static final int MOUSEISMOVE = 3;
    public static final int MOUSEISSHOW = 1;

    private BJCastParams() {

    }

    public static BJCastParams getInstance() {
        if (instance == null) {
            synchronized (BJCastParams.class) {
                instance = new BJCastParams();
            }
        }
        return instance;
    }

    /**
     * A new DeviceName is built on every call. Because the method is protected, a subclass can
     * override it to supply another instance.
     */
    protected DeviceName getDeviceNameObj(Context context) {
        DeviceName deviceName = new DeviceName(context);
        return deviceName;
    }

    /**
     * Returns the stored nickname. When the nickname is null or empty, it returns
     * Default_Device_Name with the device number appended, so number 7 gives the default name
     * followed by 7.
     */
    public String getDeviceName(Context context) {
        DeviceName deviceName = getDeviceNameObj(context);
        String nickName = deviceName.getDeviceName();

        if (TextUtils.isEmpty(nickName)) {
            nickName = GlobalData.Default_Device_Name + deviceName.getNumber();
        }

        return nickName;
    }

    /**
     * Same number that getDeviceName appends to the default name.
     */
    public int getDeviceSN(Context context){
        return getDeviceNameObj(context).getNumber();
    }

    public void setDeviceName(Context context, String name) {
        getDeviceNameObj(context).setDeviceName(name);
    }

    /**
     * The stored value is text. A missing key parses the default "1", and stored text that fails
     * to parse, such as "two", also falls back to 1 instead of throwing.
     */
    public int getScreenCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String retStr = preferences.getString("screen_count", Default_Screen_Count);

        int retInt;
        try {
            retInt = Integer.valueOf(retStr);
        } catch (Exception e) {
            retInt = Integer.valueOf(Default_Screen_Count);
        }

        return retInt;
    }

    public void setScreenCount(Context context, int count) {
        // Only 1, 2 or 4 screens are accepted. Any other count is ignored without error, and
        // nothing is stored or pushed to the engine.
        if (count == 1 || count == 2 || count == 4) {
            SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("screen_count", "" + count);
            editor.commit();
            // The engine is given the count minus one: 4 screens become 3, and 1 becomes 0.
            CastManager.getMgr().setScreen_count(count-1);
        }
    }

    /**
     * Player choice is stored as an int, and getPlayer returns 0 when it is unset.
     */
    public void setPlayer(Context context, int play) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("player", play);
        editor.commit();
    }

    public int getPlayer(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        return preferences.getInt("player", 0);
    }

    /**
     * The pin, window dialog and QR code switches all default to true, so they read as enabled
     * until they are explicitly turned off.
     */
    public boolean getPinEnable(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        boolean enable = preferences.getBoolean("sta_pin", true);
        return enable;
    }

    /**
     * Only persists the flag. It does not change CastManager's live pin state, which isEnablePin
     * reads and BJCastSdk.setPinEnable sets.
     */
    public void setPinEnable(Context context, boolean pin) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sta_pin", pin);
        editor.commit();
    }

    public boolean getWindowEnable(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        // The key is matched exactly as spelled. Renaming it would make stored values unreachable,
        // and the switch would read as true again.
        boolean enable = preferences.getBoolean("sta_window_diaolog", true);
        return enable;
    }

    public void setWindowEnable(Context context, boolean window) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sta_window_diaolog", window);
        editor.commit();
    }

    public boolean getQRcodeEnable(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        boolean enable = preferences.getBoolean("sta_qr_code", true);
        return enable;
    }

    public void setQRcodeEnable(Context context, boolean qrcode) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sta_qr_code", qrcode);
        editor.commit();
    }

    /**
     * An unset mode reads as 1, the Discover_Mode value.
     */
    public int getCastMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        int cast_mode = preferences.getInt("cast_mode_key", 1);
        return cast_mode;
    }

    public void setCastMode(Context context, int mode) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("cast_mode_key", mode);
        editor.commit();
    }

    /**
     * Returned as a string, "0" when unset. setCacheSize stores its int as decimal text, so 500
     * reads back as "500".
     */
    public String getCacheSize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String cache = preferences.getString(PARA_NAME_BUFFER_MS, "0");
        return cache;
    }

    public void setCacheSize(Context context, int cache) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PARA_NAME_BUFFER_MS, "" + cache);
        editor.commit();
    }

    /**
     * Read live from DataUtil, not from preferences. DataUtil receives its context in BJCastSdk's
     * init methods.
     */
    public String getDeviceId(){
        return DataUtil.getDeviceId();
    }

    /**
     * Live engine state, which can differ from the stored sta_pin flag that getPinEnable reads.
     */
    public boolean isEnablePin() {
        return CastManager.getMgr().isEnablePin();
    }

    public String getPinCode() {
        return CastManager.getMgr().getPincode();
    }

    /**
     * Null when no URL is stored. The _shu variant below reads its own separate key.
     */
    public String getWallPagerUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String url = preferences.getString("background_image", null);
        return url;
    }

    public String getWallPagerShuUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String url = preferences.getString("background_image_shu", null);
        return url;
    }

    /**
     * Falls back to GlobalData's Server_Default when no address is stored.
     */
    public String getServAddress(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String url = preferences.getString("cast_server_key", GlobalData.getDefault().Server_Default);
        return url;
    }

    public void setServAddress(Context context, String ip) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cast_server_key", ip);
        editor.commit();
    }

    /**
     * Defaults to 8080 when unset. The port is stored as an int, unlike the screen count.
     */
    public int getServPort(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        int port = preferences.getInt("cast_port_key", 8080);
        return port;
    }

    public void setServPort(Context context, int port) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("cast_port_key", port);
        editor.commit();
    }

    /**
     * Read from GlobalData, not from the preferences file.
     */
    public String getDeviceCode(){
        return GlobalData.getDefault().getDeviceCode();
    }

    /**
     * An unset timeout reads as 120. The value is in the unit that setWhitelistTimeout multiplies
     * by 60 before passing it on as seconds.
     */
    public int getWhitelistTimeout(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        int timeout = preferences.getInt("Default_whitelist_timeout", 120);
        return timeout;
    }

    public void setWhitelistTimeout(Context context, int timeout) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("Default_whitelist_timeout", timeout);
        // apply updates the in-memory preferences at once, so getWhitelistTimeout sees the new
        // value immediately. The disk write happens in the background, unlike the commit used by
        // the other setters.
        editor.apply();

        // The stored value is scaled by 60 for the whiteip_timeout_sec property, so 120 becomes
        // 7200. The DLNA and AirPlay modules both receive the same string.
        timeout *= 60;
        CastManager.getMgr().getDlnaMediaRenderModule().updateProp("whiteip_timeout_sec", String.valueOf(timeout));
        CastManager.getMgr().getAirplayModule().updateProp("whiteip_timeout_sec", String.valueOf(timeout));
    }
    /**
     * The AirPlay, BJCast and DLNA keys, plus the dead line, MAC address and licence status below,
     * are each one string under its own key. Each setter overwrites the previous value with
     * commit.
     */
    public String getAirPlayKey(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        return preferences.getString("airplay_secret_key", "");
    }

    public void setAirPlayKey(Context context, String SecretKey) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("airplay_secret_key", SecretKey);
        editor.commit();
    }

    public String getBJCastKey(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        return preferences.getString("bjcast_secret_key", "");
    }

    public void setBJCastKey(Context context, String SecretKey) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bjcast_secret_key", SecretKey);
        editor.commit();
    }

    public String getDlnaKey(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        return preferences.getString("dlna_secret_key", "");
    }

    public void setDlnaKey(Context context, String SecretKey) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("dlna_secret_key", SecretKey);
        editor.commit();
    }

    public String getDeadLine(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        return preferences.getString("dead_line", "");
    }

    public void setDeadLine(Context context, String SecretKey) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("dead_line", SecretKey);
        editor.commit();
    }

    public String getMacAddress(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        return preferences.getString("mac_address", "");
    }

    public void setMacAddress(Context context, String SecretKey) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mac_address", SecretKey);
        editor.commit();
    }

    public String getLicenseStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        return preferences.getString("license_status", "");
    }

    public void setLicenseStatus(Context context, String SecretKey) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("license_status", SecretKey);
        editor.commit();
    }

    public void setLogLevel(Context context, int logLevel) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("log_level", logLevel);
        editor.commit();
    }

    /**
     * An unset level reads as android.util.Log.ERROR.
     */
    public int getLogLevel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        return preferences.getInt("log_level", android.util.Log.ERROR);
    }

    public void setNetworkMode(Context context, int networkMode) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("network_mode", networkMode);
        editor.commit();
    }

    public int getNetworkMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        // The two literals differ, so the condition is false and an unset network mode reads as 0.
        if("2000".equals("20002")){
            return preferences.getInt("network_mode", 1);
        }else {
            return preferences.getInt("network_mode", 0);
        }
    }
    
    /**
     * Same value as getDeviceSN, read through a new DeviceName.
     */
    public int getNumber(Context context) {
        DeviceName deviceName = getDeviceNameObj(context);
        return deviceName.getNumber();
    }
}
