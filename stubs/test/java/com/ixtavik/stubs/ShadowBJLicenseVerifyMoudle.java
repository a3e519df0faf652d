package com.ixtavik.stubs;

import com.ixtavik.licenseverify.BJLicenseVerifyMoudle;
import com.ixtavik.licenseverify.LicenseVerifyInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native licence-verify library (bjlicenseverify), which can't be had here: it
 * holds no licence information for any key. It counts the lookups, the last step of CastManager's
 * preparation, so that a run knows when the preparation is over.
 */
@Implements(BJLicenseVerifyMoudle.class)
public class ShadowBJLicenseVerifyMoudle {

    private static final AtomicInteger LOOKUPS = new AtomicInteger();

    @Implementation
    protected static LicenseVerifyInfo nativeGetUserCodeInfo(String secretKey) {
        LOOKUPS.incrementAndGet();
        return null;
    }

    public static int lookups() {
        return LOOKUPS.get();
    }

    public static void reset() {
        LOOKUPS.set(0);
    }
}
