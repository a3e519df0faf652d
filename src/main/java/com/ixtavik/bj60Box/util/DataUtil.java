/*
 * Gathers device identity, network and hardware facts as strings. The device id hashes the wlan0
 * MAC address together with the Android ID using MD5 and caches the result in a static field.
 * setContext must run before the first getDeviceId call, or the Android ID is left out of the id
 * for good. Memory and storage sizes are rounded up to whole gigabytes, and most failures end in
 * an empty string or null rather than an exception.
 */
package com.ixtavik.bj60Box.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.licenseutil.DeviceIdRetInfo;
import com.ixtavik.licenseutil.LicenseUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import net.vidageek.mirror.dsl.Mirror;

/**
 * Data processing tool
 *
 */
public class DataUtil {

    private static final String TAG = DataUtil.class.getSimpleName();
    /**
     * Set by the first getDeviceId call and returned unchanged after that, even if the context is
     * set later.
     */
    private static String deviceId;
    /**
     * Static context, read only by getDeviceId; a null value just leaves the Android ID out.
     */
    private static Context context;

    public static void setContext(Context context) {
        DataUtil.context = context;
    }

    /**
     * MD5 digest (128-bit) as a 32-character hex string
     */
    public static String toMD5(String arg) throws NoSuchAlgorithmException {

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] s = md5.digest(arg.getBytes());
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length; i++) {
            // Masking turns a signed byte into 0..255, so byte -1 prints as "ff" rather than a
            // negative hex string; 16 digest bytes give 32 lowercase characters.
            int value = s[i] & 0xff;

            String str = Integer.toHexString(value);
            if (str.length() < 2) {

                result.append(0);// if only one digit, fill 0
            }
            result.append(str);
        }
        return result.toString();

    }

    /**
     * Format the time stamp
     */
    public static String getTimeFormat(String format, long milliseconds) {
        return getTimeFormat(format, new Date(milliseconds));
    }

    public static String getTimeFormat(String format, Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // The default zone is only logged; the next line fixes the output to GMT+0, so the same
        // instant gives the same text on every device.
        DLog.d("DataUtil", "Time Zone: " + TimeZone.getDefault().getDisplayName());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return simpleDateFormat.format(date);
    }

    public static String getDeviceId() {

        if (TextUtils.isEmpty(deviceId)) {
            StringBuffer sb = new StringBuffer();
            // MAC address
            String addressMac = getAddressMac("wlan0");
            if (!TextUtils.isEmpty(addressMac)) {
                sb.append(addressMac);
                DLog.d( TAG, "wlan0: " + addressMac);
            }
            if (null != context) {
                String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                if (!TextUtils.isEmpty(android_id)) {
                    sb.append(android_id);
                    DLog.d(TAG, "android id: " + android_id);
                }
            }
            // MD5 digest as a 32-character hex string
            try {
                // MD5 of the MAC followed by the Android ID, each part skipped when empty, giving
                // 32 lowercase hex characters.
                deviceId = toMD5(sb.toString());
            } catch (NoSuchAlgorithmException e) {
                // The fallback is the raw wlan0 MAC without colons, e.g. "0A:1B:2C:3D:4E:5F"
                // becomes "0A1B2C3D4E5F", or empty when wlan0 has no address.
                deviceId = getAddressMac("wlan0").replace(":", "").toUpperCase().replace("\n", "");
            }
        }
        return deviceId;

    }

    public static String getMacAdds() {
        // mac address
        StringBuilder sb = new StringBuilder("");
        try {

            // The interface name is the assets value under "conf.license.interface", and
            // LicenseUtil looks up that interface's MAC; any exception while fetching or
            // unwrapping it falls through to the empty string.
            DeviceIdRetInfo deviceIdRetInfo = LicenseUtil.getInstance().getMacAddr(UtilTool.getAssetsValue(BJCastSdk.getInstance().getContext(), "conf.license.interface"));
            return deviceIdRetInfo.getId().getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    public static String getDeviceSerialNumber() {

        // serial number
        StringBuilder sb = new StringBuilder("");
        String mSerialNumber = "";
        try {
            if ("2000".equals("20002")) {
                mSerialNumber = PropertiesUtil.get("ro.di.stb_sn");
            } else {
                // The serial is the getMacAdds result with its colons removed, or empty when that
                // lookup failed.
                mSerialNumber = getMacAdds().replace(":", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSerialNumber;
    }

    /**
     * @param name Interface name
     */
    public static String getAddressMac(String name) {
        try {
            // Get the network interface by name
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            // Get the hardware address of the network interface (MAC address is the hardware address)
            if (null == networkInterface) {
                return "";
            }
            byte[] macbyte = networkInterface.getHardwareAddress();

            if (null == macbyte) {
                return "";
            }

            StringBuilder macSb = new StringBuilder();
            for (int i = 0; i < macbyte.length; i++) {
                // %02X on a byte prints its unsigned value as two uppercase digits, so -1 gives
                // "FF" and 10 gives "0A"; six bytes joined by colons make 17 characters.
                macSb.append(String.format("%02X", macbyte[i]));
                if (i != macbyte.length - 1) {
                    macSb.append(":");
                }
            }

            return macSb.toString();

        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Only wlan0 is read, so a normal result holds one element: its IPv4 address, or an empty
     * string when there is none. It returns null only when the wlan0 lookup throws
     * SocketException.
     */
    public static String[] getIps() {


        StringBuffer sb = new StringBuffer();
        try {
            // Get wlan0 addr
            NetworkInterface networkInterface2 = NetworkInterface.getByName("wlan0");
            String ip2 = getIP4NetworkInterface(networkInterface2);
            if (!TextUtils.isEmpty(ip2)) {
                sb.append(ip2);
            }

        } catch (SocketException e) {
            e.printStackTrace();
            return null;
        }


        return sb.toString().split(",");

    }

    public static String getIP4NetworkInterface(NetworkInterface networkInterface) {
        String ip = "";
        if (null == networkInterface) {
            return ip;
        }
        Enumeration<InetAddress> inetAddresses = networkInterface
                .getInetAddresses();

        // Every address is visited, and the last IPv4 one wins; IPv6 entries are skipped.
        while (inetAddresses.hasMoreElements()) {
            InetAddress inetAddress = inetAddresses.nextElement();
            if (inetAddress instanceof Inet4Address) {
                Inet4Address i4 = (Inet4Address) inetAddress;

                ip = i4.toString();
                ip = ip.replace("/", "");
            }
        }
        return ip;
    }

    @SuppressLint("AvoidHideApiReflection")
	public static String getBtAddressViaReflection()  {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Reads the hidden mService field of the default adapter through the Mirror reflection
            // library, then calls its getAddress method. It returns null when the field is null,
            // when the result is not a String, or when any reflection step throws.
            final Object bluetoothManagerService = new Mirror()
                    .on(bluetoothAdapter)
                    .get()
                    .field("mService");
            if (bluetoothManagerService == null) {
                DLog.w(TAG, "couldn't find bluetoothManagerService");
                return null;
            }
            final Object address = new Mirror()
                    .on(bluetoothManagerService)
                    .invoke()
                    .method("getAddress")
                    .withoutArgs();
            if (address != null && address instanceof String) {
                DLog.w(TAG, "using reflection to get the BT MAC address: " + address);
                return (String) address;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static String getDeviceModel() {
        return Build.MODEL;
    }


    public static String getDeviceFactory() {
        return Build.MANUFACTURER;
    }


    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }


    public static String getDeviceCPU() {
        return Build.CPU_ABI;
    }


    public static String getTotalRam() {
        String path = "/proc/meminfo";
        String firstLine = null;
        int totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            // The first meminfo line looks like "MemTotal: 3900000 kB", so element 1 after a
            // whitespace split is the size in kB; any failure leaves firstLine null, and the
            // method reports "0GB".
            firstLine = br.readLine().split("\\s+")[1];
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (firstLine != null) {
            // kB divided by 1048576 gives GB rounded up: 3900000 / 1048576 = 3.72, so the result
            // is "4GB".
            totalRam = (int) Math.ceil((Float.valueOf(Float.valueOf(firstLine) / (1024 * 1024)).doubleValue()));
        }

        return totalRam + "GB";
    }


    public static String getTotalRam(Context context) {

        // Get the total memory of the Android system, in bytes
        int totalRam = 0;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);

        // totalMem is in bytes; dividing by 1073741824, which still fits in an int, and rounding
        // up turns 3.5 GiB into "4GB".
        totalRam = (int) Math.ceil((Float.valueOf(Float.valueOf(memoryInfo.totalMem) / (1024 * 1024 * 1024)).doubleValue()));
        return totalRam + "GB";
    }


    public static String getTotalRom(Context context) {


        String path = Environment.getDataDirectory().getPath();
        StatFs statFs = new StatFs(path);
        long availableBlocks = statFs.getBlockCountLong();
        long freeBlocks = statFs.getAvailableBlocksLong();
        long blockSize = statFs.getBlockSizeLong();
        long availableSize = freeBlocks * blockSize;
        // Block count times block size is the data partition's total size; e.g. 7,000,000,000
        // bytes / 1073741824 = 6.52, rounded up to "7GB".
        long totalSize = availableBlocks * blockSize;

        float totalSize_GB = Float.valueOf(totalSize) / (1024 * 1024 * 1024);
        int totalRom = (int) Math.ceil(new Float(totalSize_GB).doubleValue());
        return totalRom + "GB";
    }
}
