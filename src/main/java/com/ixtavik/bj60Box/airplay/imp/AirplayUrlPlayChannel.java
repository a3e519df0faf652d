/*
 * Plays a URL sent over AirPlay with MediaPlayer and acts as the IVideoPlayer behind the playback
 * controls. open prepares the player asynchronously, and onPrepared marks it ready, applies the
 * stored volume and starts it; until then play, pause, seek and volume do nothing and the time
 * queries return 0. While it plays, a main-thread Runnable calls onPerFrame every second, and
 * DisplayEvent posts switch the loading indicator and pause icon. All public methods lock the
 * channel.
 */
package com.ixtavik.bj60Box.airplay.imp;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.ixtavik.bj60Box.event.DisplayEvent;
import com.ixtavik.bj60Box.video.IVideoPlayer;
import com.ixtavik.bj60Box.video.VideoListener;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.util.Log;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * AirPlay video by URL: MediaPlayer plays the channel's URL on AirUrlSurfaceView's surface and
 * starts once prepared. Times are in milliseconds, seek takes seconds.
 */
public class AirplayUrlPlayChannel extends MediaChannel implements IVideoPlayer {
    private static final String TAG = AirplayUrlPlayChannel.class.getSimpleName();

    /** getPlayerStatus: still loading, playing, paused. */
    public static final int PLAYER_LOADING = 0;
    public static final int PLAYER_PLAYING = 1;
    public static final int PLAYER_PAUSED = 2;

    /** VideoListener.onPerFrame comes this often while playing. */
    private static final long PROGRESS_INTERVAL = 1000;

    private MediaPlayer player = null;
    /**
     * True from onPrepared until close; it guards every player call that needs a prepared
     * MediaPlayer.
     */
    private boolean prepared = false;
    private VideoListener videoListener = null;
    /**
     * Kept in the 0 to 1 range and applied only once prepared, so a setVolume during loading takes
     * effect in onPrepared.
     */
    private float volume = 1.0f;
    private boolean mute = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (videoListener != null) {
                videoListener.onPerFrame();
            }
            // Reschedules itself; only removeCallbacks in start, pause or close stops the loop.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public AirplayUrlPlayChannel(MediaChannelInfo channelInfo) {
        super(channelInfo);
    }

    @Override
    public synchronized boolean open() {
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> onPrepared());
        try {
            player.setDataSource(getMediaInfo().getUrlPath());
        } catch (IOException e) {
            Log.e(TAG, "open: " + getMediaInfo().getUrlPath() + " " + e.getMessage());
            // open returns false with player still set; AirplayModuleImp then calls close, which
            // releases it.
            return false;
        }
        // A surface set before open is passed on here; one set later goes through setSurface.
        if (surface != null) {
            player.setSurface(surface);
        }
        player.prepareAsync();
        setState(MCState.MC_OPENED);
        EventBus.getDefault().post(new DisplayEvent(true, "loadingProgress"));
        return true;
    }

    private synchronized void onPrepared() {
        // A prepare that completes after close finds player null and is ignored.
        if (player == null) {
            return;
        }
        prepared = true;
        EventBus.getDefault().post(new DisplayEvent(false, "loadingProgress"));
        applyVolume();
        start();
    }

    private void start() {
        player.start();
        setState(MCState.MC_RUN_FRONT);
        if (videoListener != null) {
            videoListener.onStart();
        }
        EventBus.getDefault().post(new DisplayEvent(false, "pauseIcon"));
        // Removing before posting keeps a single progress loop even when start runs more than
        // once.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    @Override
    public synchronized void play() {
        // Does nothing during loading, since playback starts on its own once prepared.
        if (prepared && !player.isPlaying()) {
            start();
        }
    }

    @Override
    public synchronized void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            setState(MCState.MC_RUN_BACK);
            handler.removeCallbacks(progress);
            if (videoListener != null) {
                videoListener.onPause();
                // onPerFrame is called once more so the listener sees the position where playback
                // paused.
                videoListener.onPerFrame();
            }
            EventBus.getDefault().post(new DisplayEvent(true, "pauseIcon"));
        }
    }

    @Override
    public synchronized void seek(int second) {
        if (prepared) {
            // Converts seconds to milliseconds: seek(90) goes to 90000 ms.
            player.seekTo(second * 1000);
            if (videoListener != null) {
                videoListener.onPerFrame();
            }
        }
    }

    @Override
    public synchronized int getDuation() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public synchronized int getPts() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public synchronized int getPlayerStatus() {
        if (!prepared) {
            return PLAYER_LOADING;
        }
        return player.isPlaying() ? PLAYER_PLAYING : PLAYER_PAUSED;
    }

    @Override
    public synchronized void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
        if (prepared && player.isPlaying()) {
            // A listener set after playback has started still gets onStart.
            videoListener.onStart();
        }
    }

    @Override
    public synchronized void setSurface(Surface surface) {
        super.setSurface(surface);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public synchronized void setVolume(int value) {
        // 0 to 100, as GLScreenRenderChannel takes it.
        volume = ((float) value) / 100;
        applyVolume();
    }

    @Override
    public synchronized void setMute() {
        mute = true;
        applyVolume();
    }

    @Override
    public synchronized void setUnmute() {
        mute = false;
        applyVolume();
    }

    private void applyVolume() {
        if (prepared) {
            // Mute overrides the volume without changing it: at volume 0.5, muting sets 0 and
            // unmuting restores 0.5.
            float v = mute ? 0 : volume;
            player.setVolume(v, v);
        }
    }

    @Override
    public synchronized void close() {
        setState(MCState.MC_DEAD);
        // Stopping the loop first means no onPerFrame callback comes after close.
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        // With prepared false, later calls from the controls do nothing.
        prepared = false;
        EventBus.getDefault().post(new DisplayEvent(false, "loadingProgress"));
        EventBus.getDefault().post(new DisplayEvent(false, "pauseIcon"));
    }
}
