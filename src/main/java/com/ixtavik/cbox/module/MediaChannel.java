/*
 * Base for one media channel. It tracks a lifecycle state, a property table, the target surface
 * and the MediaChannelInfo. Subclasses implement open and close and may override the frame,
 * cursor, playback and buffer callbacks, which by default do nothing or return fixed values.
 * Module code looks channels up through the properties kept here, such as the "ip" stored by
 * onReConnect.
 */
package com.ixtavik.cbox.module;

import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.Hashtable;

public abstract class MediaChannel {
    private static String TAG = Util.TAG;
    /*
     * 定义 MC_CREATED, MC_OPENED, MC_RUN_BACK, MC_RUN_FRONT,MC_STOP
     *
     */
    public enum MCState {
        MC_CREATED("CREATED"),
        MC_OPENED("OPENED"),
        MC_RUN_BACK("RUN_BACK"),
        MC_RUN_FRONT("RUN_FRONT"),
        MC_STOP("STOP"),
        MC_DEAD("DEAD");

        String desc;

        MCState(String desc) {
            this.desc = desc;
        }

        public String toString() {
            return "MCState{" +
                    "desc='" + desc + '\'' +
                    '}';
        }
    }

    /**
     * Hashtable rejects null keys and values, so setProp with a null value and getProp with a null
     * name both throw NullPointerException.
     */
    private Hashtable<String, Object> props = new Hashtable<String, Object>();

    protected MCState state;
    protected int channelId;
    protected Surface surface = null;
    protected SurfaceHolder surfaceHodler = null;

    public MediaChannelInfo getMediaInfo() {
        return media_info;
    }

    private MediaChannelInfo media_info;

    /**
     * Starts in MC_CREATED with channel id -1 until setChannelId assigns a real one.
     */
    public MediaChannel(MediaChannelInfo channelInfo) {
        this.media_info = channelInfo;
        this.state = MCState.MC_CREATED;
        this.channelId = -1;
    }

    /**
     * Returns null when name was never set.
     */
    public Object getProp(String name) {
        return props.containsKey(name) ? props.get(name) : null;
    }

    public void setProp(String name, Object value) {
        props.put(name, value);
    }

    public void setSurface(Surface surface1) {
        this.surface = surface1;
    }

    public abstract boolean open();

    public abstract void close();

    /**
     * Keeps surface in step with the holder: a null holder clears the surface as well.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHodler = surfaceHolder;
        if (surfaceHodler != null)
            this.surface = surfaceHodler.getSurface();
        else
            this.surface = null;
    }

    public void onFrame(int mark, int w, int h) {

    }

    public void onVideoFrame(ComBuffer buf) {

    }

    public void onVideoFrame(ByteBuffer buffer, int size, int rotate, long ts) {

    }

    public void onVideoFrame(byte[] buf, int len, long ts) {}

    public void rotate(int rotate) {

    }

    public int getRotate() {
        return 0;
    }

    public void onAudioFrame(ComBuffer buf) {

    }

    public void onAudioFrame(ByteBuffer buffer, int size, int rotate, long ts) {

    }

    public void onAudioFrame(byte[] buf, int len, long ts) {}

    public void onRefreshTrackInfo( String album, String title, String artist){

    }

    public void onRefreshCoverArt(byte[] data, int length){

    }
    public void showPicture(String url) {
    }

    public void showPicture(ComBuffer buf) {

    }

    public int getDuation() {
        return 0;
    }

    public int getPlayerStatus() {
        return 0;
    }

    public void pause() {

    }

    public void play() {

    }

    public void seek(int second) {

    }

    public int getPts() {
        return 1;
    }

    public void hindCursor() {

    }

    public void updateCursorShape(byte[] png) {

    }

    public void updateCursorPos(short x, short y) {

    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Delegates directly, and neither path takes a lock.
     */
    public void setState(MCState s) {
        setStateNoSync(s);
    }

    public MCState getState() {
        return state;
    }

    /**
     * Setting the current state again logs nothing. For example, MC_OPENED to MC_RUN_FRONT logs
     * and switches, while MC_DEAD to MC_OPENED only warns.
     */
    public void setStateNoSync(MCState s) {
        // a dead channel keeps its state
        if (this.state != s) {
            if (this.state == MCState.MC_DEAD) {
                Log.w(TAG, "channel:" + this.getChannelId() + "can not change state from " + this.state.toString() + " to:" + s.toString());
            } else {
                Log.i(TAG, "channel:" + this.getChannelId() + " state from " + this.state.toString() + " to:" + s.toString());
                this.state = s;
            }
        }
    }

    public void notifyTrackCodecInfo(int trackType, AudioTrackInfo audioTrack) {}

    public void setTrackCodecInfo(byte[] data, int trackType, String mime) {}

    public void ctrl(int type) {}

    public int onLostHeartbeat(int ticks) {
        return 0;
    }

    public void onRecoverHeartbeat() {
    }

    /**
     * Default negotiation accepts the offered info unchanged. Subclasses may return a different
     * object.
     */
    public MediaChannelInfo mediaNegotiation(MediaChannelInfo mediaChannelInfo) {
        return mediaChannelInfo;
    }

    public void onUpdateMediaRsp(MediaChannelInfo mediaChannelInfo) {
    }

    /**
     * Stores the user and its ip, and BJCastModule reads "ip" to route input. A reconnect without
     * user info leaves the earlier values in place.
     */
    public void onReConnect(MediaChannelInfo mediaChannelInfo, UserInfo userInfo) {
        if (userInfo != null) {
            setProp("user", userInfo);
            setProp("ip", userInfo.ip);
        }
    }

    /**
     * Returns null unless a subclass overrides reqBuffer. Otherwise it stamps the buffer with ts
     * and sets len to the full requested size, ready to be filled.
     */
    public ComBuffer reqBufferAndSetLenTs(int size, long ts) {
        ComBuffer buf = reqBuffer(size);
        if (buf != null) {
            buf.setTs(ts);
            buf.setLen(size);
        }

        return buf;
    }

    /**
     * The base class has no pool, so callers must handle a null result.
     */
    public ComBuffer reqBuffer(int size) {
        return null;
    }

    public void onMediaStatistics(MediaStatistics video, MediaStatistics audio) {}

    public void setVolume(int volume) {}

    public void setMute() {}

    public void setUnmute() {}
}
