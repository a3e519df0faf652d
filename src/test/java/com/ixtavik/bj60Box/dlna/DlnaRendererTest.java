/*
 * Runs the DLNA renderer from start to finish under Robolectric. Each action is followed by a pump
 * of the device's queues. Outcomes are read from three places: the ShadowMediaPlayer state of the
 * last created player, the views in CastDisplayActivity's parent frame, and the states and events
 * recorded by ShadowDlnaMediaRenderEgine. setUp gives the video a duration of 300000 ms and the
 * song 2500 ms. The picture tests serve images from a loopback HttpServer that records each
 * requested path. The client "ctrl-a" starts every playback, and "ctrl-b" plays a second
 * controller.
 */
package com.ixtavik.bj60Box.dlna;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixtavik.bj60Box.activity.CastDisplayActivity;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.view.surfaceview.AirAudioView;
import com.ixtavik.bj60Box.view.surfaceview.DlnaAudioView;
import com.ixtavik.bj60Box.view.surfaceview.DlnaVideoSurfaceView;
import com.ixtavik.bjcastsdk.R;
import com.ixtavik.dlna.mediarender.DlnaBJReflection;
import com.ixtavik.dlna.mediarender.DlnaMediaRenderModule;
import com.ixtavik.stubs.ShadowDlnaMediaRenderEgine;
import com.ixtavik.testing.Device;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the controller: actions go in through DlnaBJReflection as the UPnP stack hands them on,
 * and what the controller hears back is read from the stack's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaRendererTest {
    /**
     * Template with two placeholders, the title and then the upnp:class. The artist Ann and the
     * album Live are fixed, and the music test expects both on screen.
     */
    private static final String DIDL = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
            + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>%s</dc:title><upnp:artist>Ann</upnp:artist>"
            + "<upnp:album>Live</upnp:album><upnp:class>%s</upnp:class></item></DIDL-Lite>";
    /**
     * These files are never read: ShadowMediaPlayer answers with the media info registered for
     * each URL.
     */
    private static final String VIDEO = "file:///sdcard/clip.mp4";
    private static final String SONG = "file:///sdcard/song.mp3";

    private Device d;
    private MediaPlayer player;
    private HttpServer server;
    /**
     * HttpServer handler threads add paths while the test thread reads them, so the list is
     * synchronized.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        Device.reset();
        // Keeps the most recently created MediaPlayer, so player always refers to the renderer's
        // latest one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // MediaInfo(duration, preparation delay): 300000 ms is five minutes, reported back as the
        // "0:0:05:00:duration" event.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(300000, 0));
        // 2500 ms is short enough for the song to finish inside the 3000 ms idle in the music
        // test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(2500, 0));
        d = new Device();
        d.startBehindLicence(false, false, true);
    }

    @After
    public void tearDown() {
        Device.reset();
        if (server != null) {
            server.stop(0);
        }
    }

    private void act(int cmd, String value, String data, String client) {
        DlnaBJReflection.invokeAction(cmd, value, data, client);
        // Pumping after each action runs the main-thread work the action posted before the caller
        // asserts.
        d.pump();
    }

    private void setAndPlay(String url, String data, String client) {
        // 256 carries the URL and its metadata, then 258 with "1" follows. The tests use this pair
        // to start playback.
        act(256, url, data, client);
        act(258, "1", "", client);
    }

    private <T extends View> T shown(Class<T> cls) {
        // Returns null when no display activity is open or its frame holds no child of the given
        // type. Otherwise it returns the first match.
        CastDisplayActivity display = d.activity(CastDisplayActivity.class);
        if (display == null) {
            return null;
        }
        ViewGroup frame = display.findViewById(R.id.parent);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (cls.isInstance(frame.getChildAt(i))) {
                return cls.cast(frame.getChildAt(i));
            }
        }
        return null;
    }

    private DlnaVideoSurfaceView playVideo() {
        setAndPlay(VIDEO, String.format(DIDL, "Clip", "object.item.videoItem"), "ctrl-a");
        d.waitFor(5000, () -> shown(DlnaVideoSurfaceView.class) != null);
        return shown(DlnaVideoSurfaceView.class);
    }

    private ShadowMediaPlayer.State playerState() {
        // Reads the state of whichever player was created last.
        return shadowOf(player).getState();
    }

    @Test
    public void videoShowsInTheCastDisplayAndItsStateGoesBack() {
        DlnaVideoSurfaceView view = playVideo();
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        assertEquals(Arrays.asList("TRANSITIONING", "PLAYING"), ShadowDlnaMediaRenderEgine.states());
        // A duration of 300000 ms comes back formatted as 0:05:00.
        assertTrue(ShadowDlnaMediaRenderEgine.events().toString().contains("0:0:05:00:duration"));

        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric's fake holder does not create a surface by itself, so each registered
        // callback is called by hand and then the queues are pumped.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        d.pump();
        // The renderer must have handed this exact holder to the player, read from its private
        // mSurfaceHolder field.
        assertSame(holder, ReflectionHelpers.getField(player, "mSurfaceHolder"));
    }

    @Test
    public void pausePlaySeekAndVolumeReachThePlayer() {
        playVideo();
        act(259, "", "", "ctrl-a");
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        act(258, "1", "", "ctrl-a");
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        act(260, "0:01:30", "REL_TIME", "ctrl-a");
        // 260 with REL_TIME "0:01:30" seeks to 90 s. A 1 s window allows for playback moving on.
        assertTrue(player.getCurrentPosition() >= 90000 && player.getCurrentPosition() < 91000);
        act(261, "40", "", "ctrl-a");
        // Volume 40 becomes 0.4 on the player, that is, the value divided by 100.
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);
        // Seeking and setting the volume add no states: only the pause and the resume are
        // reported.
        assertEquals(Arrays.asList("TRANSITIONING", "PLAYING", "PAUSED_PLAYBACK", "PLAYING"),
                ShadowDlnaMediaRenderEgine.states());
    }

    @Test
    public void theRemoteCentreKeyPausesAndResumesThePlayingVideo() {
        playVideo();
        CastDisplayActivity display = d.activity(CastDisplayActivity.class);
        // The centre key toggles: the first press pauses, the second resumes, and the controller
        // hears both changes.
        display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        d.pump();
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        d.pump();
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        assertEquals(Arrays.asList("TRANSITIONING", "PLAYING", "PAUSED_PLAYBACK", "PLAYING"),
                ShadowDlnaMediaRenderEgine.states());
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp")
    public void aTapHalfwayAlongTheBarOfAnHourLongVideoSeeksToItsMiddle() {
        String film = "file:///sdcard/film.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(film), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        setAndPlay(film, String.format(DIDL, "Film", "object.item.videoItem"), "ctrl-a");
        CastDisplayActivity display = d.activity(CastDisplayActivity.class);
        ProgressBar bar = display.findViewById(R.id.pb_video_progress);
        // The bar's maximum equals the 3600000 ms duration, so its units are milliseconds.
        d.waitFor(5000, () -> bar.getMax() == 3600000);
        // the remote's up key shows the hidden control bar
        display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        d.pump();
        long t = SystemClock.uptimeMillis();
        // A tap at width / 2 maps to 3600000 / 2 = 1800000 ms, checked within 1000 ms below.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        d.pump();
        assertTrue(bar.getWidth() > 1200);
        assertEquals(1800000, player.getCurrentPosition(), 1000);
    }

    @Test
    public void actionsFromAnotherClientAreIgnored() {
        playVideo();
        act(259, "", "", "ctrl-b");
        act(260, "0:01:30", "REL_TIME", "ctrl-b");
        act(257, "", "", "ctrl-b");
        // Running 2500 ms goes past the 2 s delay before a stop closes the view, yet the view
        // stays because every action came from ctrl-b.
        d.runFor(2500);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        assertTrue(player.getCurrentPosition() < 90000);
        assertNotNull(shown(DlnaVideoSurfaceView.class));
    }

    @Test
    public void stopClosesTheChannelTwoSecondsLater() {
        playVideo();
        act(257, "", "", "ctrl-a");
        d.runFor(1000);
        // At 1 s the view is still up. It must be gone within the next 3 s, with the player ended.
        assertNotNull(shown(DlnaVideoSurfaceView.class));
        d.waitFor(3000, () -> shown(DlnaVideoSurfaceView.class) == null);
        assertEquals(ShadowMediaPlayer.State.END, playerState());
    }

    @Test
    public void kickedOutVideoClosesAndTheControllerHearsStopped() {
        DlnaVideoSurfaceView view = playVideo();
        // A kickout closes the view at once, without the stop delay, and still reports STOPPED to
        // the controller.
        CastManager.getMgr().kickout(view.getChannel());
        d.pump();
        assertNull(shown(DlnaVideoSurfaceView.class));
        assertEquals(ShadowMediaPlayer.State.END, playerState());
        assertEquals("STOPPED", last(ShadowDlnaMediaRenderEgine.states()));
    }

    @Test
    public void musicPlaysInTheMusicViewWithItsTitleAndStopsAtTheEnd() {
        setAndPlay(SONG, String.format(DIDL, "Song A", "object.item.audioItem.musicTrack"), "ctrl-a");
        d.waitFor(5000, () -> shown(DlnaAudioView.class) != null);
        // The title, the artist and the album from the metadata appear on separate lines.
        assertTrue(Device.screenText(d.activity(CastDisplayActivity.class)).contains("Song A\nAnn\nLive"));

        // Idling 3000 ms goes past the 2500 ms song, so completion reports STOPPED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        d.pump();
        assertEquals(Arrays.asList("TRANSITIONING", "PLAYING", "STOPPED"), ShadowDlnaMediaRenderEgine.states());
        assertTrue(ShadowDlnaMediaRenderEgine.events().toString().contains("1:0:00:01:"));
    }

    @Test
    public void aVideoThePlayerCannotOpenIsReportedStopped() {
        ShadowMediaPlayer.addException(DataSource.toDataSource("file:///sdcard/broken.mkv"), new IOException("unreadable"));
        // The player throws on this source, so only STOPPED is reported, with no TRANSITIONING or
        // PLAYING.
        setAndPlay("file:///sdcard/broken.mkv", "", "ctrl-a");
        assertEquals(Arrays.asList("STOPPED"), ShadowDlnaMediaRenderEgine.states());
    }

    @Test
    public void picturesShowOneAfterAnother() throws Exception {
        String base = serve();
        setAndPlay(base + "/a.jpg", String.format(DIDL, "Photo", "object.item.imageItem.photo"), "ctrl-a");
        // Waits for the single request, the picture view and the hidden loading layout together.
        d.waitFor(5000, () -> requests.size() == 1 && shown(AirAudioView.class) != null && !loading());
        // no metadata: the .png ending makes it a picture
        setAndPlay(base + "/b.png", "", "ctrl-a");
        d.waitFor(5000, () -> requests.size() == 2 && !loading());
        // Each picture is fetched once, in the order it was set.
        assertEquals(Arrays.asList("/a.jpg", "/b.png"), requests);
        assertFalse(d.toasts().contains(RuntimeEnvironment.getApplication().getString(R.string.download_picture_fail)));
    }

    @Test
    public void aMuteBeforeAnyPlayIsIgnored() {
        // Mute value 0 comes before any media is set. The later playback must still start
        // normally.
        act(262, "0", "", "ctrl-a");
        playVideo();
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
    }

    @Test
    public void theNextPictureStaysShownWhenItComesJustAsTheStopTimeoutStarts() throws Exception {
        String base = serve();
        setAndPlay(base + "/a.jpg", "", "ctrl-a");
        d.waitFor(5000, () -> requests.size() == 1 && shown(AirAudioView.class) != null && !loading());
        act(257, "", "", "ctrl-a");
        // The engine object is the renderer's mediaRender field. Holding its monitor makes the
        // check thread block on it.
        Object engine = ReflectionHelpers.getField(DlnaMediaRenderModule.getInstance(), "mediaRender");
        synchronized (engine) {
            // the stop timeout fires 2 s later and waits for the engine while the next picture is set
            long end = System.currentTimeMillis() + 10000;
            while (Thread.getAllStackTraces().keySet().stream().noneMatch(th ->
                    th.getName().equals("MediaRender_Check") && th.getState() == Thread.State.BLOCKED)) {
                // Fails after 10 s instead of spinning forever if the check thread never blocks.
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
            // Called without a pump while the monitor is held. The next wait pumps once the lock
            // is released.
            DlnaBJReflection.invokeAction(256, base + "/b.png", "", "ctrl-a");
            DlnaBJReflection.invokeAction(258, "1", "", "ctrl-a");
        }
        // The second picture must still be fetched and shown after the delayed stop runs.
        d.waitFor(5000, () -> requests.size() == 2 && !loading());
    }

    @Test
    public void aPictureThatCannotBeDownloadedShowsTheFailure() throws Exception {
        // The server answers 404 for this path, which must lead to the failure toast.
        setAndPlay(serve() + "/missing.jpg", "", "ctrl-a");
        String failed = RuntimeEnvironment.getApplication().getString(R.string.download_picture_fail);
        d.waitFor(5000, () -> d.toasts().contains(failed));
    }

    private boolean loading() {
        AirAudioView view = shown(AirAudioView.class);
        // Also true when the view is absent, so the waits above ask for the view too.
        return view == null || view.findViewById(R.id.loading_layout).getVisibility() == View.VISIBLE;
    }

    private static String last(List<String> list) {
        // Expects a non-empty list.
        return list.get(list.size() - 1);
    }

    /** A loopback server with two small pictures; other paths answer 404. */
    private String serve() throws Exception {
        // A 4x3 bitmap compressed to PNG. The same bytes are served for both a.jpg and b.png.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port. Binding to loopback keeps the server local,
        // with a backlog of 4.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 4);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            boolean known = path.equals("/a.jpg") || path.equals("/b.png");
            // A length of -1 sends no body, so a 404 has headers only.
            exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (known) {
                    out.write(body);
                }
            }
        });
        server.start();
        // The URL is built from the bound port and matches the loopback address the server listens
        // on.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
