/*
 * Wraps the native library bj_airplay. Callers build an AirplayModulePara, and initModule or init
 * flattens it into a Properties map keyed by the PARA_NAME constants before passing it to the
 * native init(Properties). After initialization, native methods handle discovery, renaming,
 * passwords, render buffers and channel removal. Java only packs the parameters and defaults the
 * password.
 */
package com.ixtavik.cbox.module;

import java.nio.ByteBuffer;
import java.util.Properties;

public class AirplayModule extends Module {

    /**
     * Result codes: zero means success, small positive values cover setup stages, and the verify
     * group runs from -101 down to -109.
     */
    public static final int BJ_AIRPLAY_ERROR_SUCCESS = 0;
    public static final int BJ_AIRPLAY_ERROR_PORT_BINDERROR = 1;
    public static final int BJ_AIRPLAY_ERROR_INIT_FAILED = 2;
    public static final int BJ_AIRPLAY_ERROR_INIT_RAOP_FAILED = 3;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_GET_MAC_ERROR = -101;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_GET_HARDINFO_ERROR = -102;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_MAC_FAILED = -103;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_HARDINFO_FAILED = -104;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_SDKTYPE_FAILED = -105;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_TIME_EXPIRED = -106;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_DECODELICENSE_FAILED = -107;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_OTHER_ERROR = -108;
    public static final int BJ_AIRPLAY_ERROR_VERIFY_ERROR_EMPTY_CLICENSE = -109;

    /**
     * Keys of the Properties map read by the native init. Each value must be a non-null string,
     * because Properties rejects null values with a NullPointerException.
     */
    public static final String PARA_NAME_DEVICE_NAME = "name";
    public static final String PARA_NAME_PASSWORD = "password";
    public static final String PARA_NAME_ETHNAME = "ethname";
    public static final String PARA_NAME_CANT = "cant";
    public static final String PARA_NAME_KEY_PATH = "key_path";
    public static final String PARA_NAME_KEY_FRAMERATE="framerate";
    public static final String PARA_NAME_KEY_RESOLUTION = "resolution";
    public static final String PARA_NAME_SECRETE_KEY= "secretkey";
    public static final String PARA_NAME_KEY_ROTATION="rotation";

    public AirplayModule() {
        super();
    }

    /**
     * Always reports 0. A null password is replaced by the empty string and passed to the native
     * side in non-character mode (false).
     */
    public int setPassword(String pwd) {
        setPasswordMode(false, pwd != null ? pwd : "");
        return 0;
    }

    public native void rename(String name);

    public native void fini();


    public native void setPasswordMode(boolean isCharMode, String password);

    /**
     * Full initialization. Besides the five fields that init(AirplayModulePara) sends, it fixes
     * the frame rate at 60, passes the preferred resolution as a decimal string (Resolution_720P
     * gives "1") and adds the secret key. No constructor sets the secret key, so setSecretkey must
     * be called first or setProperty throws.
     */
    public int initModule(AirplayModulePara aircastPara) {
        Properties paras = new Properties();
        paras.setProperty(PARA_NAME_DEVICE_NAME, aircastPara.getName());
        paras.setProperty(PARA_NAME_PASSWORD, aircastPara.getPassword());
        paras.setProperty(PARA_NAME_ETHNAME, aircastPara.getEthname());
        paras.setProperty(PARA_NAME_CANT, aircastPara.getCant());
        paras.setProperty(PARA_NAME_KEY_PATH, aircastPara.getKeyPath());

        paras.setProperty(PARA_NAME_KEY_FRAMERATE,Integer.toString(60));
        paras.setProperty(PARA_NAME_KEY_RESOLUTION, Integer.toString(aircastPara.getPreferResolution()));

        paras.setProperty(PARA_NAME_SECRETE_KEY, aircastPara.getSecretkey());
        return init(paras);
    }

    /**
     * Reduced form: it sends only name, password, interface name, cant and key path, and leaves
     * frame rate, resolution and secret key out of the map.
     */
    public int init(AirplayModulePara aircastPara) {
        Properties paras = new Properties();
        paras.setProperty(PARA_NAME_DEVICE_NAME, aircastPara.getName());
        paras.setProperty(PARA_NAME_PASSWORD, aircastPara.getPassword());
        paras.setProperty(PARA_NAME_ETHNAME, aircastPara.getEthname());
        paras.setProperty(PARA_NAME_CANT, aircastPara.getCant());
        paras.setProperty(PARA_NAME_KEY_PATH, aircastPara.getKeyPath());

        return init(paras);
    }


    public native int init(Properties paras);
    public native void enableDiscover();
    public native void disableDiscover();
    public native void setRenderBuffer(MediaChannel channel, ByteBuffer buffer, int res);
    public native boolean updateProp(String key, String value);

    /**
     * Type 1 here, against 0 in BJCastModule, tells the two module kinds apart.
     */
    @Override
    public int getModuleType() {
        return 1;
    }

    @Override
    public String getModuleTypeName() {
        return "AirplayModule";
    }
    public native void kickOut(MediaChannel channel);
    static {
        System.loadLibrary("bj_airplay");
    }
}
