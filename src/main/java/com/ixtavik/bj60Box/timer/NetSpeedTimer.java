/*
 * Polls NetSpeed for this app's uid on a background timer thread and hands each result to the
 * given Handler, which receives it as NET_SPEED_MSG on its own looper.
 */
package com.ixtavik.bj60Box.timer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixtavik.bj60Box.util.NetSpeed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends the handler message NET_SPEED_MSG, with NetSpeed's text as obj, every PERIOD ms from
 * startSpeedTimer until stopSpeedTimer. Starting again restarts it.
 */
public class NetSpeedTimer {
    public static final int NET_SPEED_MSG = 101010;
    public static final long PERIOD = 1000;

    private final Context context;
    private final NetSpeed netSpeed;
    private final Handler handler;
    private Timer timer;

    public NetSpeedTimer(Context context, NetSpeed netSpeed, Handler handler) {
        this.context = context;
        this.netSpeed = netSpeed;
        this.handler = handler;
    }

    /**
     * Stopping first means repeated starts never leave two timers running. Both methods are
     * synchronized on this object, so they never interleave on timer. The first tick comes one
     * PERIOD after the start.
     */
    public synchronized void startSpeedTimer() {
        stopSpeedTimer();
        // Read once per start and reused on every tick.
        final int uid = context.getApplicationInfo().uid;
        // A daemon thread, so this timer alone does not keep the JVM running.
        timer = new Timer("NetSpeedTimer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(NET_SPEED_MSG, netSpeed.getNetSpeed(uid));
                handler.sendMessage(msg);
            }
        }, PERIOD, PERIOD);
    }

    public synchronized void stopSpeedTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
