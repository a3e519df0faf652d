package com.ixtavik.bj60Box.util;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties, reached through reflection).
 */
public class PropertiesUtil {

    /** The value of the system property key, or "" when it is absent or cannot be read. */
    public static String get(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
