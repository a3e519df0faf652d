package com.ixtavik.testing;

import android.content.Context;

import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.stubs.CastServerStub;
import com.ixtavik.stubs.UpdateServer;

/**
 * Starts and stops, on this machine, the stand-in servers from stubs/ that the app talks to: the
 * update server (assets conf.ota.query.url points at it) and the cast server, which the server
 * address setting is pointed at.
 */
public final class Stands {

    private static CastServerStub cast;

    private Stands() {
    }

    public static void start(Context context) throws Exception {
        UpdateServer.launch().putVersion(context.getPackageName(), 2, "1.1.0", "A newer version.");
        cast = new CastServerStub("cast_server.p12");
        cast.wallpaperHengUrl = "https://" + cast.address() + "/wallpaper/heng.png";
        cast.wallpaperShuUrl = "https://" + cast.address() + "/wallpaper/shu.png";
        BJCastParams.getInstance().setServAddress(context, cast.address());
    }

    public static void stop() throws Exception {
        UpdateServer.shutdown();
        if (cast != null) {
            cast.shutdown();
            cast = null;
        }
    }
}
