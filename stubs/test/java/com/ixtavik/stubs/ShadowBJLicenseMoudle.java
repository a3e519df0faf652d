package com.ixtavik.stubs;

import com.ixtavik.licensev3.apply.ApplyLicenseRetInfo;
import com.ixtavik.licensev3.apply.BJLicenseMoudle;
import com.ixtavik.licensev3.apply.LicenseInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Properties;

/**
 * Stand-in for the native licence-apply libraries (license_apply, bjlicense), which can't be had
 * here: init succeeds, and like a licence server that says no, every application and user-code
 * query is refused with a non-zero code.
 */
@Implements(BJLicenseMoudle.class)
public class ShadowBJLicenseMoudle {

    /** The code a refusing licence server answers with. */
    public static final int REFUSED = -704;

    @Implementation
    protected static int nativeInit(Properties prop) {
        return 0;
    }

    @Implementation
    protected static ApplyLicenseRetInfo nativeApplyLicense(String userCode, int proGuardMode,
                                                            String deviceId, String proGuardSalt) {
        return new ApplyLicenseRetInfo(REFUSED, "");
    }

    @Implementation
    protected static ApplyLicenseRetInfo nativeApplyLicenseWithLicenseNo(String userCode, String licenseNO,
                                                                         String deviceId, int proGuardMode,
                                                                         String proGuardSalt) {
        return new ApplyLicenseRetInfo(REFUSED, "");
    }

    @Implementation
    protected static int nativeGetUserCodeInfo(String userCode, LicenseInfo info) {
        return REFUSED;
    }
}
