/*
 * Holds the SharedPreferences file name and key strings used by the app's preference reads and
 * writes; changing a value makes data saved under the old string unreachable.
 */
package com.ixtavik.bj60Box.base;

public class SPConstant {

    /**
     * Device is the preferences file name passed to getSharedPreferences, not a key; DeviceName
     * opens this file on every read and write.
     */
    public static final String Device = "device";
    /**
     * Key under which DeviceName stores the user-set device name.
     */
    public static final String Device_Name = "custom_name";
    public static final String Device_Is_Probation = "is_probation";
    public static final String Device_Usable_Time = "usable_time";
    public static final String Device_First_Run = "is_first_run";
    public static final String Device_DNS1 = "dns1";
    public static final String Device_DNS2 = "dns2";
    public static final String Device_Mask = "mask";
    public static final String Device_Gateway = "gateway";
    public static final String Device_IP = "ip";
    public static final String Device_Player = "player";
    public static final String Device_Background_shu = "background_image_shu";
    public static final String Device_Background = "background_image";
    public static final String Device_Screen_Count = "screen_count";
    public static final String Device_AP_Mode = "ap_mode";
    public static final String Device_AP_Password = "ap_password";
    public static final String Device_Begin_Date = "begin_date";
    /**
     * Key holding the integer serial written by DeviceName.getNumber, read with 9999 as the
     * default when absent.
     */
    public static final String Device_SN = "device_sn";
    public static final String Device_Sta_Pin = "sta_pin";
    public static final String Device_Sta_QR_Code = "sta_qr_code";
    public static final String Device_UUID = "uuid";
    public static final String Device_Sta_Window_dialog = "sta_window_diaolog";
    public static final String Ap_Previous = "pname";
    public static final String AP_Channel = "channel";
    public static final String AP_Password = "password";
    public static final String AP_Store = "ap_store";

    public static final String LOG_LEVEL = "log_level";
    public static final String NETWORK_MODE = "network_mode";
    public static final String IGNORE_VERSION_CODE = "ignore_version_code";
    public static final String Default_whitelist_timeout = "Default_whitelist_timeout";
}
