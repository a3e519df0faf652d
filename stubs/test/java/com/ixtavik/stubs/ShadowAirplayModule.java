package com.ixtavik.stubs;

import com.ixtavik.cbox.module.AirplayModule;
import com.ixtavik.cbox.module.MediaChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native library behind com.ixtavik.cbox.module.AirplayModule, which can't be had here:
 * Robolectric gives its native methods these bodies. It keeps what the app hands the library
 * (static getters for tests, reset() between runs) and drops a sender on kickOut as the library
 * does, by releasing its channel through the module.
 */
@Implements(AirplayModule.class)
public class ShadowAirplayModule {

    @RealObject
    private AirplayModule module;

    private static volatile Properties initProps;
    private static volatile String name;
    private static volatile String password;
    private static volatile boolean charMode;
    private static volatile Boolean discoverable;
    private static final List<String> whitelist = new CopyOnWriteArrayList<>();
    private static volatile int whitelistTimeoutSec = -1;
    private static volatile MediaChannel renderChannel;
    private static volatile ByteBuffer renderBuffer;
    private static volatile boolean finished;

    public static void reset() {
        initProps = null;
        name = null;
        password = null;
        charMode = false;
        discoverable = null;
        whitelist.clear();
        whitelistTimeoutSec = -1;
        renderChannel = null;
        renderBuffer = null;
        finished = false;
    }

    @Implementation
    protected int init(Properties paras) {
        initProps = (Properties) paras.clone();
        name = paras.getProperty(AirplayModule.PARA_NAME_DEVICE_NAME);
        password = paras.getProperty(AirplayModule.PARA_NAME_PASSWORD);
        finished = false;
        return AirplayModule.BJ_AIRPLAY_ERROR_SUCCESS;
    }

    @Implementation
    protected void kickOut(MediaChannel channel) {
        module.relMediaChannel(channel);
    }

    @Implementation
    protected void rename(String newName) {
        name = newName;
    }

    @Implementation
    protected void setPasswordMode(boolean isCharMode, String pwd) {
        charMode = isCharMode;
        password = pwd;
    }

    /**
     * Answers false for a key it took (cast_whiteip adds an address to the whitelist,
     * whiteip_timeout_sec sets its timeout in seconds), true for one it does not know.
     */
    @Implementation
    protected boolean updateProp(String key, String value) {
        switch (key) {
            case "cast_whiteip":
                if (!whitelist.contains(value)) {
                    whitelist.add(value);
                }
                return false;
            case "whiteip_timeout_sec":
                whitelistTimeoutSec = Integer.parseInt(value);
                return false;
            default:
                return true;
        }
    }

    @Implementation
    protected void enableDiscover() {
        discoverable = true;
    }

    @Implementation
    protected void disableDiscover() {
        discoverable = false;
    }

    @Implementation
    protected void setRenderBuffer(MediaChannel channel, ByteBuffer buffer, int res) {
        renderChannel = channel;
        renderBuffer = buffer;
    }

    @Implementation
    protected void fini() {
        finished = true;
    }

    public static Properties initProps() {
        return initProps;
    }

    public static String name() {
        return name;
    }

    public static String password() {
        return password;
    }

    public static boolean charMode() {
        return charMode;
    }

    /** null until enableDiscover or disableDiscover is called. */
    public static Boolean discoverable() {
        return discoverable;
    }

    public static List<String> whitelist() {
        return new ArrayList<>(whitelist);
    }

    /** -1 until whiteip_timeout_sec is set. */
    public static int whitelistTimeoutSec() {
        return whitelistTimeoutSec;
    }

    public static MediaChannel renderChannel() {
        return renderChannel;
    }

    public static ByteBuffer renderBuffer() {
        return renderBuffer;
    }

    public static boolean finished() {
        return finished;
    }
}
