/*
 * ModuleImpItf is the implementation target that Module forwards to. Only reqMediaChannel and
 * relMediaChannel must be implemented. Every other callback has a no-op default or returns a
 * neutral value (0, or the first offered video track), so subclasses override only what they
 * handle.
 */
package com.ixtavik.cbox.module;

import java.util.Properties;

public abstract class ModuleImpItf {

    /**
     * The channel returned here is passed back by Module.reqMediaChannel, which tags a non-null
     * result with the user and its ip.
     */
    abstract public MediaChannel reqMediaChannel(MediaChannelInfo mediaInfo, UserInfo user);

    abstract public void relMediaChannel(MediaChannel mediaChannel);

    /**
     * Ctrl 操作通知
     * MediaChannel 播放资源控制2个接口：
     * 1) reqMediaChannel 播放资源申请
     * 2) relMediaChannel 播放资源释放
     * notifyCtrl 通知应用现在播放操作
     */
    public void notifyCtrl(MediaChannel channel, int ctrl) {

    }

    /**
     * 获取渲染能力
     * propJson 用于填入渲染模块的支持能力
     * */
    public void probeRenderAbility(Properties propJson) {

    }

    /**
     * 显示PinCode 码给用户
     */
    public void showPinCode(String ip, String Pincode) {

    }

    /**
     * 验证PinCode 码成功
     */
    public void verifyPinCodeSuccess(String ip) {

    }

    /**
     * 更新授权通知
     */
    public int notifyUpdateLicense(int license) {
        // The default ignores the license value and answers 0.
        return 0;
    }

    /**
     * 流媒体参数协商
     */
    public VideoTrackInfo mediaNegotiation(VideoTrackInfo[] videoTrackInfoList, UserInfo senderInfo) {
        // For tracks [a, b] this returns a; for null or an empty array it returns a fresh
        // VideoTrackInfo.
        if (videoTrackInfoList != null && videoTrackInfoList.length > 0) {
            return videoTrackInfoList[0];
        } else {
            return new VideoTrackInfo();
        }
    }

    /**
     * 设备断开通知
     */
    public void onDeviceDisConnect(String senderIP) {

    }

    /**
     * 设备连接通知
     */
    public int onDeviceConnect(UserInfo senderInfo) {
        return 0;
    }

    /**
     * 错误码通知
     */
    public void onError(int errCode) {

    }

    /**
     * 事件通知
     */
    public void onEvent(int eventCode) {

    }
}
