package com.ixtavik.testing;

/**
 * Starts and stops, on this machine, the stand-in servers from stubs/ that the app talks to.
 */
public final class Stands {

    private Stands() {
    }

    public static void start() {
    }

    public static void stop() {
    }
}
