/*
 * Checks how a receiver settles on a sender's video track: BJCastModuleImp.mediaNegotiation over a
 * track list, MediaNegotiationStrategy's choice of track, and its resolution cap. The chosen
 * track's codec type and frame rate pass through while an oversized picture is brought down, and
 * the sender's own track keeps its size.
 */
package com.ixtavik.bj60Box.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixtavik.bj60Box.bjcast.imp.BJCastModuleImp;
import com.ixtavik.cbox.module.VideoTrackInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaNegotiationStrategyTest {

    @Test
    public void negotiationPicksLastCodecOneTrackCappedAt4K() {
        VideoTrackInfo h264 = new VideoTrackInfo(1920, 1080, 0, 30, 0);
        VideoTrackInfo picked = new VideoTrackInfo(7680, 4320, 1, 60, 0);
        VideoTrackInfo h265 = new VideoTrackInfo(1280, 720, 2, 30, 0);

        VideoTrackInfo ret = new BJCastModuleImp().mediaNegotiation(
                new VideoTrackInfo[]{h264, picked, h265}, null);

        assertEquals(1, ret.getVideoCodecType());
        assertEquals(60, ret.getFrameRate());
        // 7680x4320 comes down to 3840x2160, half of each side and still 16:9.
        assertEquals(3840, ret.getWidth());
        assertEquals(2160, ret.getHeight());
        assertEquals(7680, picked.getWidth());   // the sender's track is left as it was
    }

    @Test
    public void firstTrackStaysWithoutALaterCodecOne() {
        VideoTrackInfo first = new VideoTrackInfo(1280, 720, 2, 30, 0);
        VideoTrackInfo second = new VideoTrackInfo(1920, 1080, 0, 30, 0);
        // Neither track has codec type 1, so the first comes back as the same object.
        assertSame(first, MediaNegotiationStrategy.getInstance()
                .getVideoTrackInfoCodecType(new VideoTrackInfo[]{first, second}));
    }

    @Test
    public void resolutionWithinTheCapIsKept() {
        Resolution src = new Resolution(1920, 1080);
        assertSame(src, MediaNegotiationStrategy.getInstance().maxLimitResolution(src, Resolution.Resolution4K));
    }
}
