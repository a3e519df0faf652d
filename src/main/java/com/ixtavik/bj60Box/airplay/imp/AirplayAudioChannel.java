package com.ixtavik.bj60Box.airplay.imp;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixtavik.bj60Box.event.CoverArtEvent;
import com.ixtavik.bj60Box.event.TrackInfoEvent;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * AirPlay audio: the sender's frames (16-bit stereo PCM at the track's sample rate) play on an
 * AudioTrack once the view is there; track info and cover art go to AirAudioView as events.
 */
public class AirplayAudioChannel extends MediaChannel {
    private static final String TAG = AirplayAudioChannel.class.getSimpleName();

    private AudioTrack audioPlayer = null;
    private boolean mute = false;
    /** The last track info and cover art, posted again when the view comes. */
    private TrackInfoEvent trackInfo = null;
    private CoverArtEvent coverArt = null;

    public AirplayAudioChannel(MediaChannelInfo channelInfo) {
        super(channelInfo);
    }

    @Override
    public boolean open() {
        setState(MCState.MC_OPENED);
        return true;
    }

    /**
     * Called by AirAudioView once its surface exists: playback starts, and what the sender told
     * about its track before the view was there is shown.
     */
    public synchronized void viewCreated() {
        if (state == MCState.MC_DEAD) {
            return;
        }
        if (audioPlayer == null) {
            int sampleRate = getMediaInfo().getAudioTrack().getSampleRate();
            int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minSize < 0) {
                Log.e(TAG, "viewCreated: unsupported sample rate " + sampleRate);
                return;
            }
            audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
            applyVolume();
            audioPlayer.play();
            setState(MCState.MC_RUN_FRONT);
        }
        if (trackInfo != null) {
            EventBus.getDefault().post(trackInfo);
        }
        if (coverArt != null) {
            EventBus.getDefault().post(coverArt);
        }
    }

    @Override
    public synchronized void onAudioFrame(byte[] buf, int len, long ts) {
        // Frames that come before the view, or after close, are dropped.
        if (audioPlayer != null) {
            audioPlayer.write(buf, 0, len);
        }
    }

    @Override
    public void onRefreshTrackInfo(String album, String title, String artist) {
        trackInfo = new TrackInfoEvent(getChannelId(), album, title, artist);
        EventBus.getDefault().post(trackInfo);
    }

    @Override
    public void onRefreshCoverArt(byte[] data, int length) {
        coverArt = new CoverArtEvent(getChannelId(), data, length);
        EventBus.getDefault().post(coverArt);
    }

    @Override
    public synchronized void close() {
        setState(MCState.MC_DEAD);
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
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
        if (audioPlayer != null) {
            float v = mute ? 0 : 1;
            audioPlayer.setStereoVolume(v, v);
        }
    }
}
