/*
 * Exercises the shared CastManager through channel registration, flag updates, the screen-count
 * limit and full-screen lookup by sender address. Every test calls Device.reset() before taking
 * the manager, so the singleton's state is cleared first. The stub channels do nothing on open or
 * close, so only the manager's own bookkeeping is observed.
 */
package com.ixtavik.bj60Box.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.UserInfo;
import com.ixtavik.testing.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastManagerTest {
    private CastManager mgr;

    @Before
    public void setUp() {
        // The reset runs before getMgr, so the manager is fetched only after the shared state is
        // cleared.
        Device.reset();
        mgr = CastManager.getMgr();
    }

    private static MediaChannel channel() {
        // Stub channel: open always reports success and close has no effect, so no real media is
        // involved.
        return new MediaChannel(new MediaChannelInfo(0)) {
            @Override
            public boolean open() {
                return true;
            }

            @Override
            public void close() {
            }
        };
    }

    @Test
    public void channelIsUnregisteredOnceClosedAndViewGone() {
        MediaChannel c = channel();
        mgr.registerChannel(c);
        int id = c.getChannelId();
        // Registration must have given the channel an id other than -1 before its flags can be
        // updated by that id.
        assertNotEquals(-1, id);

        mgr.updateChannelFlag(id, 0x4);   // view created
        mgr.updateChannelFlag(id, 0x8);   // view destroyed, channel still open
        // The flags pile up as bits: 0x4 | 0x8 = 0xc. A view-destroyed update alone leaves the
        // context registered.
        assertEquals(0xc, mgr.getChannelCtxById(id).getChannelMask());
        mgr.updateChannelFlag(id, 0x2);   // channel closed
        // The context and the channel are dropped only once the closed flag joins the view flags
        // set above.
        assertNull(mgr.getChannelCtxById(id));
        assertNull(mgr.getChannelById(id));

        MediaChannel d = channel();
        mgr.registerChannel(d);
        mgr.updateChannelFlag(d.getChannelId(), 0x2);   // closed, view still up
        // The order of updates matters: a close with no view-destroyed flag keeps the context.
        assertNotNull(mgr.getChannelCtxById(d.getChannelId()));
    }

    @Test
    public void screenCountSettingLimitsActiveChannels() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the stored count of 2 is on disk before initManager
        // and initScreen_count run.
        app.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("screen_count", "2").commit();
        mgr.initManager(app);
        mgr.initScreen_count();

        MediaChannel first = channel();
        mgr.registerChannel(first);
        assertTrue(mgr.isChannelAvailable());
        MediaChannel second = channel();
        mgr.registerChannel(second);
        // With a limit of 2, one registered channel leaves room and a second one fills it.
        assertFalse(mgr.isChannelAvailable());

        mgr.updateChannelFlag(second.getChannelId(), 0x2);   // a closed channel no longer counts
        assertTrue(mgr.isChannelAvailable());
    }

    @Test
    public void removedSenderNoLongerReportsFullScreen() {
        MediaChannel c = channel();
        mgr.registerChannel(c);
        mgr.putChannel(c, new UserInfo(UserInfo.CALL_DEVICE_ANDROID_APP, "Phone", "127.0.0.2"));
        mgr.putFullScreen(1, c);
        assertEquals(1, mgr.queryFullstatue("127.0.0.2"));
        mgr.removeChannel(c.getChannelId());
        // After putFullScreen(1, c) the address reports 1. Once the channel is removed, it reports
        // 0.
        assertEquals(0, mgr.queryFullstatue("127.0.0.2"));
    }
}
