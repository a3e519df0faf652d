package com.ixtavik.cbox.module;

/**
 * UserInfo 代表一个投屏发送端的用户信息
 * 包含设备类型，设备的IP地址，设备名称，设备的model等信息
 */
public class UserInfo {
    /**
     * Type codes stored in deviceType; the values are not contiguous, and only some of them have a
     * label in toString.
     */
    public final static int CALL_DEVICE_UNKNOW = 100;
    public final static int CALL_DEVICE_USB = 99;
    public final static int CALL_DEVICE_AIRPLAY = 1;
    public final static int CALL_DEVICE_MIRACAST = 0;
    public final static int CALL_DEVICE_CHROMECAST = 8;
    public final static int CALL_DEVICE_IOS_APP = 4;
    public final static int CALL_DEVICE_ANDROID_APP = 3;
    public final static int CALL_DEVICE_BJCAST_WCB = 12;
    public final static int CALL_DEVICE_REMOTE_STREAM = 11;
    public final static int CALL_DEVICE_WINDOWS_APP = 5;
    public final static int CALL_DEVICE_MAC_APP = 6;
    public final static int CALL_DEVICE_BJCAST_LINUX_APP = 13;

    /**
     * -1 means no group role was given; only the constructor taking groupRoleId or setGroupRoleId
     * sets any other value.
     */
    public int groupRoleId;

    public String deviceName;
    public int deviceType;
    public String ip;
    public String model;
    public String macAddr;
    public String userData;

    public String osName;
    public String osVersion;

    /**
     * Returns the same value as getDeviceName.
     */
    public String deviceNameString(){
        return deviceName;
    }

    @Override
    public String toString() {
        String ret;
        // For example, type 1 with name "Pad" gives "Airplay : Pad". USB, Android app, remote
        // stream, BJCAST WCB and unknown types have no case and fall through to "Unknown : " plus
        // the name.
        switch (deviceType) {
            case CALL_DEVICE_AIRPLAY:
                ret = "Airplay : " + deviceName;
                break;
            case CALL_DEVICE_MIRACAST:
                ret = "Miracast : " + deviceName;
                break;
            case CALL_DEVICE_CHROMECAST:
                ret = "ChromeCast : " + deviceName;
                break;
            case CALL_DEVICE_IOS_APP:
                ret = "IOSApp : " + deviceName;
                break;
            case CALL_DEVICE_MAC_APP:
                ret = "MacApp : " + deviceName;
                break;
            case CALL_DEVICE_WINDOWS_APP:
                ret = "Window : " + deviceName;
                break;

            case CALL_DEVICE_BJCAST_LINUX_APP:
                ret = "LinuxApp : " + deviceName;
                break;

            default:
                ret = "Unknown : " + deviceName;
                break;
        }
        return ret;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public UserInfo(int deviceType, String deviceName) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.ip = "0.0.0.0";
        model = "";
        macAddr = "";
        userData = "";
        this.groupRoleId = -1;
        this.osName = "";
        this.osVersion = "";
    }

    public UserInfo(int deviceType, String deviceName, String ip) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.ip = ip;
        model = "";
        macAddr = "";
        userData = "";
        this.groupRoleId = -1;
        this.osName = "";
        this.osVersion = "";
    }

    /**
     * The only constructor that sets groupRoleId to something other than -1.
     */
    public UserInfo(int deviceType, String deviceName, String ip, int groupRoleId) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.ip = ip;
        model = "";
        macAddr = "";
        userData = "";
        this.groupRoleId = groupRoleId;
        this.osName = "";
        this.osVersion = "";
    }

    public UserInfo(int deviceType, String deviceName, String ip, String model) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.ip = ip;
        this.model = model;
        macAddr = "";
        userData = "";
        this.groupRoleId = -1;
        this.osName = "";
        this.osVersion = "";
    }

    public UserInfo(int deviceType, String deviceName, String ip, String model, String mac) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.ip = ip;
        this.model = model;
        macAddr = mac;
        userData = "";
        this.groupRoleId = -1;
        this.osName = "";
        this.osVersion = "";
    }

    /**
     * The only constructor that fills osName and osVersion; it matches the six-argument form plus
     * the two trailing OS strings.
     */
    public UserInfo(int deviceType, String deviceName, String ip, String model, String mac, String userdata, String osname, String osversion) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.ip = ip;
        this.model = model;
        macAddr = mac;
        userData = userdata;
        this.groupRoleId = -1;
        this.osName = osname;
        this.osVersion = osversion;
    }

    public UserInfo(int deviceType, String deviceName, String ip, String model, String mac, String userdata) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.ip = ip;
        this.model = model;
        macAddr = mac;
        userData = userdata;
        this.groupRoleId = -1;
        this.osName = "";
        this.osVersion = "";
    }

    /**
     * The unknown sender used by Module.reqMediaChannel when no user is supplied.
     */
    public UserInfo() {
        this.deviceType = CALL_DEVICE_UNKNOW;
        this.deviceName = "UNKNOW";
        this.ip = "0.0.0.0";
        this.model = "";
        macAddr = "";
        userData = "";
        this.groupRoleId = -1;
        this.osName = "";
        this.osVersion = "";
    }

    public int getGroupRoleId() {
        return groupRoleId;
    }

    public void setGroupRoleId(int groupRoleId) {
        this.groupRoleId = groupRoleId;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
