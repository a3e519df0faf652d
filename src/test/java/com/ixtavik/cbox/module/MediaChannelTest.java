/*
 * Small checks of the media channel model classes, each run on plain objects built in the test
 * with nothing started.
 */
package com.ixtavik.cbox.module;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MediaChannelInfo's play type, MediaChannel's states and UserInfo's description. */
@RunWith(RobolectricTestRunner.class)
public class MediaChannelTest {

    @Test
    public void playTypeFromUrl() {
        // An .mp3 URL gives play type 7 and an .mp4 URL gives 0.
        assertEquals(7, new MediaChannelInfo("http://127.0.0.1/song.mp3").getChannelPlayType());
        assertEquals(0, new MediaChannelInfo("http://127.0.0.1/movie.mp4").getChannelPlayType());
    }

    @Test
    public void deadChannelKeepsItsState() {
        // open and close do nothing here, leaving only the state handling under test.
        MediaChannel channel = new MediaChannel(new MediaChannelInfo(0)) {
            @Override
            public boolean open() {
                return true;
            }

            @Override
            public void close() {
            }
        };
        channel.setState(MediaChannel.MCState.MC_RUN_FRONT);
        assertEquals(MediaChannel.MCState.MC_RUN_FRONT, channel.getState());
        channel.setState(MediaChannel.MCState.MC_DEAD);
        // Once MC_DEAD is set, a later state change is ignored.
        channel.setState(MediaChannel.MCState.MC_RUN_FRONT);
        assertEquals(MediaChannel.MCState.MC_DEAD, channel.getState());
    }

    @Test
    public void userDescriptionByDeviceType() {
        // The label is the device type's name, " : ", then the given text.
        assertEquals("Airplay : iPad", new UserInfo(UserInfo.CALL_DEVICE_AIRPLAY, "iPad").toString());
        assertEquals("LinuxApp : pc", new UserInfo(UserInfo.CALL_DEVICE_BJCAST_LINUX_APP, "pc").toString());
        // The Android app type has no name of its own and is labelled Unknown.
        assertEquals("Unknown : phone", new UserInfo(UserInfo.CALL_DEVICE_ANDROID_APP, "phone").toString());
    }
}
