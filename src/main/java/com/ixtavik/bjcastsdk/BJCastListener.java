/*
 * Callback contract that BJCastSdk uses to pass SDK events to the host app. BJCastSdk invokes each
 * method from an EventBus subscriber running on the main thread.
 */
package com.ixtavik.bjcastsdk;

/**
 * 回调接口实现
 *
 */

public interface BJCastListener {

    void onCreateChannelFailed(String reason);

    void onWifiConnectError();

    void onRefreshPin();

    void onEthernetChange();

    void onRefreshDeviceCode();

    void onRename();

    void onWallPagerChange(String url);

    void onWebSocketDisCon();

    void onWebSocketOnCon();

    void onReStart();

    void onActiveState(String expireDate, int activeState, int remainDate);
    
    void onChangeNetworkMode();
}
