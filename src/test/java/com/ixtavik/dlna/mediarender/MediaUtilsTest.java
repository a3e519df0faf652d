/*
 * Checks MediaUtils' media kind by UPnP object class and its conversions between milliseconds and
 * the H:MM:SS time text used for durations and seeks.
 */
package com.ixtavik.dlna.mediarender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    private static MediaItem item(String objectClass) {
        MediaItem item = new MediaItem();
        item.setObjectClass(objectClass);
        return item;
    }

    @Test
    public void kindFollowsTheObjectClassAndItsSubclasses() {
        // A subclass of imageItem counts; audioItemX shares the audioItem prefix but is not a
        // subclass; a null class gives false.
        assertTrue(MediaUtils.isImage(item("object.item.imageItem.photo")));
        assertFalse(MediaUtils.isMusic(item("object.item.audioItemX")));
        assertFalse(MediaUtils.isVideo(item(null)));
    }

    @Test
    public void formatsMillisecondsAsUpnpDuration() {
        // 90500 ms is 90 s and the 500 ms is dropped; 36005000 ms is 10 h and 5 s, with the hours
        // unpadded.
        assertEquals("0:01:30", MediaUtils.formatTime(90500));
        assertEquals("10:00:05", MediaUtils.formatTime(36005000));
    }

    @Test
    public void parsesTheSeekTargetWithOrWithoutFraction() {
        assertEquals(90000, MediaUtils.parseTime("REL_TIME=0:01:30"));
        // 1 h 2 min 3.5 s is 3600000 + 120000 + 3500 = 3723500 ms.
        assertEquals(3723500, MediaUtils.parseTime("REL_TIME=1:02:03.5"));
    }

    @Test
    public void badTimeTextThrows() {
        // An empty time, 61 minutes, another key, no key and letters in a field are each refused.
        for (String bad : new String[]{"REL_TIME=", "REL_TIME=0:61:00", "TRACK_NR=2", "=0:00:10", "REL_TIME=1:xx:00"}) {
            try {
                MediaUtils.parseTime(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }
}
