/*
 * Singleton that hands out one shared single-thread executor, so tasks submitted through it run
 * one at a time, in submission order.
 */
package com.ixtavik.bjcast.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static ThreadUtil INSTANCE = null;

    private static ExecutorService executorService;

    public static ThreadUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (ThreadUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ThreadUtil();
                }
            }
        }
        return INSTANCE;
    }

    private ThreadUtil() {
        // The static executor is created in the constructor, so it is built once, when getInstance
        // first creates the instance.
        executorService = Executors.newSingleThreadExecutor();
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

}
