package com.ixtavik.bj60Box.airplay.imp;

import android.view.Surface;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.DownloadFailEvent;
import com.ixtavik.bj60Box.event.DownloadSucessEvent;
import com.ixtavik.bj60Box.event.TogglePictureEvent;
import com.ixtavik.cbox.module.ComBuffer;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * AirPlay photos: each one is written to a file in the cache folder and shown by AirAudioView,
 * which deletes the file once it has read it. A photo that comes before the view has its surface
 * waits for it.
 */
public class AirplayPicViewChannel extends MediaChannel {
    private static final String TAG = AirplayPicViewChannel.class.getSimpleName();

    private int pictureNum = 0;
    private boolean viewReady = false;
    private boolean shown = false;
    private Object pending = null;

    public AirplayPicViewChannel(MediaChannelInfo channelInfo) {
        super(channelInfo);
    }

    @Override
    public boolean open() {
        setState(MCState.MC_OPENED);
        return true;
    }

    @Override
    public synchronized void showPicture(ComBuffer buf) {
        if (state == MCState.MC_DEAD) {
            return;
        }
        pictureNum++;
        File file = new File(CastManager.getMgr().getContext().getCacheDir(),
                "airplay_pic_" + getChannelId() + "_" + pictureNum);
        Object event;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buf.getBuffer(), 0, buf.getLen());
            event = new DownloadSucessEvent(file.getPath());
        } catch (IOException e) {
            Log.e(TAG, "showPicture: write failed " + e.getMessage());
            event = new DownloadFailEvent();
        }
        if (viewReady) {
            post(event);
        } else {
            // Only the newest photo waits for the view.
            if (pending instanceof DownloadSucessEvent) {
                new File(((DownloadSucessEvent) pending).getPath()).delete();
            }
            pending = event;
        }
    }

    private void post(Object event) {
        // The view shows loading again before the next photo.
        if (shown) {
            EventBus.getDefault().post(new TogglePictureEvent());
        }
        shown = true;
        EventBus.getDefault().post(event);
    }

    @Override
    public synchronized void setSurface(Surface surface) {
        super.setSurface(surface);
        viewReady = surface != null;
        if (viewReady && pending != null) {
            post(pending);
            pending = null;
        }
    }

    @Override
    public synchronized void close() {
        setState(MCState.MC_DEAD);
        if (pending instanceof DownloadSucessEvent) {
            new File(((DownloadSucessEvent) pending).getPath()).delete();
        }
        pending = null;
    }
}
