/*
 * Chooses video parameters for casting: a fixed maximum resolution, a preferred video track, and a
 * cap on a resolution's pixel area. Everything is reached through a singleton that is created on
 * the first getInstance call.
 */
package com.ixtavik.bj60Box.util;

import com.ixtavik.cbox.module.VideoTrackInfo;

public class MediaNegotiationStrategy {
    private static final int MAX_RESOLUTION_1080P = 1;
    private static final int MAX_RESOLUTION_4K = 3;
    private static MediaNegotiationStrategy INSTANCE = null;

    public static MediaNegotiationStrategy getInstance() {
        if (INSTANCE == null) {
            synchronized (MediaNegotiationStrategy.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MediaNegotiationStrategy();
                }
            }
        }
        return INSTANCE;
    }

    public int getMaxResolution() {
        return MAX_RESOLUTION_4K;
    }

    /**
     * Starts with the first track, then switches to each later track whose codec type is 1, so
     * codec types [2,1,1] pick the third track; an empty array returns null.
     */
    public VideoTrackInfo getVideoTrackInfoCodecType(VideoTrackInfo[] videoTrackInfos) {
        VideoTrackInfo srcVideoTrackInfo = null;
        for (VideoTrackInfo videoTrackInfo : videoTrackInfos) {
            if (srcVideoTrackInfo == null) {
                srcVideoTrackInfo = videoTrackInfo;
            } else {
                if (videoTrackInfo.getVideoCodecType() == 1) {
                    srcVideoTrackInfo = videoTrackInfo;
                }
            }
        }
        return srcVideoTrackInfo;
    }

    /**
     * channelNum is ignored; the result is always the 4K value.
     */
    public Resolution getResolution(int channelNum) {
        return Resolution.Resolution4K;
    }

    public Resolution maxLimitResolution(Resolution srcRes, Resolution limitRes) {
        Resolution desRes = srcRes;
        // Compares pixel areas: a 3840x2160 source (8,294,400) against a 1920x1080 limit
        // (2,073,600) returns the limit, and equal areas keep srcRes.
        if (srcRes.getWidth() * srcRes.getHeight() > limitRes.getWidth() * limitRes.getHeight()) {
            desRes = limitRes;
        }
        return desRes;
    }
}
