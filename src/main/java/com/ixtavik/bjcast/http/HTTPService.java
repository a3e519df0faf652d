/*
 * Android service that owns the HTTPServer's lifecycle. onCreate registers with EventBus and
 * starts the server on a port read from the assets configuration. onDestroy stops the server and
 * unregisters. A RestartHttpServerEvent posted from anywhere stops and restarts the same server
 * instance on an EventBus background thread. Binding is not offered.
 */
package com.ixtavik.bjcast.http;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcast.event.RestartHttpServerEvent;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.cbox.util.Log;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HTTPService extends Service {

    private static final String TAG = HTTPService.class.getSimpleName();
    private HTTPServer httpServer;
    /**
     * Static, so the value is read and parsed when the class is first initialised. A non-numeric
     * value makes parseInt throw at that point.
     */
    private static final int DEFAULT_SERVER_PORT = Integer.parseInt(UtilTool.getAssetsValue(BJCastSdk.getInstance().getContext(), "conf.http.server.port"));

    public HTTPService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needed so that onRestartHttpServerEvent receives events. It is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        httpServer = new HTTPServer(DEFAULT_SERVER_PORT);
        try {
            httpServer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // Stopping after a failed start releases whatever the start had already opened.
            httpServer.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: service has started.");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        httpServer.stop();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        Log.i(TAG, "onDestroy: service has destroyed.");
    }

    /**
     * ASYNC runs the handler on EventBus's background pool, so the poster is not blocked while the
     * socket is rebound.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onRestartHttpServerEvent(RestartHttpServerEvent restartHttpServerEvent) {
        Log.i(TAG, "onRestartHttpServerEvent");
        if (httpServer != null) {
            // Stopping first frees the port before start tries to bind it again.
            if (httpServer.wasStarted()) {
                httpServer.stop();
            }
            try {
                httpServer.start();
            } catch (IOException e) {
                e.printStackTrace();
                httpServer.stop();
            }
        }
    }
}
