package com.ixtavik.bj60Box.video.monostate;

import android.os.Handler;
import android.os.Looper;

/**
 * The controller's idle and busy states. trigger() makes it busy; with no further trigger for
 * IDLE_DELAY ms it falls back to idle. Each change is told to the StateNotify.
 */
public class VideoCtrlState {
    public static final long IDLE_DELAY = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable idleTask = this::toIdle;
    private StateNotify notify;
    private boolean busy;

    public void setNotify(StateNotify notify) {
        this.notify = notify;
    }

    public synchronized void toIdle() {
        handler.removeCallbacks(idleTask);
        busy = false;
        if (notify != null) {
            notify.onIdle();
        }
    }

    public synchronized void trigger() {
        handler.removeCallbacks(idleTask);
        if (!busy) {
            busy = true;
            if (notify != null) {
                notify.onBusy();
            }
        }
        handler.postDelayed(idleTask, IDLE_DELAY);
    }
}
