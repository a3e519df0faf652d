/*
 * Drives the AirPlay module from a sender inside Robolectric and checks what reaches the cast
 * display. Each test asks reqMediaChannel for a channel, and the info it passes picks the kind.
 * Video and audio tracks give a mirror channel, an audio track alone an audio channel, a URL a
 * URL-play channel, and no track a picture channel. The helper shown waits for the channel's view
 * in CastDisplayActivity, then fires the surface callbacks the device would, so the channel has a
 * surface before frames or keys are sent. Shadow decoders and audio tracks count what is decoded
 * or played.
 */
package com.ixtavik.bj60Box.airplay;

import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavik.bj60Box.activity.CastDisplayActivity;
import com.ixtavik.bj60Box.airplay.imp.AirplayAudioChannel;
import com.ixtavik.bj60Box.airplay.imp.AirplayMirrorChannel;
import com.ixtavik.bj60Box.airplay.imp.AirplayPicViewChannel;
import com.ixtavik.bj60Box.airplay.imp.AirplayUrlPlayChannel;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.view.BaseView;
import com.ixtavik.bj60Box.view.surfaceview.AirAudioView;
import com.ixtavik.bj60Box.view.surfaceview.AirUrlSurfaceView;
import com.ixtavik.bj60Box.view.surfaceview.AirplaySurfaceVideoView;
import com.ixtavik.bjcastsdk.R;
import com.ixtavik.cbox.module.AudioTrackInfo;
import com.ixtavik.cbox.module.ComBuffer;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.UserInfo;
import com.ixtavik.cbox.module.VideoTrackInfo;
import com.ixtavik.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An iPhone-like sender played through AirplayModule's public calls, as the native library would:
 * reqMediaChannel with the sender and the kind it casts, then the channel's own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AirplayTest {
    /** SPS, PPS and the start of an IDR slice, then a P slice. */
    private static final byte[] KEY_FRAME = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e, (byte) 0xda, 0x02, (byte) 0x80,
            0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33};
    private static final byte[] P_FRAME = {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x22, 0x11, 0x05, 0x7f};

    /**
     * The one sender every test uses; its IP is what queryfromIP is checked against after a
     * kick-out.
     */
    private final UserInfo iphone = new UserInfo(UserInfo.CALL_DEVICE_AIRPLAY, "iPhone", "127.0.0.1");
    /**
     * Surfaces made by shown, kept so tearDown can release each one.
     */
    private final List<Surface> viewSurfaces = new CopyOnWriteArrayList<>();
    private Device d;

    @Before
    public void setUp() {
        // Reset both before and after each test, so no channel or activity from another test is
        // left over.
        Device.reset();
        d = new Device();
        d.startBehindLicence(false, true, false);
    }

    @After
    public void tearDown() {
        Device.reset();
        for (Surface surface : viewSurfaces) {
            surface.release();
        }
    }

    private MediaChannel cast(MediaChannelInfo info) {
        // Fails the test at once if the module refuses the channel, so callers use the result
        // without a null check.
        MediaChannel channel = CastManager.getMgr().getAirplayModule().reqMediaChannel(info, iphone);
        assertNotNull(channel);
        return channel;
    }

    /**
     * With both a video and an audio track in the info, the module answers with a mirror channel.
     */
    private static MediaChannelInfo mirrorInfo() {
        MediaChannelInfo info = new MediaChannelInfo(1);
        info.setVideoTrack(new VideoTrackInfo(1920, 1080, 1, 60, 0));
        info.setAudioTrack(new AudioTrackInfo(101, 44100));
        return info;
    }

    private static void addDecoder(String mime, List<Surface> surfaces, AtomicInteger frames) {
        // Registers a shadow decoder for the MIME type with 64 KiB input and output buffers.
        ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        // Each processed input counts as one frame; the bytes are copied to the
                        // output unchanged.
                        frames.incrementAndGet();
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(android.media.MediaFormat format, Surface surface,
                                             android.media.MediaCrypto crypto, int flags) {
                        // Records the surface the decoder is configured with, so a test can check
                        // where output is drawn.
                        surfaces.add(surface);
                    }
                }));
    }

    private CastDisplayActivity display() {
        return d.activity(CastDisplayActivity.class);
    }

    /** The channel's view in the cast display, or null. */
    private <T extends BaseView> T viewOf(MediaChannel channel, Class<T> cls) {
        // Null while the display activity is not running, so waitFor can poll this before the
        // display opens.
        CastDisplayActivity display = display();
        if (display == null) {
            return null;
        }
        FrameLayout frame = display.findViewById(R.id.parent);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View v = frame.getChildAt(i);
            // Matched by channel identity, so views of the same class for different channels are
            // told apart.
            if (cls.isInstance(v) && ((BaseView) v).getChannel() == channel) {
                return cls.cast(v);
            }
        }
        return null;
    }

    /** Waits for the channel's view, then plays the device's part: its surface is created. */
    private <T extends BaseView> T shown(MediaChannel channel, Class<T> cls) {
        // Pumps first so posted work that adds the view can run, then waits with a 5000 limit for
        // the view to appear.
        d.pump();
        d.waitFor(5000, () -> viewOf(channel, cls) != null);
        T view = viewOf(channel, cls);
        // The surface handed to the callbacks is backed by a SurfaceTexture and kept in
        // viewSurfaces for release in tearDown.
        Surface surface = new Surface(new SurfaceTexture(1));
        viewSurfaces.add(surface);
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // Every callback registered on the view's SurfaceView gets surfaceCreated with a holder
        // whose getSurface returns this surface.
        for (SurfaceHolder.Callback cb : shadowOf(surfaceOf(view)).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        // Pumps again so work the callbacks posted runs before the view is returned.
        d.pump();
        return view;
    }

    /**
     * Depth-first search for the first SurfaceView, looking into nested groups; null if there is
     * none.
     */
    private static SurfaceView surfaceOf(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof SurfaceView) {
                return (SurfaceView) v;
            }
            // A nested group that holds a SurfaceView is searched twice, once to test and once to
            // return the result.
            if (v instanceof ViewGroup && surfaceOf((ViewGroup) v) != null) {
                return surfaceOf((ViewGroup) v);
            }
        }
        return null;
    }

    /**
     * Encodes a black RGB image of the given size as PNG bytes; different sizes give pictures that
     * decode differently.
     */
    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A remote's key: the display hands it to the focused view, the video controller. */
    private void press(int keyCode) {
        // Guards the premise: if another view held focus, the key would go elsewhere and the
        // checks after it would prove nothing.
        assertTrue(display().findViewById(R.id.vc_video).isFocused());
        display().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        display().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Runs what handling the key posted, so the assertions see its effect.
        d.pump();
    }

    @Test
    public void mirroringIsShownAndDecodedOnTheViewSurface() {
        // Copy-on-write lists and an atomic counter, because the codec callbacks may run off the
        // test thread.
        List<Surface> surfaces = new CopyOnWriteArrayList<>();
        AtomicInteger frames = new AtomicInteger();
        // AVC and AAC-LATM decoders are registered before casting, because the mirror info carries
        // both a video and an audio track.
        addDecoder("video/avc", surfaces, frames);
        addDecoder("audio/mp4a-latm", new CopyOnWriteArrayList<>(), new AtomicInteger());

        MediaChannel channel = cast(mirrorInfo());
        assertTrue(channel instanceof AirplayMirrorChannel);
        shown(channel, AirplaySurfaceVideoView.class);

        // Frames are sent only after shown, once the channel has the view's surface.
        channel.onVideoFrame(KEY_FRAME, KEY_FRAME.length, 1000);
        channel.onVideoFrame(P_FRAME, P_FRAME.length, 17000);
        // Both frames went through the decoder, since the counter rises once per input processed.
        d.waitFor(5000, () -> frames.get() == 2);
        assertNotNull("decoder draws on the view's surface", surfaces.get(surfaces.size() - 1));
    }

    @Test
    public void audioPlaysWithTrackInfoAndCoverArt() throws IOException {
        AtomicInteger played = new AtomicInteger();
        // Adds up the bytes written to any AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        MediaChannelInfo info = new MediaChannelInfo(1);
        // An audio track with no video track makes the module answer with an audio channel.
        info.setAudioTrack(new AudioTrackInfo(100, 44100));
        MediaChannel channel = cast(info);
        assertTrue(channel instanceof AirplayAudioChannel);
        // Sent before the view exists; the check below expects these 1024 bytes never to be
        // played.
        channel.onAudioFrame(new byte[1024], 1024, 0);
        // Track info sent before the view exists must still be shown once it is; the arguments are
        // album, title, artist in that order.
        channel.onRefreshTrackInfo("Album", "Title", "Artist");

        AirAudioView view = shown(channel, AirAudioView.class);
        channel.onAudioFrame(new byte[4096], 4096, 1);
        byte[] cover = png(8, 8);
        channel.onRefreshCoverArt(cover, cover.length);
        // Runs the posted work that sets the cover art and text on the view.
        d.pump();

        // Only the 4096-byte frame counts; 1024 + 4096 = 5120 would mean the early frame was
        // played as well.
        assertEquals("only what comes once the view is there plays", 4096, played.get());
        assertEquals(View.VISIBLE, view.findViewById(R.id.audio_info).getVisibility());
        assertEquals("Title", ((TextView) view.findViewById(R.id.audio_title)).getText().toString());
        assertEquals("Artist", ((TextView) view.findViewById(R.id.audio_artist)).getText().toString());
        assertEquals("Album", ((TextView) view.findViewById(R.id.audio_album)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.audio_coverArt)).getDrawable());
    }

    @Test
    public void urlVideoPlaysAndTheRemotePausesAndSeeks() {
        String url = "http://127.0.0.1:7000/movie.mp4";
        // Robolectric's media player is told this URL lasts 600000 ms and takes 200 ms to prepare,
        // so the channel can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 200));
        AirplayUrlPlayChannel channel = (AirplayUrlPlayChannel) cast(new MediaChannelInfo(url));
        shown(channel, AirUrlSurfaceView.class);
        // Keys are pressed only once the player reports playing.
        d.waitFor(3000, () -> channel.getPlayerStatus() == AirplayUrlPlayChannel.PLAYER_PLAYING);
        View pauseIcon = display().findViewById(R.id.center_pause);

        // Centre toggles pause, and the pause icon follows the state.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(AirplayUrlPlayChannel.PLAYER_PAUSED, channel.getPlayerStatus());
        assertEquals(View.VISIBLE, pauseIcon.getVisibility());
        // The position at the pause is the base for the seek checks below.
        int pts = channel.getPts();

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right moves the position 10000 on, rounded down to a multiple of 1000. From 123456 the
        // expected value is 133456 / 1000 * 1000 = 133000.
        assertEquals((pts + 10000) / 1000 * 1000, channel.getPts());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // Left moves 10000 back from there, so the result is the starting pts rounded down: 123000
        // for 123456.
        assertEquals(pts / 1000 * 1000, channel.getPts());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(AirplayUrlPlayChannel.PLAYER_PLAYING, channel.getPlayerStatus());
        assertEquals(View.GONE, pauseIcon.getVisibility());
    }

    @Test
    public void photosAreShownInTurn() throws IOException {
        // Channel info with no track and no URL gives a picture channel.
        MediaChannel channel = cast(new MediaChannelInfo(1));
        assertTrue(channel instanceof AirplayPicViewChannel);
        byte[] first = png(8, 8);
        // The first picture is sent before its view exists and must still be shown once it does.
        channel.showPicture(new ComBuffer(first, first.length, 0));

        AirAudioView view = shown(channel, AirAudioView.class);
        // The picture is taken to be the view's last child.
        ImageView picture = (ImageView) view.getChildAt(view.getChildCount() - 1);
        assertEquals(View.VISIBLE, picture.getVisibility());
        Drawable shownFirst = picture.getDrawable();
        assertNotNull(shownFirst);

        byte[] second = png(16, 8);
        channel.showPicture(new ComBuffer(second, second.length, 0));
        d.pump();
        // A different drawable object shows that the second picture replaced the first.
        assertNotSame(shownFirst, picture.getDrawable());
        assertEquals(View.GONE, view.findViewById(R.id.loading_layout).getVisibility());
        // Pictures pass through cache files whose names start with airplay_pic; none may remain
        // after both are shown.
        File[] left = CastManager.getMgr().getContext().getCacheDir().listFiles((dir, name) -> name.startsWith("airplay_pic"));
        assertEquals("each file goes once shown", 0, left.length);
    }

    @Test
    public void kickOutReleasesTheChannelThroughTheModule() {
        // Decoders are registered so the mirror channel can start before it is kicked out.
        addDecoder("video/avc", new CopyOnWriteArrayList<>(), new AtomicInteger());
        addDecoder("audio/mp4a-latm", new CopyOnWriteArrayList<>(), new AtomicInteger());
        MediaChannel channel = cast(mirrorInfo());
        shown(channel, AirplaySurfaceVideoView.class);

        // Kick-out goes through CastManager; the checks that follow expect the view to be gone,
        // the channel dead, the sender's IP unmapped and the display finished.
        CastManager.getMgr().kickout(channel);
        d.pump();
        assertNull(viewOf(channel, AirplaySurfaceVideoView.class));
        assertEquals(MediaChannel.MCState.MC_DEAD, channel.getState());
        assertNull(CastManager.getMgr().queryfromIP(iphone.ip));
        d.waitFor(3000, () -> display() == null);
    }
}
