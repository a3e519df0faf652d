/*
 * Wraps native license-applying code from two libraries that load when the class initializes.
 * Callers get the lazily created shared instance and may pass configuration Properties to init.
 * They then request a license by user code and device id, optionally with a license number, or
 * query a LicenseInfo for a user code. The apply and query methods are synchronized on the
 * instance, so they run one at a time. init is not synchronized, and the natives are public
 * static, so calling them directly skips that lock.
 */
package com.ixtavik.licensev3.apply;

import android.util.Log;

import java.util.Properties;

public class BJLicenseMoudle {

    private static final String TAG = "BJLicenseMoudle";
    static {
        System.loadLibrary("license_apply");
        System.loadLibrary("bjlicense");
    }

    private static BJLicenseMoudle instance = null;

    public static BJLicenseMoudle getInstance() {
        if (instance == null) {
            synchronized (BJLicenseMoudle.class) {
                if (instance == null) {
                    Log.d(TAG, "current version : 1.0.16");
                    instance = new BJLicenseMoudle();
                }
            }
        }
        return instance;
    }

    public static native int nativeInit(Properties prop);

    public static native ApplyLicenseRetInfo nativeApplyLicense(String userCode, int proGuardMode, String deviceId, String proGuardSalt);

    public static native ApplyLicenseRetInfo nativeApplyLicenseWithLicenseNo(String userCode, String licenseNO, String deviceId, int proGuardMode, String proGuardSalt);

    public static native int nativeGetUserCodeInfo(String userCode, LicenseInfo info);

    /**
     * A key a caller can set in the Properties passed to init; this class never reads it itself.
     */
    public static final String PROPS_APPLY_TIMEOUT_SEC = "apply_timeout_sec";

    public int init(Properties props) {
        return nativeInit(props);
    }

    // proGuardMode defaults to 0 and the salt to an empty string
    public synchronized ApplyLicenseRetInfo applyLicense(String userCode, String deviceId) {
        return nativeApplyLicense(userCode, 0, deviceId, "");
    }
    /**
     * This method takes deviceId before proGuardMode, but nativeApplyLicense takes proGuardMode
     * before deviceId, so the arguments are reordered here.
     */
    public synchronized ApplyLicenseRetInfo applyLicense(String userCode, String deviceId, int proGuardMode, String proGuardSalt) {
        return nativeApplyLicense(userCode, proGuardMode, deviceId, proGuardSalt);
    }
    public synchronized ApplyLicenseRetInfo applyLicenseWithLicenseNo(String userCode, String licenseNO, String deviceId, int proGuardMode, String proGuardSalt){
        return nativeApplyLicenseWithLicenseNo(userCode, licenseNO, deviceId, proGuardMode, proGuardSalt);
    }


    public synchronized int getLicenseInfo(String userCode, LicenseInfo info) {
        return nativeGetUserCodeInfo(userCode, info);
    }


}
