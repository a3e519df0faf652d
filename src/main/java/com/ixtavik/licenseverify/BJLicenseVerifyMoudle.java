/*
 * Loads the bjlicenseverify library and hands out a lazily created shared instance. Its
 * synchronized getLicenseVerifyInfo passes a secret key to a static native call that returns a
 * LicenseVerifyInfo.
 */
package com.ixtavik.licenseverify;

import android.util.Log;

public class BJLicenseVerifyMoudle {
    private static final String TAG = "BJLicenseVerifyMoudle";
    static {
        System.loadLibrary("bjlicenseverify");
    }

    private static BJLicenseVerifyMoudle instance = null;

    public static BJLicenseVerifyMoudle getInstance() {
        if (instance == null) {
            synchronized (BJLicenseVerifyMoudle.class) {
                if (instance == null) {
                    Log.d(TAG, "current version : 1.0.16");
                    instance = new BJLicenseVerifyMoudle();
                }
            }
        }
        return instance;
    }

    public static native LicenseVerifyInfo nativeGetUserCodeInfo(String secretKey);

    /**
     * Synchronizing on the instance makes calls through this method run one at a time, but the
     * public static native can still be called directly.
     */
    public synchronized LicenseVerifyInfo getLicenseVerifyInfo(String secretKey) {
        return nativeGetUserCodeInfo(secretKey);
    }
}
