package com.ixtavik.stubs;

import com.ixtavik.cbox.module.BJCastModule;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native library behind com.ixtavik.cbox.module.BJCastModule, which can't be had here:
 * Robolectric gives its native methods these bodies. It plays the native side only as far as the app
 * needs: init keeps the properties and succeeds, kickOut drops the sender by releasing its channel
 * through the module, and the other calls keep what they are given for tests to read. A run plays the
 * sender itself through the module's public calls (mediaNegotiation, reqMediaChannel, the channel's
 * onVideoFrame / onAudioFrame). reset() clears what is kept.
 */
@Implements(BJCastModule.class)
public class ShadowBJCastModule {

    @RealObject
    private BJCastModule module;

    private static final Properties props = new Properties();
    private static volatile String pin;
    private static volatile String licenseKey;
    private static volatile ByteBuffer renderBuffer;
    private static final List<MediaChannel> iFrameRequests = new CopyOnWriteArrayList<>();
    private static final Set<MediaChannel> paused = new CopyOnWriteArraySet<>();
    private static volatile MediaChannelInfo mediaInfo;
    private static volatile int ctrlStatus = -1;
    private static volatile boolean finished;

    public static void reset() {
        props.clear();
        pin = null;
        licenseKey = null;
        renderBuffer = null;
        iFrameRequests.clear();
        paused.clear();
        mediaInfo = null;
        ctrlStatus = -1;
        finished = false;
    }

    @Implementation
    protected int init(Properties paras) {
        props.clear();
        props.putAll(paras);
        return 0;
    }

    @Implementation
    protected void kickOut(MediaChannel channel) {
        module.relMediaChannel(channel);
    }

    @Implementation
    protected boolean updateProp(String key, String value) {
        props.setProperty(key, value);
        return true;
    }

    @Implementation
    protected void setPin(String pin) {
        ShadowBJCastModule.pin = pin;
    }

    @Implementation
    protected int updateLicenseKey(String str) {
        licenseKey = str;
        return 0;
    }

    @Implementation
    protected void setRenderBuffer(MediaChannel channel, ByteBuffer buffer, int res) {
        renderBuffer = buffer;
    }

    @Implementation
    protected void reqIFrame(MediaChannel channel) {
        iFrameRequests.add(channel);
    }

    @Implementation
    protected void pause(MediaChannel channel) {
        paused.add(channel);
    }

    @Implementation
    protected void resume(MediaChannel channel) {
        paused.remove(channel);
    }

    @Implementation
    protected void updateMediaInfo(MediaChannel channel, MediaChannelInfo info) {
        mediaInfo = info;
    }

    @Implementation
    protected void notifyCtrlStatus(MediaChannel channel, int type) {
        ctrlStatus = type;
    }

    @Implementation
    protected void fini() {
        finished = true;
    }

    /** init's properties, with updateProp's changes. */
    public static Properties getProps() {
        return props;
    }

    public static String getPin() {
        return pin;
    }

    public static String getLicenseKey() {
        return licenseKey;
    }

    public static ByteBuffer getRenderBuffer() {
        return renderBuffer;
    }

    /** The channels for which an I-frame was requested, in order. */
    public static List<MediaChannel> getIFrameRequests() {
        return iFrameRequests;
    }

    /** True between pause and resume of the channel. */
    public static boolean isPaused(MediaChannel channel) {
        return paused.contains(channel);
    }

    public static MediaChannelInfo getMediaInfo() {
        return mediaInfo;
    }

    /** The last notifyCtrlStatus type, -1 before any. */
    public static int getCtrlStatus() {
        return ctrlStatus;
    }

    public static boolean isFinished() {
        return finished;
    }
}
