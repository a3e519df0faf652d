/*
 * Checks three DataUtil helpers: time formatting, MD5 hex digests and IPv4 lookup on an interface.
 */
package com.ixtavik.bj60Box.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.NetworkInterface;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DataUtilTest {

    @Test
    public void timeFormatIgnoresTheDeviceZone() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            // 3723000 ms is 1 h 2 min 3 s. Formatting in the UTC+8 zone would give 09:02:03, so
            // the result must ignore the default zone.
            assertEquals("01:02:03", DataUtil.getTimeFormat("HH:mm:ss", 3723000L));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void md5IsThirtyTwoHexDigits() throws Exception {
        // Expects 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DataUtil.toMD5("abc"));
    }

    @Test
    public void ipv4IsPickedFromTheInterface() throws Exception {
        assertEquals("127.0.0.1", DataUtil.getIP4NetworkInterface(NetworkInterface.getByName("lo")));
        // A null interface gives an empty string rather than an exception.
        assertEquals("", DataUtil.getIP4NetworkInterface(null));
    }
}
