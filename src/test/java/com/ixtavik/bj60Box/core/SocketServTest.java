/*
 * Runs SocketServ's pin-mode registration against a local CastServerStub, either on its own or
 * through a launched MainActivity. serve points BJCastParams at the stub and selects pin mode, so
 * it runs before anything starts. Events posted on the default EventBus are collected and checked
 * with has. startServ counts every configuration request but lets only the first reach the server,
 * so a scheduled retry can be seen without sending it. Teardown cancels pin mode and interrupts
 * any pending retry before it shuts down the stub.
 */
package com.ixtavik.bj60Box.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;

import com.ixtavik.bj60Box.event.ConfFailedEvent;
import com.ixtavik.bj60Box.event.WallPagerChangeEvent;
import com.ixtavik.bj60Box.event.WebSocketDisConEvent;
import com.ixtavik.bj60Box.websocket.GlobalData;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.activity.MainActivity;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.stubs.CastServerStub;
import com.ixtavik.testing.Device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SocketServTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Server threads can post events while the test thread reads them, so the list is
     * copy-on-write.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Counts every sendConfRequest call, including the ones that are suppressed.
     */
    private final AtomicInteger confRequests = new AtomicInteger();
    private CastServerStub server;
    private SocketServ serv;
    private Device device;

    @Before
    public void setUp() {
        Device.reset();
        EventBus.getDefault().register(this);
        device = new Device();
    }

    @After
    public void tearDown() throws Exception {
        if (serv != null) {
            // Cancel pin mode and wake the retry thread first, so no client thread is still
            // running when the stub shuts down.
            serv.cancelCastPinMode();
            if (serv.delayRepeateThread != null) {
                serv.delayRepeateThread.interrupt();
            }
        }
        Device.reset();
        if (server != null) {
            server.shutdown();
        }
    }

    @Subscribe
    public void onEvent(ConfFailedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(WallPagerChangeEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(WebSocketDisConEvent event) {
        events.add(event);
    }

    private void serve(String keystore) throws Exception {
        // Loads the stub with the given keystore. Tests pass either the expected one or another
        // one to check certificate refusal.
        server = new CastServerStub(keystore);
        BJCastParams.getInstance().setServAddress(app, server.address());
        BJCastParams.getInstance().setCastMode(app, BJCastParams.Cast_Pin_Mode);
    }

    /** A SocketServ whose delayed configuration retry is counted but not sent. */
    private void startServ() {
        serv = new SocketServ(app) {
            @Override
            protected void sendConfRequest() {
                // Only the first call goes through. Later calls are only counted, so a count of 2
                // proves that a retry fired.
                if (confRequests.incrementAndGet() == 1) {
                    super.sendConfRequest();
                }
            }
        };
        serv.startCastPinMode();
    }

    private boolean has(Class<?> type) {
        for (Object event : events) {
            if (type.isInstance(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pinModeRegistersAndShowsDeviceCodeAndWallpaper() throws Exception {
        serve("cast_server.p12");
        // These URLs differ from the stored heng-1 URL, so the test can see the stored preference
        // get replaced.
        server.wallpaperHengUrl = "https://" + server.address() + "/wallpaper/heng-2.png";
        server.wallpaperShuUrl = "https://" + server.address() + "/wallpaper/shu-2.png";
        SharedPreferences prefs = app.getSharedPreferences("device", 0);
        prefs.edit().putString("background_image", "https://" + server.address() + "/wallpaper/heng-1.png").commit();
        device.startBehindLicence(false, false, false);
        MainActivity main = device.launch(MainActivity.class);

        device.waitFor(10000, () -> GlobalData.getDefault().getDeviceCode() != null);
        // The code the client shows must be the first one the stub handed out.
        String code = server.deviceCodes().values().iterator().next();
        assertEquals(code, GlobalData.getDefault().getDeviceCode());
        assertEquals(1, GlobalData.getDefault().getActiveState());
        // The device code must also appear in the text on MainActivity's screen, not only in
        // GlobalData.
        device.waitFor(5000, () -> Device.screenText(main).contains(code));
        assertEquals(server.wallpaperHengUrl, prefs.getString("background_image", null));
        assertEquals(server.wallpaperShuUrl, prefs.getString("background_image_shu", null));
        assertTrue(has(WallPagerChangeEvent.class));
    }

    @Test
    public void storedWallpaperIsShownAtStartInPinMode() throws Exception {
        serve("cast_server.p12");
        app.getSharedPreferences("device", 0).edit()
                .putString("background_image", "https://" + server.address() + "/wallpaper/heng-1.png").commit();
        device.startBehindLicence(false, false, false);
        MainActivity main = device.launch(MainActivity.class);
        // The test has no other check: it passes once the stored wallpaper URL has been loaded
        // into a bitmap background.
        device.waitFor(10000, () -> main.findViewById(R.id.main_root).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void notifyRegRegistersAtOnce() throws Exception {
        serve("cast_server.p12");
        // A long period rules out a periodic re-registration, so the change waited for below can
        // come only from notifyReg.
        server.regPeriod = 3600;
        startServ();
        device.waitFor(10000, () -> GlobalData.getDefault().getDeviceCode() != null);

        server.setActivation(-1, 0);
        server.notifyReg();
        // After setActivation(-1, 0) and the push, the client must register again at once and take
        // the inactive state -1.
        device.waitFor(5000, () -> GlobalData.getDefault().getActiveState() == -1);
    }

    @Test
    public void serverClosingInPinModeClearsDeviceCode() throws Exception {
        serve("cast_server.p12");
        startServ();
        device.waitFor(10000, () -> GlobalData.getDefault().getDeviceCode() != null);

        server.closeSockets();
        device.waitFor(5000, () -> has(WebSocketDisConEvent.class));
        // Losing the sockets posts a disconnect event and clears the stored device code.
        assertNull(GlobalData.getDefault().getDeviceCode());
    }

    @Test
    public void refusedConfigurationSchedulesRetry() throws Exception {
        serve("cast_server.p12");
        // With the configuration refused, the client posts ConfFailedEvent, stays unstarted and
        // parks its retry thread in a timed wait.
        server.refuseConf = true;
        startServ();
        device.waitFor(10000, () -> has(ConfFailedEvent.class));
        assertFalse(serv.isStarted());
        device.waitFor(2000, () -> serv.delayRepeateThread.getState() == Thread.State.TIMED_WAITING);

        // The retry waits a minute; cut it short to see it sent.
        serv.delayRepeateThread.interrupt();
        // Once woken, the retry calls sendConfRequest a second time. The override counts it but
        // does not send it.
        device.waitFor(2000, () -> confRequests.get() == 2);
    }

    @Test
    public void cancellingPinModeDropsThePendingRetry() throws Exception {
        serve("cast_server.p12");
        server.refuseConf = true;
        startServ();
        device.waitFor(10000, () -> has(ConfFailedEvent.class));
        // Keeps the thread, so it can still be joined after cancelCastPinMode runs.
        Thread retry = serv.delayRepeateThread;
        serv.cancelCastPinMode();
        retry.join(5000);
        assertFalse(retry.isAlive());
        // The thread ends within the bounded join, and the count stays at 1, so cancelling ended
        // the retry before it sent anything.
        assertEquals(1, confRequests.get());
    }

    @Test
    public void certificateOtherThanShippedIsRefused() throws Exception {
        // A keystore other than the expected one makes the client refuse the connection: the stub
        // sees zero requests, and no device code is set.
        serve("other_server.p12");
        startServ();
        device.waitFor(10000, () -> has(ConfFailedEvent.class));
        assertEquals(0, server.requestCount());
        assertNull(GlobalData.getDefault().getDeviceCode());
    }
}
