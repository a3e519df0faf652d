/*
 * Checks Util's conversion between dotted IPv4 text and a long, and its test for an H.264 key
 * frame after a three- or four-byte start code.
 */
package com.ixtavik.cbox.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Wraps the given values, each cut to its low byte, in a ComBuffer whose length is the whole
     * array.
     */
    private static ComBuffer frame(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return new ComBuffer(data, data.length, 0);
    }

    @Test
    public void ipTextAndNumberConvertBothWays() {
        // 192, 168, 1 and 10 are C0, A8, 01 and 0A in hex, with the first octet highest.
        assertEquals(0xC0A8010AL, Util.stringIPToLongIP("192.168.1.10"));
        assertEquals("192.168.1.10", Util.longIPToStringIP(0xC0A8010AL));
    }

    @Test
    public void keyFrameAfterThreeByteStartCode() {
        assertTrue(Util.isAvcKeyFrame(frame(0, 0, 1, 0x65, 0x88, 0, 0, 0)));   // IDR slice
        assertFalse(Util.isAvcKeyFrame(frame(0, 0, 1, 0x41, 0x9a, 0, 0, 0)));  // P slice
    }

    @Test
    public void keyFrameAfterFourByteStartCode() {
        assertTrue(Util.isAvcKeyFrame(frame(0, 0, 0, 1, 0x67, 0x42, 0, 0)));   // SPS
    }

    @Test
    public void shortBufferIsNoKeyFrame() {
        // The IDR bytes one short, seven in all, are not taken as a key frame.
        assertFalse(Util.isAvcKeyFrame(frame(0, 0, 1, 0x65, 0x88, 0, 0)));
    }
}
