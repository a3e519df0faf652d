/*
 * Serves DLNA channel requests. It checks CastManager for a free channel, then builds a
 * video-player channel for play types 4 and 5 and a picture channel for type 6. It registers and
 * opens the channel and posts the event matching the play type. A full manager or any other play
 * type gets null, and no channel is made. On release the channel always leaves the manager and has
 * its flag updated, but it is closed and announced only when not already dead.
 */
package com.ixtavik.bj60Box.dlna;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.CloseChannelEvent;
import com.ixtavik.bj60Box.event.DlnaMusicChannelEvent;
import com.ixtavik.bj60Box.event.DlnaPicChannelEvent;
import com.ixtavik.bj60Box.event.DlnaVideoChannelEvent;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.ModuleImpItf;
import com.ixtavik.cbox.module.UserInfo;
import com.ixtavik.cbox.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens the DLNA renderer's channels by play type (4 video, 5 music, 6 picture), registers them
 * with CastManager and announces them to the display; releases them again.
 */
public class DlnaModuleImp extends ModuleImpItf {
    private static final String TAG = DlnaModuleImp.class.getSimpleName();

    @Override
    public MediaChannel reqMediaChannel(MediaChannelInfo channelInfo, UserInfo userInfo) {
        CastManager castManager = CastManager.getMgr();
        if (!castManager.isChannelAvailable()) {
            Log.e(TAG, "reqMediaChannel: no free screen for ", channelInfo);
            return null;
        }
        int playType = channelInfo.getChannelPlayType();
        MediaChannel channel;
        // Video and music share DlnaVideoChannel; only the event posted below tells them apart.
        if (playType == 4 || playType == 5) {
            channel = new DlnaVideoChannel(channelInfo, castManager.getContext());
        } else if (playType == 6) {
            channel = new DlnaPicChannel(channelInfo, castManager.getContext());
        } else {
            Log.e(TAG, "reqMediaChannel: unknown play type ", playType);
            return null;
        }
        castManager.registerChannel(channel);
        channel.open();
        Log.i(TAG, "reqMediaChannel id:", channel.getChannelId(), " ", channelInfo);
        // The else branch is play type 6, the only other type that gets past the check above.
        if (playType == 4) {
            EventBus.getDefault().post(new DlnaVideoChannelEvent(channel, userInfo));
        } else if (playType == 5) {
            EventBus.getDefault().post(new DlnaMusicChannelEvent(channel, userInfo));
        } else {
            EventBus.getDefault().post(new DlnaPicChannelEvent(channel, userInfo));
        }
        return channel;
    }

    /**
     * A channel that is still open is closed as released (MC_STOP) and CloseChannelEvent is
     * posted; one that was kicked out has been closed and announced already.
     */
    @Override
    public void relMediaChannel(MediaChannel channel) {
        CastManager castManager = CastManager.getMgr();
        castManager.removeChannel(channel.getChannelId());
        // MC_DEAD means close already ran. Setting MC_STOP first lets DlnaPicChannel.close tell a
        // release from a kick-out and skip notifying the controller.
        if (channel.getState() != MediaChannel.MCState.MC_DEAD) {
            channel.setState(MediaChannel.MCState.MC_STOP);
            channel.close();
            EventBus.getDefault().post(new CloseChannelEvent(channel.getChannelId()));
        }
        // Runs for dead channels too, after any close event.
        castManager.updateChannelFlag(channel.getChannelId(), 2);
    }
}
