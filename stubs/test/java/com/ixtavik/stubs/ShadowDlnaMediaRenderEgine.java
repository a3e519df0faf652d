package com.ixtavik.stubs;

import com.ixtavik.dlna.mediarender.DlnaMediaRenderEgine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the native UPnP renderer library (bjdlna_mediarender) behind
 * com.ixtavik.dlna.mediarender.DlnaMediaRenderEgine, which can't be had here. It plays the stack's
 * part toward the app: init keeps the device properties and succeeds, updateProp keeps each
 * setting (cast_whiteip adds to the whitelist), and each state event the app sends for the
 * controller is kept in order. Runs play the controller through DlnaBJReflection.invokeAction.
 */
@Implements(DlnaMediaRenderEgine.class)
public class ShadowDlnaMediaRenderEgine {

    /** A state event as the stack would send it to the controller. */
    public static final class GenaEvent {
        public final int event;
        public final String value;
        public final String data;

        GenaEvent(int event, String value, String data) {
            this.event = event;
            this.value = value;
            this.data = data;
        }

        @Override
        public String toString() {
            return event + ":" + value + ":" + data;
        }
    }

    private static Properties initProps;
    private static final Map<String, String> props = new LinkedHashMap<>();
    private static final List<String> whitelist = new ArrayList<>();
    private static final List<GenaEvent> events = new ArrayList<>();

    @Implementation
    protected int nativeInit(Properties properties) {
        synchronized (events) {
            initProps = (Properties) properties.clone();
        }
        return 0;
    }

    @Implementation
    protected void nativeUpdateProp(String key, String value) {
        synchronized (events) {
            if ("cast_whiteip".equals(key)) {
                if (!whitelist.contains(value)) {
                    whitelist.add(value);
                }
            } else {
                props.put(key, value);
            }
        }
    }

    @Implementation
    protected boolean nativeResponseGenaEvent(int event, String value, String data) {
        synchronized (events) {
            events.add(new GenaEvent(event, value, data));
        }
        return true;
    }

    /** The properties of the last init, or null before any. */
    public static Properties initProps() {
        synchronized (events) {
            return initProps;
        }
    }

    /** The last value given for a key other than cast_whiteip, or null. */
    public static String prop(String key) {
        synchronized (events) {
            return props.get(key);
        }
    }

    public static List<String> whitelist() {
        synchronized (events) {
            return new ArrayList<>(whitelist);
        }
    }

    /** Every state event sent so far, oldest first. */
    public static List<GenaEvent> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The values of the play-state events (event 2) sent so far, oldest first. */
    public static List<String> states() {
        List<String> states = new ArrayList<>();
        for (GenaEvent e : events()) {
            if (e.event == 2) {
                states.add(e.value);
            }
        }
        return states;
    }

    public static void reset() {
        synchronized (events) {
            initProps = null;
            props.clear();
            whitelist.clear();
            events.clear();
        }
    }
}
