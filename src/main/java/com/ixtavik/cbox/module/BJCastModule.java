/*
 * Drives the native cast receiver. initModule maps the log_level property onto Log.level, creates
 * the MotionEventDispatcher and passes the Properties to native init. Reverse-control input is
 * routed per sender: touch and generic motion events are keyed by the channel's "ip" property and
 * forwarded to the dispatcher, which is also told when that channel is released. Media updates,
 * I-frame requests, pause, resume, license and PIN changes go straight to native methods.
 * initModule must run before any input routing or release, because the dispatcher is only created
 * there.
 */
package com.ixtavik.cbox.module;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.view.MotionEvent;

import com.ixtavik.cbox.module.reverse.MotionEventDispatcher;
import com.ixtavik.cbox.util.Log;

import java.nio.ByteBuffer;
import java.util.Properties;

public class BJCastModule extends Module {

    public static final String TAG = "BJCastModule";

    /**
     * Keys for the Properties passed to initModule. The map is forwarded unchanged to native init.
     */
    public static final String PARA_NAME_DEVICE_NAME = "device_name";
    public static final String PARA_NAME_SERVICE_PORT = "service_port";
    public static final String PARA_NAME_BUFFER_MS = "buffer_size";
    public static final String PARA_NAME_HEARTBEAT_INTERVAL_SEC = "heartbeat_interval";
    public static final String PARA_NAME_HEARTBEAT_LOSTTIMES_LIMIT = "heartbeat_attemps";
    public static final String PARA_NAME_LICENSE_KEY = "license_key";
    public static final String PARA_NAME_ENABLE_DISCOVERABLE = "enable_discoverable";
    public static final String PARA_NAME_DEVICE_ID = "device_id";

    /**
     * Candidate values for the buffer_size key.
     */
    public static final int VALUR_NAME_BUFFER_DEFAULT_BUFFER = 0;
    public static final int VALUR_NAME_BUFFER_MS_500MS = 1;
    public static final int VALUR_NAME_BUFFER_MS_1S = 2;

    private NsdManager.RegistrationListener mRegistrationListener;
    private MotionEventDispatcher motionEventDispatcher;
    private Context context = null;

    public BJCastModule() {
        super();
    }

    private static final String BJCASTV2_SERVICE_TYPE = "_bjcast2._tcp.";

    /**
     * Log mapping: a missing log_level counts as "1". "0" to "2" all select level 4, "3" selects
     * 3, "4" selects 2, "5" selects 1, and any other string selects 0. The context is kept for
     * getContext and also given to the dispatcher.
     */
    public int initModule(Context context, Properties paras) {
        motionEventDispatcher = new MotionEventDispatcher(context);
        String strlogLevel = paras.getProperty("log_level", "1");
        this.context = context;

        switch (strlogLevel) {
            case "0":
                Log.level(4);
                break;

            case "1":
                Log.level(4);
                break;

            case "2":
                Log.level(4);
                break;

            case "3":
                Log.level(3);
                break;

            case "4":
                Log.level(2);
                break;

            case "5":
                Log.level(1);
                break;

            default:
                Log.level(0);
                break;
        }
        return init(paras);
    }

    public void mediaReNegotiation(MediaChannel channel) {
        nativeMediaReNegotiation(channel);
    }

    public Context getContext() {
        return context;
    }

    private native int init(Properties paras);

    private native void nativeMediaReNegotiation(MediaChannel channel);

    /**
     * Returns true without dispatching when the channel has no "ip" property, for example before
     * onReConnect has stored one. Otherwise it returns the dispatcher's result.
     */
    public boolean onTouchListener(MediaChannel channel, MotionEvent event, int mxres, int myres) {
        String ip = (String) channel.getProp("ip");
        if (ip == null)
            return true;
        else
            return motionEventDispatcher.onTouchListener(ip, event, mxres, myres);
    }

    /**
     * Same ip lookup and fallback as onTouchListener, applied to generic motion events.
     */
    public boolean onGenericMotionEvent(MediaChannel channel, MotionEvent event, int mxres, int myres) {
        String ip = (String) channel.getProp("ip");
        if (ip == null)
            return true;
        else
            return motionEventDispatcher.onGenericMotionEvent(ip, event, mxres, myres);
    }

    public native void fini();

    public native void kickOut(MediaChannel channel);

    @Override
    public int getModuleType() {
        return 0;
    }

    @Override
    public String getModuleTypeName() {
        return TAG;
    }

    /**
     * Clears the dispatcher's state for the released channel's sender. Channels without an ip are
     * ignored.
     */
    @Override
    protected void onRelMediaChannel(MediaChannel channel) {
        String ip = (String) channel.getProp("ip");
        if (ip != null) {
            motionEventDispatcher.onAgentExit(ip);
        }
    }

    public native void reqIFrame(MediaChannel channel);

    public native void pause(MediaChannel channel);

    public native void resume(MediaChannel channel);

    /**
     * Sends a video-only update: a new MediaChannelInfo with play type 1 that carries only the
     * given track, so its audio track is null.
     */
    public void updateVideoCapability(MediaChannel channel, VideoTrackInfo videoTrack) {
        MediaChannelInfo mediaChannelInfo = new MediaChannelInfo(1);
        mediaChannelInfo.setVideoTrack(videoTrack);
        updateMediaInfo(channel, mediaChannelInfo);
    }

    public void updateMedia(MediaChannel channel, MediaChannelInfo info) {
        updateMediaInfo(channel, info);
    }

    private native void updateMediaInfo(MediaChannel channel, MediaChannelInfo info);
    public native boolean updateProp(String key, String value);

    public native void setRenderBuffer(MediaChannel channel, ByteBuffer buffer, int res);

    public native void setPin(String pin);

    public native int updateLicenseKey(String str);

    public native void notifyCtrlStatus(MediaChannel channel, int type);

    public static native int getFeature();

}
