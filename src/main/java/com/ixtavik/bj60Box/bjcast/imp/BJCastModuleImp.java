/*
 * Implements the cast module callbacks that open, release and size MediaChannels for incoming
 * senders. reqMediaChannel checks CastManager for a free slot, builds a GLScreenRenderChannel,
 * registers and opens it, sets its audio codec data, records it with putChannel and posts a
 * BJCastSurfaceEvent for display. relMediaChannel undoes this through removeChannel, close and a
 * CloseChannelEvent, while mediaNegotiation picks the sender's video track and clamps its
 * resolution. The CastManager singleton is the state these methods share.
 */
package com.ixtavik.bj60Box.bjcast.imp;

import android.os.Build;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.BJCastSurfaceEvent;
import com.ixtavik.bj60Box.event.CloseChannelEvent;
import com.ixtavik.bj60Box.event.CreateChannelFailedEvent;
import com.ixtavik.bj60Box.util.MediaNegotiationStrategy;
import com.ixtavik.bj60Box.util.Resolution;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.ModuleImpItf;
import com.ixtavik.cbox.module.UserInfo;
import com.ixtavik.cbox.module.Util;
import com.ixtavik.cbox.module.VideoTrackInfo;
import com.ixtavik.cbox.util.Log;

import org.greenrobot.eventbus.EventBus;

public class BJCastModuleImp extends ModuleImpItf {
    private static final String TAG = BJCastModuleImp.class.getSimpleName();


    /**
     * 判断当前是否可以建立链接。
     * @return 是否可以建立投屏链接。
     */
    boolean channelAvailable() {
        CastManager castManager = CastManager.getMgr();
        return castManager.isChannelAvailable();
    }

    /**
     * 注册并打开MediaChannel，打开失败时关闭并注销。
     * @param channel 要打开的通道
     * @return 是否打开成功
     */
    protected boolean openAndStartChannel(MediaChannel channel){
        boolean ret = false;
        CastManager castManager = CastManager.getMgr();
        // Registration happens before open; on failure the channel is both closed and
        // unregistered, so CastManager keeps no entry for it and reqMediaChannel returns null.
        castManager.registerChannel(channel);
        if (channel.open()) {
            Log.i(TAG, " reqMediaChannel open success id:"+channel.getChannelId());
            ret = true;
        } else {
            channel.close();
            castManager.unregisterChannel(channel);
            Log.i(TAG, " reqMediaChannel open failed");
        }

        return ret;
    }

    /**
     * 建立MediaChannel
     *
     * 1.用channelInfo创建属于自己的MediaChannel
     * 2.open and start MediaChannel
     * @param channelInfo 视音频通道信息
     * @param userInfo 发送端的用户信息
     * @return the instance of MediaChannel implementation.
     */
    @Override
    public MediaChannel reqMediaChannel(MediaChannelInfo channelInfo, UserInfo userInfo) {
        MediaChannel ret = null;

        Log.i(TAG, "reqMediaChannel: userInfo ip:"+userInfo.ip+" name:"+userInfo.deviceName+" model:"+userInfo.model);
        // 1.判断当前是否有富余的通道给客户使用。
        if (!channelAvailable()) {
            // 2-1.没有可用通道，通知投屏接入失败
            Log.e(TAG, "reqMediaChannel channelAvailable false");
            // With no free slot, a CreateChannelFailedEvent carrying the user info and message is
            // posted, no channel is created and null is returned.
            CreateChannelFailedEvent createChannel = new CreateChannelFailedEvent(userInfo,"屏幕已满,投屏接入失败");
            EventBus.getDefault().post(createChannel);
        } else {
            // 2-(1-2).成功
            Log.i(TAG, "reqMediaChannel userInfo:"+userInfo.toString());
            // The casts to GLScreenRenderChannel below rely on ret having been created here.
            ret = new GLScreenRenderChannel(channelInfo);
            
            if(!openAndStartChannel(ret)) {
                // 2-2-1.如果建立失败，则通知客户链接投屏失败
                Log.e(TAG, "reqMediaChannel failed,because openAndStartChannel failed.");
                ret = null;
            } else {
                //// 2-2-(1-2)-2如果建立成功，则将其加载到自己的投屏容器中，并显示出来。
                if (userInfo.getDeviceName().equals("wcb06_agent")) {
                    ((GLScreenRenderChannel) ret).setIsWCBDP(true);
                }

                // Codec specific data is set under "csd-0": deviceType 4 gets a fixed four-byte
                // array and every other type a fixed two-byte array.
                if(4 == userInfo.deviceType)
                {
                    byte[] csd_airplay = {(byte) (0xf8), (byte) (0xe8), (byte) (0x50), (byte) (0x00)};
                    ((GLScreenRenderChannel) ret).setAudioTrackCodecInfo(csd_airplay,"csd-0");
                }
                else {
                    byte[] csd = new byte[2];
                    csd[0] = (byte) 0xb9;
                    csd[1] = (byte) 0x91;
                    ((GLScreenRenderChannel) ret).setAudioTrackCodecInfo(csd, "csd-0");
                }

                // Each branch calls putChannel before posting BJCastSurfaceEvent with the same
                // channel and user info, so the channel is already recorded when subscribers
                // receive the event.
                if(Util.getApiLevel() < Build.VERSION_CODES.KITKAT){
                    CastManager.getMgr().putChannel(ret,userInfo);
                    EventBus.getDefault().post(new BJCastSurfaceEvent((GLScreenRenderChannel)ret,userInfo));
                } else {
                    CastManager.getMgr().putChannel(ret, userInfo);

                    if(4 == userInfo.deviceType || 3 == userInfo.deviceType)
                    {
                        EventBus.getDefault().post(new BJCastSurfaceEvent((GLScreenRenderChannel)ret,userInfo));
                    }
                    else {
                        EventBus.getDefault().post(new BJCastSurfaceEvent((GLScreenRenderChannel) ret, userInfo));
                    }
                }

                // Notifies the SDK's view helper only after the channel has opened and been set
                // up.
                BJCastSdk.getInstance().getViewHelper().onReqChannel();
            }
        }
        return ret;
    }

    /**
     * 释放MediaChannel
     *
     * 从管理器移除通道，关闭通道并发布CloseChannelEvent事件。
     * @param channel specific the MediaChannel which will be released.
     */
    @Override
    public void relMediaChannel(MediaChannel channel) {
        CastManager castManager = CastManager.getMgr();
        // The channel leaves the manager before it is closed; getChannelId is still called after
        // close for the event and for updateChannelFlag with 2.
        castManager.removeChannel(channel.getChannelId());
        channel.close();
        CloseChannelEvent ce = new CloseChannelEvent(channel.getChannelId());
        EventBus.getDefault().post(ce);

        CastManager.getMgr().updateChannelFlag(channel.getChannelId(),2);
    }

    /**
     * 按照视频编码信息进行协商。
     *
     * 1.选出匹配的VideoTrackInfo
     * 2.将其分辨率限制在最大分辨率以内
     * 3.return the VideoTrackInfo for paired.
     * @param supportVideoCodecs 发送端支持的视频编码
     * @return 协商后的VideoTrackInfo
     */
    @Override
    public VideoTrackInfo mediaNegotiation(VideoTrackInfo[] supportVideoCodecs, UserInfo userInfo) {
        VideoTrackInfo ret;
        // A null or empty codec list yields a default-constructed VideoTrackInfo with no selection
        // or clamping.
        if (null == supportVideoCodecs) {
            ret = new VideoTrackInfo();
        } else {
            if (supportVideoCodecs.length == 0){
                ret = new VideoTrackInfo();
            } else {
                VideoTrackInfo srcVideoTrackInfo = MediaNegotiationStrategy.getInstance().getVideoTrackInfoCodecType(supportVideoCodecs);
                VideoTrackInfo cloneIfno = null;
                try {
                    // Cloning keeps setWidth and setHeight below from changing the instance
                    // returned by the strategy; if clone throws, the source object itself is
                    // modified.
                    cloneIfno = (VideoTrackInfo) srcVideoTrackInfo.clone();
                } catch (CloneNotSupportedException e) {
                    Log.e(TAG, "mediaNegotiation: CloneNotSupportedException:"+e.getLocalizedMessage());
                    cloneIfno = srcVideoTrackInfo;
                }
                Log.i(TAG, "mediaNegotiation: "+srcVideoTrackInfo.toString());
                Log.i(TAG, "mediaNegotiation: cloneIfno:"+cloneIfno.toString());
                Resolution srcRes = new Resolution(cloneIfno.getWidth(),cloneIfno.getHeight());
                // The limit comes from the strategy's getResolution(1), and maxLimitResolution
                // returns the size written into the copy.
                Resolution maxRes = MediaNegotiationStrategy.getInstance().getResolution(1);
                Resolution dstres = MediaNegotiationStrategy.getInstance().maxLimitResolution(srcRes,maxRes);
                cloneIfno.setWidth(dstres.getWidth());
                cloneIfno.setHeight(dstres.getHeight());
                Log.i(TAG, "mediaNegotiation: ","srcRes:",srcRes.toString(),"dstRes:",dstres.toString(),"maxRes:",maxRes);
                ret = cloneIfno;
            }
        }
        return ret;
    }
}
