package com.ixtavik.bj60Box.dlna;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtavik.bj60Box.base.MediaChannelCtx;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.DownloadFailEvent;
import com.ixtavik.bj60Box.event.DownloadSucessEvent;
import com.ixtavik.bj60Box.event.TogglePictureEvent;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.util.Log;
import com.ixtavik.dlna.mediarender.DlnaMediaRenderModule;

import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows DLNA pictures in the picture view (AirAudioView): each URL is downloaded to a file in the
 * cache folder and handed on with DownloadSucessEvent, or DownloadFailEvent when the download
 * fails. A next picture first posts TogglePictureEvent, so the view shows loading meanwhile.
 */
public class DlnaPicChannel extends MediaChannel {
    private static final String TAG = DlnaPicChannel.class.getSimpleName();
    private static final int TIMEOUT = 10000;
    private static final long VIEW_WAIT = 200L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService downloader = Executors.newSingleThreadExecutor();
    private final Context context;
    private int count;

    public DlnaPicChannel(MediaChannelInfo channelInfo, Context context) {
        super(channelInfo);
        this.context = context;
    }

    /**
     * Starts downloading the channel's first picture.
     */
    @Override
    public boolean open() {
        setState(MCState.MC_OPENED);
        download(getMediaInfo().getUrlPath());
        return true;
    }

    /**
     * Closed by the module (state MC_STOP) the channel just ends; closed from anywhere else it
     * has been kicked out, and the controller hears STOPPED.
     */
    @Override
    public void close() {
        if (getState() == MCState.MC_DEAD) {
            return;
        }
        boolean kickedOut = getState() != MCState.MC_STOP;
        setState(MCState.MC_DEAD);
        downloader.shutdownNow();
        if (kickedOut) {
            DlnaMediaRenderModule.getInstance().setKickOutEvent(this);
        }
    }

    @Override
    public void showPicture(String url) {
        if (getState() == MCState.MC_DEAD) {
            return;
        }
        EventBus.getDefault().post(new TogglePictureEvent());
        download(url);
    }

    private void download(final String url) {
        final String path = new File(context.getCacheDir(), "dlna_" + getChannelId() + "_" + (count++)).getPath();
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    URLConnection connection = new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    InputStream in = connection.getInputStream();
                    try {
                        ok = FileHelper.writeFile(path, in, connection.getContentLength());
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "download ", url, " failed: ", e.getMessage());
                }
                deliver(ok ? new DownloadSucessEvent(path) : new DownloadFailEvent());
            }
        });
    }

    /**
     * The picture view takes the result once it is up (flag 0x4); until then the result waits on
     * the main thread. It is dropped once the channel or its view has closed.
     */
    private void deliver(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MediaChannelCtx ctx = CastManager.getMgr().getChannelCtxById(getChannelId());
                if (getState() == MCState.MC_DEAD || ctx == null || (ctx.getChannelMask() & 0x2) != 0) {
                    if (event instanceof DownloadSucessEvent) {
                        new File(((DownloadSucessEvent) event).getPath()).delete();
                    }
                } else if ((ctx.getChannelMask() & 0x4) == 0) {
                    handler.postDelayed(this, VIEW_WAIT);
                } else {
                    EventBus.getDefault().post(event);
                }
            }
        });
    }
}
