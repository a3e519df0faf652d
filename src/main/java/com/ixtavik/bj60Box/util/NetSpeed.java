package com.ixtavik.bj60Box.util;

import android.net.TrafficStats;

/**
 * explain:Network Speed Tools
 */
public class NetSpeed {

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    /**
     * KB per second since the previous call, e.g. 5120 KB over 2000 ms gives 2560 KB/S. The first
     * call measures from timestamp 0.
     */
    public String getNetSpeed(int uid) {
        long nowTotalRxBytes = getTotalRxBytes(uid);
        long nowTimeStamp = System.currentTimeMillis();
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//KB / s
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;

        return speed + " KB/S";
    }

    public long getTotalRxBytes(int uid) {
        //The total amount of traffic that the device has received since startup
        //convert to KB
        return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
    }
}
