/*
 * Plays BJCast senders against the cast module inside Robolectric and checks the cast display,
 * decoding, layout and the messages sent back to senders. connect negotiates a video track and
 * asks reqMediaChannel for a channel. CastDisplayActivity opens, and it adds a channel's view only
 * after a second of main-looper time, which aSecondLater supplies. createSurface fires the
 * SurfaceView's holder callbacks as the device would. The shadow AVC decoder registered in setUp
 * records each input size and each surface it is configured with. Screen counts, control calls,
 * touches, keys and kick-outs are checked against view sizes, channel states and JSON datagrams.
 */
package com.ixtavik.bj60Box.bjcast;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtavik.bj60Box.activity.CastDisplayActivity;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.GoogleCastSurfaceEvent;
import com.ixtavik.bj60Box.view.surfaceview.BJSurfaceView;
import com.ixtavik.bjcastsdk.BJCastListener;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.bjcastsdk.R;
import com.ixtavik.cbox.module.AudioTrackInfo;
import com.ixtavik.cbox.module.BJCastModule;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.UserInfo;
import com.ixtavik.cbox.module.VideoTrackInfo;
import com.ixtavik.testing.Device;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BJCast senders played through the module's public calls, as the native library would, up to the
 * cast display.
 */
@RunWith(RobolectricTestRunner.class)
public class BJCastMirrorTest {
    /** SPS, PPS and the start of an IDR slice, then a P slice. */
    private static final byte[] KEY_FRAME = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e, (byte) 0xda, 0x02, (byte) 0x80,
            0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33};
    private static final byte[] P_FRAME = {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x22, 0x11, 0x05, 0x7f};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lists, so the test can read them while the decoder callbacks add to them.
     */
    private final List<Integer> decodedSizes = new CopyOnWriteArrayList<>();
    private final List<Surface> decoderSurfaces = new CopyOnWriteArrayList<>();
    private Device d;
    private BJCastModule module;

    @Before
    public void setUp() {
        Device.reset();
        // The decoder is registered before the device starts, with 64 KiB input and output
        // buffers. The oversize-frame test relies on this input size.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        decodedSizes.add(in.remaining());
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(android.media.MediaFormat format, Surface surface,
                                             android.media.MediaCrypto crypto, int flags) {
                        decoderSurfaces.add(surface);
                    }
                }));
        d = new Device();
        d.startBehindLicence(true, false, false);
        // The module is taken only after the device has started.
        module = CastManager.getMgr().getCastModule();
    }

    @After
    public void tearDown() {
        Device.reset();
    }

    private MediaChannel connect(String name) {
        return connect(name, "127.0.0.1");
    }

    private MediaChannel connect(String name, String ip) {
        UserInfo sender = new UserInfo(UserInfo.CALL_DEVICE_ANDROID_APP, name, ip);
        // The offered 1280x720 track goes through mediaNegotiation, and the answer is what the
        // channel is asked for with.
        VideoTrackInfo vt = module.mediaNegotiation(new VideoTrackInfo[]{new VideoTrackInfo(1280, 720, 1, 30, 4000)}, sender);
        MediaChannelInfo info = new MediaChannelInfo(1);
        info.setVideoTrack(vt);
        info.setAudioTrack(new AudioTrackInfo(101, 48000));
        // Null when the module refuses the channel, as the one-screen test expects.
        return module.reqMediaChannel(info, sender);
    }

    /** Main-looper time: CastDisplayActivity adds the pending channel's view a second after it opens. */
    private void aSecondLater() {
        // idleFor moves the main looper's clock on by one second and runs what falls due; pump
        // then runs what that posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        d.pump();
    }

    private FrameLayout frame() {
        CastDisplayActivity display = d.activity(CastDisplayActivity.class);
        // Fails the test when the display activity is not running.
        assertNotNull("cast display open", display);
        return display.findViewById(R.id.parent);
    }

    private BJSurfaceView viewOf(MediaChannel channel) {
        FrameLayout frame = frame();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View v = frame.getChildAt(i);
            // Matched by channel identity, so two senders' views are told apart.
            if (v instanceof BJSurfaceView && ((BJSurfaceView) v).getChannel() == channel) {
                return (BJSurfaceView) v;
            }
        }
        return null;
    }

    /**
     * Only direct children are searched, and a view with none fails the test.
     */
    private static SurfaceView surfaceOf(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof SurfaceView) {
                return (SurfaceView) view.getChildAt(i);
            }
        }
        throw new AssertionError("no SurfaceView");
    }

    /** The device's part: the surface is created and handed to the view's holder callbacks. */
    private static Surface createSurface(SurfaceView surfaceView) {
        // The new surface is backed by a SurfaceTexture and returned so a test can compare it with
        // the decoder's surface.
        Surface surface = new Surface(new SurfaceTexture(1));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // Every callback registered on the SurfaceView gets surfaceCreated with a holder whose
        // getSurface returns the new surface.
        for (SurfaceHolder.Callback cb : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        return surface;
    }

    @Test
    public void senderIsShownAndDecodedOnTheViewSurface() {
        MediaChannel channel = connect("Phone");
        assertNotNull(channel);
        d.pump();
        // Right after connecting and pumping, the display exists but holds no view for the channel
        // yet.
        assertNull("the view comes a second later", viewOf(channel));
        aSecondLater();
        BJSurfaceView view = viewOf(channel);
        assertNotNull(view);
        View controller = d.activity(CastDisplayActivity.class).findViewById(R.id.vc_video);
        // The video controller is shown along with the sender's view.
        assertEquals(View.VISIBLE, controller.getVisibility());

        Surface surface = createSurface(surfaceOf(view));
        // Frames are sent only once the view's surface exists.
        channel.onVideoFrame(KEY_FRAME, KEY_FRAME.length, 1000);
        channel.onVideoFrame(P_FRAME, P_FRAME.length, 34000);
        d.waitFor(10000, () -> decodedSizes.size() == 2);
        // The last configured surface is the one created for the view, so the decoder draws there.
        assertSame(surface, decoderSurfaces.get(decoderSurfaces.size() - 1));
        // The key frame reaches the decoder whole, as one input of its full length.
        assertEquals(KEY_FRAME.length, (int) decodedSizes.get(0));

        // the decoder's 1920x1080 output is fitted across the width of the (portrait) view
        SurfaceView surfaceView = surfaceOf(view);
        d.waitFor(10000, () -> surfaceView.getLayoutParams().height > 0);
        assertEquals(view.getWidth(), surfaceView.getLayoutParams().width);
        // With a view 1080 wide, the expected height is 1080 * 1080 / 1920 = 607 after integer
        // division.
        assertEquals(view.getWidth() * 1080 / 1920, surfaceView.getLayoutParams().height);
    }

    @Test
    public void secondSenderIsRefusedWithOneScreen() {
        List<String> reasons = new CopyOnWriteArrayList<>();
        // A dynamic proxy implements BJCastListener, keeping the first argument of each
        // onCreateChannelFailed call and ignoring every other call.
        BJCastSdk.getInstance().setListener((BJCastListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BJCastListener.class}, (p, m, args) -> {
                    if (m.getName().equals("onCreateChannelFailed")) {
                        reasons.add((String) args[0]);
                    }
                    return null;
                }));
        assertNotNull(connect("Phone"));
        // With no screen count set, a second sender is refused and connect returns null.
        assertNull(connect("Tablet"));
        d.pump();
        assertEquals(1, reasons.size());
        // Exactly one failure is reported, and its reason text is not empty.
        assertFalse(reasons.get(0).isEmpty());
    }

    @Test
    public void fullScreenAndBack() {
        // Four screens let both senders in at once.
        BJCastParams.getInstance().setScreenCount(app, 4);
        MediaChannel first = connect("Phone");
        d.pump();
        aSecondLater();
        MediaChannel second = connect("Tablet");
        d.pump();
        int width = frame().getMeasuredWidth();
        // With two channels, each view takes half the frame, so a 1920-wide frame gives 960.
        assertEquals(width / 2, viewOf(second).getLayoutParams().width);

        // ctrl(0) makes this sender full width and collapses the other to 0; ctrl(1) below splits
        // them again.
        second.ctrl(0);
        d.pump();
        assertEquals(width, viewOf(second).getLayoutParams().width);
        assertEquals(0, viewOf(first).getLayoutParams().width);

        second.ctrl(1);
        d.pump();
        assertEquals(width / 2, viewOf(first).getLayoutParams().width);
        assertEquals(width / 2, viewOf(second).getLayoutParams().width);
    }

    @Test
    public void kickOutClosesTheDisplay() {
        MediaChannel channel = connect("Phone");
        d.pump();
        aSecondLater();
        assertNotNull(viewOf(channel));
        // The second aSecondLater gives the display time to finish after the kick-out.
        CastManager.getMgr().kickout(channel);
        aSecondLater();
        assertNull(d.activity(CastDisplayActivity.class));
        assertEquals(MediaChannel.MCState.MC_DEAD, channel.getState());
        // No channel context is left under the channel's id.
        assertNull("released and its view gone", CastManager.getMgr().getChannelCtxById(channel.getChannelId()));
    }

    /**
     * Reads one datagram of up to 1024 bytes and parses it as JSON.
     */
    private static JSONObject receive(DatagramSocket sender) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        sender.receive(packet);
        return new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
    }

    /** A touch as the device delivers it: through the display's window, at a point of the view. */
    private static void touch(CastDisplayActivity display, View view, int action, long down, long at, float x, float y) {
        // Adds the view's window position, so x and y are relative to the view; the sender then
        // gets x as 40 for a touch at 40.
        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        display.dispatchTouchEvent(MotionEvent.obtain(down, at, action, pos[0] + x, pos[1] + y, 0));
    }

    @Test
    public void touchesOnEachViewReachItsSender() throws Exception {
        // Two screens, with the second sender on another loopback address so each has its own
        // socket.
        BJCastParams.getInstance().setScreenCount(app, 2);
        MediaChannel left = connect("Phone");
        d.pump();
        aSecondLater();
        MediaChannel right = connect("Tablet", "127.0.0.2");
        d.pump();
        CastDisplayActivity display = d.activity(CastDisplayActivity.class);
        SurfaceView leftView = surfaceOf(viewOf(left));
        SurfaceView rightView = surfaceOf(viewOf(right));
        // Sockets bound to port 8192 on each sender's IP receive what the device sends about
        // touches. Binding two loopback addresses keeps the two senders' messages apart.
        try (DatagramSocket phone = new DatagramSocket(8192, InetAddress.getByName("127.0.0.1"));
             DatagramSocket tabletSocket = new DatagramSocket(8192, InetAddress.getByName("127.0.0.2"))) {
            phone.setSoTimeout(5000);
            tabletSocket.setSoTimeout(5000);
            // The same uptime serves as the down time for every event of a gesture.
            long t = SystemClock.uptimeMillis();
            touch(display, rightView, MotionEvent.ACTION_DOWN, t, t, 40, 30);
            touch(display, rightView, MotionEvent.ACTION_UP, t, t + 60, 40, 30);
            JSONObject down = receive(tabletSocket);
            assertEquals("MotionEvent", down.getString("msg"));
            assertEquals(MotionEvent.ACTION_DOWN, down.getInt("action"));
            assertEquals(40, down.getDouble("x"), 0.01);
            // view_width carries the width of the SurfaceView touched, which must be above zero
            // for the check to mean something.
            assertEquals(rightView.getWidth(), down.getInt("view_width"));
            assertTrue(rightView.getWidth() > 0);
            JSONObject up = receive(tabletSocket);
            assertEquals(MotionEvent.ACTION_UP, up.getInt("action"));
            // Sequence numbers rise by one from event to event.
            assertEquals(down.getInt("seq") + 1, up.getInt("seq"));

            t = SystemClock.uptimeMillis();
            touch(display, leftView, MotionEvent.ACTION_DOWN, t, t, 40, 30);
            // Three moves 200 ms apart at x 80, 120 and 160, then the up at 800 ms.
            for (int i = 1; i <= 3; i++) {
                touch(display, leftView, MotionEvent.ACTION_MOVE, t, t + 200 * i, 40 + 40 * i, 30);
            }
            touch(display, leftView, MotionEvent.ACTION_UP, t, t + 800, 160, 30);
            // Lets main-looper work due within the next 400 ms run before the messages are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            int[] actions = new int[5];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = receive(phone).getInt("action");
            }
            // Codes 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP, so the sender gets
            // every event in order.
            assertEquals("[0, 2, 2, 2, 1]", java.util.Arrays.toString(actions));
        }
    }

    @Test
    public void kickingOutASenderRemovesItsViewAfterACastSurfaceWithoutAView() {
        BJCastParams.getInstance().setScreenCount(app, 4);
        MediaChannel first = connect("Phone");
        d.pump();
        aSecondLater();
        // A channel whose open and close do nothing, used only to post a cast surface event that
        // carries no view.
        MediaChannel cast = new MediaChannel(new MediaChannelInfo(1)) {
            @Override
            public boolean open() {
                return true;
            }

            @Override
            public void close() {
            }
        };
        // The event reaches the display through the default EventBus before the second sender
        // connects.
        EventBus.getDefault().post(new GoogleCastSurfaceEvent(cast, null));
        MediaChannel second = connect("Tablet", "127.0.0.2");
        d.pump();
        assertNotNull(viewOf(second));
        // Kicking out the second sender must remove only its view, and the first sender's view
        // stays.
        CastManager.getMgr().kickout(second);
        aSecondLater();
        assertNull(viewOf(second));
        assertNotNull(viewOf(first));
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheDisplay() {
        MediaChannel channel = connect("Phone");
        d.pump();
        aSecondLater();
        CastDisplayActivity display = d.activity(CastDisplayActivity.class);
        // The first Back leaves the display open.
        display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.pump();
        assertSame(display, d.activity(CastDisplayActivity.class));
        // A second Back right after closes the display and kills the channel.
        display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.pump();
        assertNull(d.activity(CastDisplayActivity.class));
        assertEquals(MediaChannel.MCState.MC_DEAD, channel.getState());
    }

    @Test
    public void aFrameLargerThanTheDecoderInputIsDroppedAndDecodingGoesOn() {
        MediaChannel channel = connect("Phone");
        d.pump();
        aSecondLater();
        createSurface(surfaceOf(viewOf(channel)));
        // Padding the key frame to 70 * 1024 = 71680 bytes makes it larger than the 65536-byte
        // decoder input set in setUp.
        byte[] big = Arrays.copyOf(KEY_FRAME, 70 * 1024);
        channel.onVideoFrame(big, big.length, 1000);
        channel.onVideoFrame(KEY_FRAME, KEY_FRAME.length, 34000);
        // Passes once an input of the plain key frame's length is decoded, so the channel goes on
        // after the oversize frame.
        d.waitFor(10000, () -> decodedSizes.contains(KEY_FRAME.length));
    }

    /** The codec shadow, counting the decoders that are released. */
    @Implements(MediaCodec.class)
    public static class ReleasedCodecs extends ShadowMediaCodec {
        /**
         * Static, so the test reads it through the class; each native_release call adds its codec.
         */
        static final Set<MediaCodec> released = ConcurrentHashMap.newKeySet();
        @RealObject
        private MediaCodec codec;

        /**
         * Records the codec in place of the native release.
         */
        @Implementation
        protected void native_release() {
            released.add(codec);
        }
    }

    /**
     * Runs with ReleasedCodecs in place of the standard codec shadow.
     */
    @Test
    @Config(shadows = ReleasedCodecs.class)
    public void decodersReplacedWhenTheSurfaceGoesAndComesBackAreReleased() {
        MediaChannel channel = connect("Phone");
        d.pump();
        aSecondLater();
        SurfaceView surfaceView = surfaceOf(viewOf(channel));
        createSurface(surfaceView);
        d.waitFor(10000, () -> decoderSurfaces.size() == 1);
        // Reads the channel's private videoDecoder field to keep hold of the decoder in use.
        Object first = ReflectionHelpers.getField(channel, "videoDecoder");
        // Destroying the surface leads to a second decoder configuration, and creating it again to
        // a third.
        for (SurfaceHolder.Callback cb : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceDestroyed(shadowOf(surfaceView).getFakeSurfaceHolder());
        }
        d.waitFor(10000, () -> decoderSurfaces.size() == 2);
        Object second = ReflectionHelpers.getField(channel, "videoDecoder");
        createSurface(surfaceView);
        d.waitFor(10000, () -> decoderSurfaces.size() == 3);
        // Both decoders that were replaced must have been released.
        assertTrue(ReleasedCodecs.released.containsAll(Arrays.asList(first, second)));
    }

    @Test
    public void senderCursorIsDrawnOverTheVideoAndHidden() {
        MediaChannel channel = connect("Phone");
        d.pump();
        aSecondLater();
        BJSurfaceView view = viewOf(channel);
        SurfaceView surfaceView = surfaceOf(view);
        createSurface(surfaceView);
        channel.onVideoFrame(KEY_FRAME, KEY_FRAME.length, 1000);
        d.waitFor(10000, () -> surfaceView.getLayoutParams().height > 0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 48x48 PNG is sent as the cursor shape.
        Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        channel.updateCursorShape(png.toByteArray());
        // The position is in the sender's pixels.
        channel.updateCursorPos((short) 600, (short) 300);
        d.pump();

        // the sender's 1080-line picture is shown `shown` pixels high, centred in the view
        View cursor = view.getChildAt(view.getChildCount() - 1);
        // The cursor is taken to be the view's last child.
        assertTrue(cursor instanceof ImageView);
        int shown = surfaceView.getLayoutParams().height;
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) cursor.getLayoutParams();
        // Sender pixels scale by shown / 1080. With shown at 540, the 48-pixel cursor is 24 wide,
        // x 600 becomes 300 and y 300 becomes 150, offset down by the (view height - 540) / 2 gap
        // above the picture.
        assertEquals(48 * shown / 1080, at.width);
        assertEquals(600 * shown / 1080, at.leftMargin);
        assertEquals((view.getHeight() - shown) / 2 + 300 * shown / 1080, at.topMargin);
        assertEquals(View.VISIBLE, cursor.getVisibility());
        // hindCursor hides the cursor view, and the pump runs the posted change.
        channel.hindCursor();
        d.pump();
        assertEquals(View.GONE, cursor.getVisibility());
    }
}
