package com.ixtavik.cbox.util;

/**
 * Logging through android.util.Log with a level filter. A message is written when its priority
 * (android.util.Log.DEBUG 3, INFO 4, WARN 5, ERROR 6) is at least the level, so a higher level
 * writes less. The message parts are joined with a space.
 */
public class Log {
    private static volatile int level = 0;

    public static void level(int n) {
        level = n;
    }

    public static void d(String tag, Object... parts) {
        write(android.util.Log.DEBUG, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        write(android.util.Log.INFO, tag, parts);
    }

    public static void w(String tag, Object... parts) {
        write(android.util.Log.WARN, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        write(android.util.Log.ERROR, tag, parts);
    }

    private static void write(int priority, String tag, Object... parts) {
        if (priority < level) {
            return;
        }
        if (parts == null) {
            parts = new Object[]{null};
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(parts[i]);
        }
        android.util.Log.println(priority, tag, sb.toString());
    }
}
