package com.ixtavik.licenseutil;

/**
 * The device id that LicenseUtil read, e.g. an interface's hardware address; its value is empty
 * when there is none.
 */
public class DeviceIdRetInfo {
    private DeviceId id;

    public DeviceIdRetInfo(String value) {
        this.id = new DeviceId(value);
    }

    public DeviceId getId() {
        return id;
    }

    public static class DeviceId {
        private String value;

        public DeviceId(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
