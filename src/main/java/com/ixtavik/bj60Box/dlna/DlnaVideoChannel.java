/*
 * Plays a DLNA media URL in a MediaPlayer and keeps the controller told of its state through the
 * render module's singleton. Every call that changes the player is posted to a main-looper
 * Handler, so these calls run one after another in the order they arrived. play creates and
 * prepares the player lazily. onPrepared starts it if play is still wanted, and startPlayer arms
 * positionTask, which reschedules itself each second while the player is playing. close marks the
 * channel dead at once and releases the player on the main thread.
 */
package com.ixtavik.bj60Box.dlna;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.ixtavik.bj60Box.event.VideoSizeEvent;
import com.ixtavik.bj60Box.video.IVideoPlayer;
import com.ixtavik.bj60Box.video.VideoListener;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.util.Log;
import com.ixtavik.dlna.mediarender.DlnaMediaRenderModule;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays a DLNA video or music URL with a MediaPlayer, on the view's surface for video, and reports
 * its state back to the controller through DlnaMediaRenderModule: TRANSITIONING while preparing,
 * the duration once known, PLAYING, PAUSED_PLAYBACK, the position every second while playing, and
 * STOPPED at the end. Player work runs on the main thread, whichever thread asks for it.
 */
public class DlnaVideoChannel extends MediaChannel implements IVideoPlayer,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = DlnaVideoChannel.class.getSimpleName();
    /**
     * Milliseconds between position reports, and also the delay before the first report after each
     * start.
     */
    private static final long POSITION_INTERVAL = 1000L;

    /**
     * Bound to the main looper, so every onMain task and positionTask runs on the main thread in
     * posting order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private MediaPlayer player;
    private VideoListener videoListener;
    /**
     * Becomes true in onPrepared; getPts, getDuation, seek, pause and the resume branch of play
     * check it before touching a player that may still be preparing.
     */
    private boolean prepared;
    /** Set by play and cleared by pause: whether the player should run once it is prepared. */
    private boolean startWhenPrepared;
    /**
     * Gain from 0 to 1 set by setVolume, kept apart from muted so that unmuting brings it back.
     */
    private float volume = 1f;
    private boolean muted;

    /**
     * Stops rescheduling itself once the player is gone or not playing, so the loop also ends
     * without an explicit removeCallbacks.
     */
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                module().setPositionEvent(DlnaVideoChannel.this, player.getCurrentPosition());
                if (videoListener != null) {
                    videoListener.onPerFrame();
                }
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    /**
     * The context is kept for setDataSource in preparePlayer.
     */
    public DlnaVideoChannel(MediaChannelInfo channelInfo, Context context) {
        super(channelInfo);
        this.context = context;
    }

    /**
     * The context the player opens the URL with.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    private DlnaMediaRenderModule module() {
        return DlnaMediaRenderModule.getInstance();
    }

    /**
     * Always posts, even on the main thread, so the task runs after earlier posted ones and the
     * caller never waits for it.
     */
    private void onMain(Runnable task) {
        handler.post(task);
    }

    @Override
    public boolean open() {
        // Only the state changes here; the player is created by the first play.
        setState(MCState.MC_OPENED);
        return true;
    }

    /**
     * Closed by the module (state MC_STOP) the channel just ends; closed from anywhere else it
     * has been kicked out, and the controller hears STOPPED.
     */
    @Override
    public void close() {
        // A second close does nothing, so the release and the kick-out report happen at most once
        // per channel.
        if (getState() == MCState.MC_DEAD) {
            return;
        }
        // Read before the state is overwritten: MC_STOP means the module itself is closing the
        // channel.
        boolean kickedOut = getState() != MCState.MC_STOP;
        // Set on the caller's thread before the release is posted, so play tasks already queued
        // see MC_DEAD and create no new player.
        setState(MCState.MC_DEAD);
        onMain(new Runnable() {
            @Override
            public void run() {
                // Removed first so no pending position report touches a released player.
                handler.removeCallbacks(positionTask);
                if (player != null) {
                    player.release();
                    player = null;
                }
            }
        });
        if (kickedOut) {
            module().setKickOutEvent(this);
        }
    }

    /**
     * The first play opens the URL; later ones resume.
     */
    @Override
    public void play() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // A play posted before close but run after it must not bring the player back.
                if (getState() == MCState.MC_DEAD) {
                    return;
                }
                startWhenPrepared = true;
                // On the first play the player is prepared and onPrepared starts it. Later plays
                // resume only a prepared player that is not playing; while it is preparing, the
                // flag alone is enough.
                if (player == null) {
                    preparePlayer();
                } else if (prepared && !player.isPlaying()) {
                    startPlayer();
                }
            }
        });
    }

    /**
     * Builds a fresh player with this channel as every listener, points it at the URL and the
     * current surface, and applies the saved volume. It then prepares without blocking, and the
     * controller hears TRANSITIONING until onPrepared.
     */
    private void preparePlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        try {
            player.setDataSource(context, Uri.parse(getMediaInfo().getUrlPath()));
            if (surfaceHodler != null) {
                player.setDisplay(surfaceHodler);
            }
            // So a volume or mute set before the first play takes effect.
            applyVolume();
            player.prepareAsync();
            module().setTranstionEvent(this);
        } catch (Exception e) {
            Log.e(TAG, "cannot open ", getMediaInfo().getUrlPath(), ": ", e.getMessage());
            // Nulled so a later play starts over, and the controller hears STOPPED instead of
            // staying in TRANSITIONING.
            player.release();
            player = null;
            module().setStopStateEvent(this);
        }
    }

    /**
     * Runs on the main thread: it is called from a play task, or from onPrepared, which arrives on
     * the main looper because the player was created there.
     */
    private void startPlayer() {
        player.start();
        module().setPlayStateEvent(this);
        if (videoListener != null) {
            videoListener.onStart();
        }
        // Removing first keeps a single position loop across repeated starts; the first report
        // comes one full interval after the start.
        handler.removeCallbacks(positionTask);
        handler.postDelayed(positionTask, POSITION_INTERVAL);
    }

    @Override
    public void pause() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Cleared even while the player is preparing, so onPrepared will not start it.
                startWhenPrepared = false;
                if (player != null && prepared && player.isPlaying()) {
                    player.pause();
                    handler.removeCallbacks(positionTask);
                    module().setPauseStateEvent(DlnaVideoChannel.this);
                    if (videoListener != null) {
                        videoListener.onPause();
                    }
                }
            }
        });
    }

    @Override
    public void seek(final int second) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (player != null && prepared) {
                    // Seconds from the controller become milliseconds: seek(90) asks for 90000.
                    player.seekTo(second * 1000);
                }
            }
        });
    }

    /**
     * The position in milliseconds, 0 until prepared.
     */
    @Override
    public int getPts() {
        // Read on the caller's thread, not posted, so it answers at once.
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuation() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public void setVideoListener(VideoListener videoListener) {
        // positionTask, startPlayer, pause and onCompletion all call whichever listener was set
        // last.
        this.videoListener = videoListener;
        // Told the player's state at once, as the other channels tell it.
        if (player != null && prepared && player.isPlaying()) {
            videoListener.onStart();
        } else {
            videoListener.onPause();
        }
    }

    @Override
    public void setSurfaceHolder(final SurfaceHolder surfaceHolder) {
        // Stored at once for preparePlayer; a player that already exists gets it on the main
        // thread.
        super.setSurfaceHolder(surfaceHolder);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.setDisplay(surfaceHolder);
                }
            }
        });
    }

    /**
     * 0 to 100, as the controller sets it.
     */
    @Override
    public void setVolume(final int value) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // For example, 50 becomes 0.5, given to both the left and right channels by
                // applyVolume.
                volume = value / 100f;
                applyVolume();
            }
        });
    }

    @Override
    public void setMute() {
        onMain(new Runnable() {
            @Override
            public void run() {
                muted = true;
                applyVolume();
            }
        });
    }

    @Override
    public void setUnmute() {
        onMain(new Runnable() {
            @Override
            public void run() {
                muted = false;
                applyVolume();
            }
        });
    }

    private void applyVolume() {
        if (player != null) {
            // Mute wins: with volume 0.5, muted gives 0 and unmuted gives 0.5.
            float v = muted ? 0f : volume;
            player.setVolume(v, v);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The controller gets the duration in milliseconds before PLAYING.
        module().sendDurationEvent(this, mp.getDuration());
        // After a pause during preparation the player stays prepared but idle until a later play
        // resumes it.
        if (startWhenPrepared) {
            startPlayer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(TAG, "onCompletion: ", getMediaInfo().getUrlPath());
        // The player is kept; a later play goes through the prepared branch of play.
        startWhenPrepared = false;
        handler.removeCallbacks(positionTask);
        module().setStopStateEvent(this);
        if (videoListener != null) {
            videoListener.onPause();
        }
    }

    /**
     * A player error ends the playing as the end of the media does.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError: what=", what, " extra=", extra);
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion a
        // second time.
        onCompletion(mp);
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Zero sizes are not posted, so subscribers never get a 0 width or height.
        if (width > 0 && height > 0) {
            EventBus.getDefault().post(new VideoSizeEvent(getChannelId(), width, height));
        }
    }
}
