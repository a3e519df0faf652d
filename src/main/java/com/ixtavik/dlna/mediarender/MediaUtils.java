package com.ixtavik.dlna.mediarender;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Media kinds by UPnP object class, and times in the form UPnP writes them.
 */
public class MediaUtils {
    private static final Pattern REL_TIME = Pattern.compile("REL_TIME=(\\d+):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d+))?");

    public static boolean isMusic(MediaItem item) {
        return isClass(item, "object.item.audioItem");
    }

    public static boolean isVideo(MediaItem item) {
        return isClass(item, "object.item.videoItem");
    }

    public static boolean isImage(MediaItem item) {
        return isClass(item, "object.item.imageItem");
    }

    /**
     * The class itself or one of its subclasses, such as object.item.audioItem.musicTrack.
     */
    private static boolean isClass(MediaItem item, String objectClass) {
        String cls = item.getObjectClass();
        return cls != null && (cls.equals(objectClass) || cls.startsWith(objectClass + "."));
    }

    /**
     * Milliseconds as H:MM:SS; 90500 gives 0:01:30.
     */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * "REL_TIME=H:MM:SS" with an optional fraction of a second, to milliseconds:
     * "REL_TIME=0:01:30.5" gives 90500. Any other text, or minutes or seconds above 59, throws
     * IllegalArgumentException.
     */
    public static int parseTime(String text) {
        Matcher m = REL_TIME.matcher(text == null ? "" : text.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("not a REL_TIME: " + text);
        }
        int minutes = Integer.parseInt(m.group(2));
        int seconds = Integer.parseInt(m.group(3));
        if (minutes > 59 || seconds > 59) {
            throw new IllegalArgumentException("time out of range: " + text);
        }
        int fraction = m.group(4) == null ? 0 : (int) Math.round(Double.parseDouble("0." + m.group(4)) * 1000);
        return ((Integer.parseInt(m.group(1)) * 60 + minutes) * 60 + seconds) * 1000 + fraction;
    }
}
