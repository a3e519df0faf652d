package com.ixtavik.bj60Box.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavik.bj60Box.websocket.GlobalData;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The SharedPreferenceHelper class is encapsulating the Android SharedPreferences.
 *
 */
public class SharedPreferenceHelper {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    public Context context;

    /**
     * The holder class is loaded on first getInstance call, which makes creation lazy and
     * thread-safe.
     */
    private static class SingletonHolder {
        private static final SharedPreferenceHelper INSTANCE = new SharedPreferenceHelper();
    }

    public static SharedPreferenceHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SharedPreferenceHelper() {
    }

    /**
     * Initialize the SharedPreferences instance.
     * It needs to be executed before using the SharedPreferences APIs.
     *
     * @param context The context that uses the SharedPreferences.
     */
    private void initSPHelper(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Save the application uuid to the SharedPreferences instance.
     *
     * @param context The context that uses the SharedPreferences.
     * @param UUID    Application uuid.
     */
    void save32UUID(Context context, String UUID) {
        initSPHelper(context);
        editor.putString("uuid", UUID);
        // commit writes synchronously; its success result is not checked.
        editor.commit();
    }

    /**
     * Get the application uuid from the SharedPreferences instance.
     *
     * @param context The context that uses the SharedPreferences.
     */
    String get32UUID(Context context) {
        initSPHelper(context);
        // null when no uuid was ever saved.
        return sharedPreferences.getString("uuid", null);
    }

    /**
     * Get the application player kernel value from the SharedPreferences instance.
     *
     * @param context The context that uses the SharedPreferences.
     */
    public int getPlayer(Context context) {
        initSPHelper(context);
        return sharedPreferences.getInt("player", 0);
    }


    /**
     * Get application device name from the SharedPreferences instance.
     *
     * @param context The context that uses the SharedPreferences.
     */
    public String getDeviceName(Context context) {
        initSPHelper(context);
        String customDeviceName = sharedPreferences.getString("custom_name", null);
        if (customDeviceName != null) {
            return customDeviceName;

        } else {
            // With no custom name, the name is the default name plus device_sn, or plus 99999 when
            // unset.
            customDeviceName = GlobalData.Default_Device_Name + String.valueOf(sharedPreferences.getInt("device_sn", 99999));
            return customDeviceName;
        }
    }

    /**
     * Get the application screen cast mode from the SharedPreferences instance.
     *
     * @param context The context that uses the SharedPreferences.
     */
    public int getAPPMode(Context context) {
        initSPHelper(context);
        // Defaults to mode 1 when never set.
        return sharedPreferences.getInt("cast_mode_key", 1);
    }

    /**
     * Returns whether this is the first run, and clears the first-run flag.
     *
     * @param context The context that uses the SharedPreferences.
     */
    public boolean isFirstRun(Context context) {
        initSPHelper(context);
        // Only the first call per preferences file returns true, because false is written back at
        // once.
        boolean isFirst = sharedPreferences.getBoolean("is_first_run", true);

        if (isFirst) {
            editor.putBoolean("is_first_run", false);
            editor.commit();
            return true;
        }
        return false;
    }

    /**
     * Storage and startup time for saving APP free trial.
     *
     * @param context The context that uses the SharedPreferences.
     */
    public void saveProbationDate(Context context) {
        initSPHelper(context);
        long starttime = System.currentTimeMillis(); //get the current system time
        editor.putLong("begin_date", starttime);
        // Trial length is 60000 ms, i.e. one minute from now.
        editor.putLong("usable_time", 60000L);
        editor.putBoolean("is_probation", true);
        editor.commit();
    }

    public void StopProbation(Context context) {
        initSPHelper(context);
        editor.putBoolean("is_probation", false);
        editor.commit();
    }


    /**
     * @param context The context that uses the SharedPreferences.
     * @return If the trial period is active
     */
    public boolean isProbation(Context context) {

        initSPHelper(context);
        boolean Is_Probation = sharedPreferences.getBoolean("is_probation", false);
        return Is_Probation;
    }

    /**
     * @param context The context that uses the SharedPreferences.
     * @return If experience period is available
     */
    public boolean isCanUse(Context context) {

        initSPHelper(context);
        long nowdata = System.currentTimeMillis();

        long Begin_Date = sharedPreferences.getLong("begin_date", 0);
        long usableTime = sharedPreferences.getLong("usable_time", 0);

        // Remaining ms, e.g. begin 1,000,000 + 60,000 − now 1,030,000 = 30,000 > 0, so still
        // usable. With nothing saved both are 0, so false.
        long extra = Begin_Date + usableTime - nowdata;

        if (extra > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * To get the end time of the trial period
     * @param context The context that uses the SharedPreferences.
     * @return The formatted end time
     */
    public String CanUseTime(Context context) {

        initSPHelper(context);
        long Begin_Date = sharedPreferences.getLong("begin_date", 0);
        long usableTime = sharedPreferences.getLong("usable_time", 0);

        // Formatted in the device's default zone, unlike getTimeFormat, which uses GMT+0.
        String pattern = "yyyy-MM-dd HH:mm:ss";

        // get the end time
        Date date = new Date(Begin_Date + usableTime);

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        return sdf.format(date);
    }

    /**
     * save key
     */
    public void saveChromecastSecrectKey(String secrectKey) {
        editor.putString("ChromecastSecrectKey", secrectKey);
        editor.commit();
    }

    /**
     * get key
     */
    public String getChromecastSecrectKey() {
        return sharedPreferences.getString("ChromecastSecrectKey", null);
    }

    /**
     * Save the ignored version code
     */
    public void setIgnoreVersionCode(int versionCode) {
        editor.putInt("ignore_version_code", versionCode);
        editor.commit();
    }

    /**
     * Get the ignored version code
     */
    public int getIgnoreVersionCode() {
        // 0 when no version was ever ignored.
        return sharedPreferences.getInt("ignore_version_code", 0);
    }
}
