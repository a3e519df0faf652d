/*
 * Static helpers that convert IPv4 addresses between dotted text and a packed long, detect H.264
 * key frames from a start code, and read the Android API level.
 */
package com.ixtavik.cbox.module;

import android.os.Build;

public class Util {
    static public String TAG = "BJ_CAST_SDK";

    static public long stringIPToLongIP(String ip) {
        String[] tags = ip.split("\\.");
        long int_mask = 0;
        for (int i = 0; i < tags.length; i++) {
            if (i > 0) int_mask = int_mask << 8;
            int_mask |= Integer.parseInt(tags[i]);
        }
        return int_mask;
    }

    static public String longIPToStringIP(long ip) {
        String sip = Long.toString((ip >> 24) & 0xff) + "." + Long.toString((ip >> 16) & 0xff) + "." + Long.toString((ip >> 8) & 0xff) + "." + Long.toString(ip & 0xff);
        return sip;
    }

    /**
     * Reads the NAL header byte after a 3-byte (00 00 01) or 4-byte (00 00 00 01) start code and
     * keeps its low 5 bits as the type. Types 5 (IDR slice) and 7 (SPS) count as key frames.
     * Buffers shorter than 8 bytes or without a start code return false.
     */
    static public boolean isAvcKeyFrame(ComBuffer buf) {
        boolean ret = false;
        if (buf.getLen() >= 8) {
            int type = 0;
            byte[] data = buf.getBuffer();
            if (data[0] == 0 && data[1] == 0 && data[2] == 1) {
                type = data[3] & 0x1f;
            } else if (data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1) {
                type = data[4] & 0x1f;
            }
            if (type == 7 || type == 5) {
                ret = true;
            }
        }
        return ret;
    }

    static public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

}
