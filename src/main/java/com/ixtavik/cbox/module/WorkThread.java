/*
 * WorkThread is an Android HandlerThread with the same name and name-plus-priority constructors,
 * adding no behaviour of its own.
 */
package com.ixtavik.cbox.module;

import android.os.HandlerThread;

public class WorkThread extends HandlerThread {

    public WorkThread(String name) {
        super(name);
    }

    public WorkThread(String name, int priority) {
        super(name, priority);
    }
}
