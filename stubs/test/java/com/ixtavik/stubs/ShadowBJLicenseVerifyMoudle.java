package com.ixtavik.stubs;

import com.ixtavik.licenseverify.BJLicenseVerifyMoudle;
import com.ixtavik.licenseverify.LicenseVerifyInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native licence-verify library (bjlicenseverify), which can't be had here: it
 * holds no licence information for any key. It keeps the keys looked up: the lookup is the last
 * step of CastManager's preparation, so a run knows when the preparation is over.
 */
@Implements(BJLicenseVerifyMoudle.class)
public class ShadowBJLicenseVerifyMoudle {

    private static final List<String> KEYS = new CopyOnWriteArrayList<>();

    @Implementation
    protected static LicenseVerifyInfo nativeGetUserCodeInfo(String secretKey) {
        KEYS.add(secretKey);
        return null;
    }

    /** How often this key was looked up since the last reset. */
    public static int lookups(String key) {
        int n = 0;
        for (String k : KEYS) {
            n += k.equals(key) ? 1 : 0;
        }
        return n;
    }

    public static void reset() {
        KEYS.clear();
    }
}
