package com.ixtavik.stubs;

import com.ixtavik.licenseutil.DeviceIdRetInfo;
import com.ixtavik.licenseutil.LicenseUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Stand-in for the native license_util library, which can't be had here: the named interface's
 * real hardware address, empty when it has none.
 */
@Implements(LicenseUtil.class)
public class ShadowLicenseUtil {

    @Implementation
    protected DeviceIdRetInfo nativeGetMacAddr(String itfname, int mode) {
        StringBuilder sb = new StringBuilder();
        try {
            NetworkInterface itf = itfname == null ? null : NetworkInterface.getByName(itfname);
            byte[] mac = itf == null ? null : itf.getHardwareAddress();
            if (mac != null) {
                for (byte b : mac) {
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return new DeviceIdRetInfo(sb.toString());
    }
}
