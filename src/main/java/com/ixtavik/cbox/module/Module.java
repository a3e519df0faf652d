/*
 * Module forwards casting-session callbacks to a ModuleImpItf set through setImp. These cover
 * media channel request and release, playback control, render capability probing, PIN code display
 * and verification, license updates, video negotiation, device connect and disconnect, errors and
 * events. Each forwarding method first checks that an implementation is set. When none is, void
 * calls do nothing and value-returning calls fall back to 0, a null channel or the first offered
 * video track. Subclasses supply the module type number and name, and setImp must run before
 * forwarded calls have any effect.
 */
package com.ixtavik.cbox.module;

import java.util.Properties;

/**
 * 编程需要使用继承该类
 * */
public abstract class Module {
    /**
     * Null until setImp is called; while null, every forwarding method takes its fallback path.
     */
    private ModuleImpItf imp = null;

    public void setImp(ModuleImpItf imp) {
        this.imp = imp;
    }

    public MediaChannel reqMediaChannel(MediaChannelInfo mediaInfo) {
        UserInfo user = new UserInfo();
        return reqMediaChannel(mediaInfo, user);
    }

    /**
     * 打开Mediachannel
     */
    public MediaChannel reqMediaChannel(MediaChannelInfo mediaInfo, UserInfo user) {
        // Stays null when no implementation is set or when the implementation itself returns null.
        MediaChannel channel = null;
        if (imp != null) {
            channel = imp.reqMediaChannel(mediaInfo, user);
            // The sender object and its ip string are stored on the channel as properties "user"
            // and "ip" only when both channel and user are non-null.
            if (channel != null && user != null) {
                channel.setProp("user", user);
                channel.setProp("ip", user.ip);
            }
        }
        return channel;
    }

    /**
     * MediaChannel 关闭
     */
    public void relMediaChannel(MediaChannel mediaChannel) {
        if (imp != null)
            imp.relMediaChannel(mediaChannel);
        // onRelMediaChannel runs after the implementation's release, and also when no
        // implementation is set, so overriding subclasses get the notification in both cases.
        onRelMediaChannel(mediaChannel);
    }

    /**
     * MediaChannel 关闭事件通知
     * 可以重载这个方法用于释放相关的用户资源
     */
    protected void onRelMediaChannel(MediaChannel mediaChannel) {
    }

    /**
     * Ctrl 操作通知
     * MediaChannel 播放资源控制2个接口：
     * 1) reqMediaChannel 播放资源申请
     * 2) relMediaChannel 播放资源释放
     * notifyCtrl 通知应用现在播放操作
     */
    public void notifyCtrl(MediaChannel channel, int ctrl) {
        if (imp != null)
            imp.notifyCtrl(channel, ctrl);
    }

    /**
     * 获取渲染能力
     * propJson 用于填入渲染模块的支持能力
     * */
    public void probeRenderAbility(Properties propJson) {
        if (imp != null)
            imp.probeRenderAbility(propJson);
    }

    /**
     * 显示PinCode 码给用户
     */
    public void showPinCode(String ip, String Pincode) {
        if (imp != null)
            imp.showPinCode(ip, Pincode);
    }

    /**
     * 验证PinCode 码成功
     */
    public void verifyPinCodeSuccess(String ip) {
        if (imp != null)
            imp.verifyPinCodeSuccess(ip);
    }

    /**
     * 更新授权通知
     */
    public int notifyUpdateLicense(int license) {
        int ret;
        if (imp != null)
            ret = imp.notifyUpdateLicense(license);
        else {
            // With no implementation the result is 0, the same value ModuleImpItf returns by
            // default.
            ret = 0;
        }
        return ret;
    }

    /**
     * 流媒体参数协商
     */
    public VideoTrackInfo mediaNegotiation(VideoTrackInfo[] videoTrackInfoList, UserInfo senderInfo) {
        VideoTrackInfo bestVt;
        if (imp != null)
            bestVt = imp.mediaNegotiation(videoTrackInfoList, senderInfo);
        else if (videoTrackInfoList != null && videoTrackInfoList.length > 0) {
            bestVt = videoTrackInfoList[0];
        } else {
            bestVt = new VideoTrackInfo();
        }
        return bestVt;
    }

    /**
     * 设备断开通知
     */
    public void onDeviceDisConnect(String senderIP) {
        if (imp != null)
            imp.onDeviceDisConnect(senderIP);
    }

    /**
     * 设备连接通知
     */
    public int onDeviceConnect(UserInfo senderInfo) {
        int ret;
        if (imp != null)
            ret = imp.onDeviceConnect(senderInfo);
        else {
            // Without an implementation a connect is answered with 0, matching the ModuleImpItf
            // default.
            ret = 0;
        }
        return ret;
    }

    /**
     * 错误码通知
     */
    public void onError(int errCode) {
        if (imp != null)
            imp.onError(errCode);
    }

    /**
     * 事件通知
     */
    public void onEvent(int eventCode) {
        if (imp != null)
            imp.onEvent(eventCode);
    }

    /**
     * Subclasses report their own type number and display name here.
     */
    abstract public int getModuleType();

    abstract public String getModuleTypeName();
}
