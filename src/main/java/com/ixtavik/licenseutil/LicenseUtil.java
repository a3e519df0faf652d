/*
 * Loads the license_util native library when the class initializes and hands out one lazily
 * created shared instance. Both getMacAddr overloads forward an interface name and a mode to the
 * same native call, which returns a DeviceIdRetInfo.
 */
package com.ixtavik.licenseutil;

import android.util.Log;

public class LicenseUtil {
    private static final String TAG = "LicenseUtil";
    static {
        System.loadLibrary("license_util");
    }
    private LicenseUtil() {
    }
    private static LicenseUtil instance = null;
    /**
     * The null check runs once before and once after taking the class lock, so first callers
     * racing here create only one object.
     */
    public static LicenseUtil getInstance() {
        if (instance == null) {
            synchronized (LicenseUtil.class) {
                if (instance == null) {
                    Log.d(TAG, "  util current version : 1.0.2");
                    instance = new LicenseUtil();
                }
            }
        }
        return instance;
    }
    public DeviceIdRetInfo getMacAddr(String itfname, int mode) {
        return nativeGetMacAddr(itfname, mode);
    }
    public DeviceIdRetInfo getMacAddr(String itfname) {
        return nativeGetMacAddr(itfname, -1);
    }

    private native DeviceIdRetInfo nativeGetMacAddr(String itfname, int mode);
}
