/*
 * Picks the AirPlay channel kind for a sender's request, registers it with CastManager and opens
 * it. On success it stores the channel with its user and posts the event for the view that shows
 * it. The request gets null when CastManager reports no free channel, with a
 * CreateChannelFailedEvent posted, or when open fails, in which case the channel is closed and
 * unregistered again. relMediaChannel undoes the setup.
 */
package com.ixtavik.bj60Box.airplay.imp;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.AirAudioEvent;
import com.ixtavik.bj60Box.event.AirSurfaceEvent;
import com.ixtavik.bj60Box.event.AirUrlEvent;
import com.ixtavik.bj60Box.event.CloseChannelEvent;
import com.ixtavik.bj60Box.event.CreateChannelFailedEvent;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.ModuleImpItf;
import com.ixtavik.cbox.module.UserInfo;
import com.ixtavik.cbox.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * AirPlay side of the app: opens the channel kind the sender casts and posts the event that
 * ViewHelper shows it by.
 */
public class AirplayModuleImp extends ModuleImpItf {
    private static final String TAG = AirplayModuleImp.class.getSimpleName();

    /**
     * 建立MediaChannel: a video track is mirroring, a URL is video by URL, an audio track alone is
     * audio, anything else is a photo.
     */
    @Override
    public MediaChannel reqMediaChannel(MediaChannelInfo channelInfo, UserInfo userInfo) {
        Log.i(TAG, "reqMediaChannel: userInfo ip:" + userInfo.ip + " name:" + userInfo.deviceName + " info:" + channelInfo);
        CastManager castManager = CastManager.getMgr();
        if (!castManager.isChannelAvailable()) {
            Log.e(TAG, "reqMediaChannel channelAvailable false");
            EventBus.getDefault().post(new CreateChannelFailedEvent(userInfo, "屏幕已满,投屏接入失败"));
            return null;
        }

        MediaChannel channel;
        // The order of the checks decides mixed requests: one with both a video track and a URL
        // becomes mirroring, and one with a URL and an audio track plays the URL.
        if (channelInfo.getVideoTrack() != null) {
            channel = new AirplayMirrorChannel(channelInfo);
        } else if (channelInfo.getUrlPath() != null) {
            channel = new AirplayUrlPlayChannel(channelInfo);
        } else if (channelInfo.getAudioTrack() != null) {
            channel = new AirplayAudioChannel(channelInfo);
        } else {
            channel = new AirplayPicViewChannel(channelInfo);
        }

        // The channel is registered before open, so a failed open has to unregister it again.
        castManager.registerChannel(channel);
        if (!channel.open()) {
            Log.e(TAG, "reqMediaChannel open failed");
            channel.close();
            castManager.unregisterChannel(channel);
            return null;
        }
        Log.i(TAG, "reqMediaChannel open success id:" + channel.getChannelId());
        // putChannel runs only after a successful open and pairs the channel with the sender's
        // user info.
        castManager.putChannel(channel, userInfo);

        if (channel instanceof AirplayMirrorChannel) {
            EventBus.getDefault().post(new AirSurfaceEvent(channel, userInfo));
        } else if (channel instanceof AirplayUrlPlayChannel) {
            EventBus.getDefault().post(new AirUrlEvent(channel, userInfo));
        } else {
            // Audio and photos share AirAudioView.
            EventBus.getDefault().post(new AirAudioEvent(channel, userInfo));
        }
        BJCastSdk.getInstance().getViewHelper().onReqChannel();
        return channel;
    }

    /**
     * 释放MediaChannel: removes it from the manager, closes it and posts CloseChannelEvent.
     */
    @Override
    public void relMediaChannel(MediaChannel channel) {
        CastManager castManager = CastManager.getMgr();
        // The manager forgets the id before close runs; CloseChannelEvent then tells the view to
        // go, and updateChannelFlag gets 2 last.
        castManager.removeChannel(channel.getChannelId());
        channel.close();
        EventBus.getDefault().post(new CloseChannelEvent(channel.getChannelId()));
        castManager.updateChannelFlag(channel.getChannelId(), 2);
    }
}
