package com.ixtavik.bj60Box.websocket;

/**
 * State shared with the cast server: the token from login, the registration period from the
 * configuration, and the device code and activation state from the last registration.
 */
public class GlobalData {
    /**
     * Used when no server address is stored under cast_server_key, in the host:port form that
     * SocketServ puts after https:// and wss://.
     */
    public static final String Server_Default = "127.0.0.1:443";
    public static final String Default_Device_Name = "BJCast-";

    private static GlobalData instance;

    private final LoginModel loginModel = new LoginModel();
    private final RegisterModel registerModel = new RegisterModel();
    private final NotifyModel notifyModel = new NotifyModel();
    private final UnRegisterModel unRegisterModel = new UnRegisterModel();
    private volatile String token;
    private volatile int deviceRegPeriod;

    public static synchronized GlobalData getDefault() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    public LoginModel getLoginModel() {
        return loginModel;
    }

    public RegisterModel getRegisterModel() {
        return registerModel;
    }

    public NotifyModel getNotifyModel() {
        return notifyModel;
    }

    public UnRegisterModel getUnRegisterModel() {
        return unRegisterModel;
    }

    public String getToken() {
        return token;
    }

    /**
     * Takes the token that the model's last answer carried.
     */
    public void setToken(SocketModel model) {
        token = model.getToken();
    }

    public int getDeviceRegPeriod() {
        return deviceRegPeriod;
    }

    public void setDeviceRegPeriod(int deviceRegPeriod) {
        this.deviceRegPeriod = deviceRegPeriod;
    }

    public String getDeviceCode() {
        return registerModel.getDeviceCode();
    }

    /**
     * 0 until the first registration answers; ViewHelper refuses channels while it is -1 or -2.
     */
    public int getActiveState() {
        return registerModel.getActiveState();
    }

    public String getExpiredDate() {
        return registerModel.getExpiredDate();
    }

    public int getRemainDate() {
        return registerModel.getRemainDate();
    }
}
