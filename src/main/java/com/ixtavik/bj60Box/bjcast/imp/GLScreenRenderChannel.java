/*
 * Receives a cast channel's encoded video and audio, decodes them with Android MediaCodec and
 * plays them: video onto a Surface and audio through an AudioTrack. onVideoFrame puts video frames
 * into a concurrent queue. A worker on a dedicated HandlerThread drains that queue every 10 ms.
 * The same thread handles surface-created and surface-destroyed messages, which rebuild the
 * decoder and move the channel between front and back states. Audio either goes as PCM straight
 * into a PCM queue, or as AAC through a decoder thread that turns decoder output into PCM; a third
 * thread waits on a lock condition and writes that PCM to the AudioTrack, dropping old data when
 * too much is buffered. close() marks the channel dead first so the loops stop rescheduling, then
 * quits and joins the threads and releases the codecs and player, while cursor, rotation,
 * fullscreen and size changes reach the UI through EventBus.
 */
package com.ixtavik.bj60Box.bjcast.imp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.ixtavik.bj60Box.base.GlSession;
import com.ixtavik.bj60Box.base.MediaConfHelper;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.FullScreenEvent;
import com.ixtavik.bj60Box.event.MouseEvent;
import com.ixtavik.bj60Box.event.VideoRotateEvent;
import com.ixtavik.bj60Box.event.VideoSizeEvent;
import com.ixtavik.bj60Box.video.IVideoPlayer;
import com.ixtavik.bj60Box.video.VideoListener;
import com.ixtavik.cbox.module.AudioTrackInfo;
import com.ixtavik.cbox.module.ComBuffer;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.MediaStatistics;
import com.ixtavik.cbox.module.Util;
import com.ixtavik.cbox.module.VideoTrackInfo;
import com.ixtavik.cbox.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class GLScreenRenderChannel extends MediaChannel implements IVideoPlayer {


    private static final String TAG = "GLScreenRenderChannel";
    /**
     * Last cursor image decoded in updateCursorShape; updateCursorPos sends it with every position
     * update, so it is null until a shape has arrived.
     */
    private Bitmap bmp;
    FileOutputStream fou;

    /**
     * Counters for the video path. Fields ending in ThisRound cover one stat round and are cleared
     * by reset() from ChannelStatTask, while totals keep accumulating; the bitrate and loss fields
     * are copied in by onMediaStatistics.
     */
    private class VideoStatInfo {
        public float videobitInputThisRound = 0;
        public int videoFramesInputThisRound = 0;
        public int totalVideoFramesInput = 0;
        public int videoFramesOutThisRound = 0;
        public int totalVideoFramesOut = 0;
        public int videoFramesInBuffer = 0;
        public int videoFramesQueneToDecodeThisRound = 0;
        public int videoFramesQueneToDecodeThisRoundFailed;
        public int videoFramesDecodeOutThisRound = 0;
        public int videoLoopCountThisRound = 0;
        public int videoFramesRenderThisRound = 0;
        public int videoFramesRenderFailedThisRound = 0;
        public int videoContinuouspacketloss = 0;
        public float bitrate_kbps = 0;
        public float bitrate_kbps_this_round = 0;
        public float lostrate_this_round = 0;
        public float lostrate = 0;

        /**
         * Clears the per-round input, queue, loop and render counters; the totals, the buffer
         * depth and the figures copied from onMediaStatistics are left as they are.
         */
        void reset() {
            videobitInputThisRound = 0;
            videoFramesInputThisRound = 0;
            videoFramesOutThisRound = 0;
            videoFramesQueneToDecodeThisRoundFailed = 0;
            videoFramesQueneToDecodeThisRound = 0;
            videoLoopCountThisRound = 0;
            videoFramesRenderThisRound = 0;
            videoFramesRenderFailedThisRound = 0;
        }

        @Override
        public String toString() {
            // The bit count is divided by 1000 to report kbps.
            return "VideoStatInfo{" +
                    "videobitBpsThisRound=" + videobitInputThisRound / 1000 + "kbps" +
                    ", videoFramesInputThisRound=" + videoFramesInputThisRound +
                    ", totalVideoFramesInput=" + totalVideoFramesInput +
                    ", videoFramesOutThisRound=" + videoFramesOutThisRound +
                    ", totalVideoFramesOut=" + totalVideoFramesOut +
                    ", videoFramesInBuffer=" + videoFramesInBuffer +
                    ", videoFramesQueneToDecodeThisRound=" + videoFramesQueneToDecodeThisRound +
                    ", videoFramesQueneToDecodeThisRoundFailed=" + videoFramesQueneToDecodeThisRoundFailed +
                    ", videoFramesDecodeOutThisRound=" + videoFramesDecodeOutThisRound +
                    ", videoLoopCountThisRound=" + videoLoopCountThisRound +
                    ", videoFramesRenderThisRound=" + videoFramesRenderThisRound +
                    ", videoFramesRenderFailedThisRound=" + videoFramesRenderFailedThisRound +
                    ", videoContinuouspacketloss=" + videoContinuouspacketloss +
                    '}';
        }
    }

    //AUDIO
    private MediaCodec audioDecoder = null;
    /**
     * Reused for every dequeueOutputBuffer call on the AAC decoder; decodeAudioAndPlay reads its
     * size field to learn how many PCM bytes an output buffer holds.
     */
    private MediaCodec.BufferInfo audioInfo = null;

    /**
     * Thread running PcmRender, the only writer to the AudioTrack; it is created on both the AAC
     * and the PCM path.
     */
    private HandlerThread audioThread = null;
    private Handler audioHandler = null;

    /**
     * Thread running AudioDecoderAndRender; it is started only from setAudioTrackCodecInfo, so
     * queued AAC is not decoded until codec config has arrived.
     */
    private HandlerThread audioDecodeThread = null;
    private Handler audioDecodeHandler = null;
    private Runnable audioDecodeRunner = null;
    private Runnable audioRunner = null;

    /**
     * Guards audioCond, which wakes PcmRender whenever PCM is added to bufferedPcmAudioQueue and
     * when close() wants it to exit.
     */
    private ReentrantLock audioLock = new ReentrantLock();
    private Condition audioCond = audioLock.newCondition();

    /**
     * Byte limits for buffered PCM. At 48 kHz, stereo and 16-bit (192000 bytes per second), the
     * 96000 cap is 500 ms and the 48000 target is 250 ms; reaching the cap makes dropTooOldAudio
     * cut the backlog down to the target.
     */
    private static final int MAX_BUFFERED_AUDIO_SIZE_FOR_MIRROR = 96000;
    private static final int MAX_BUFFERED_AUDIO_SIZE_FOR_MIRROR_AFTERDROP = 48000;
    private static final int MAX_AVSYNC_LIMIT_SIZE = 38400; //200ms
    /**
     * 38400 / 4 = 9600 bytes, about 50 ms at 48 kHz stereo 16-bit, which is the least that
     * dropSomeTooOldAudio removes in one pass.
     */
    private static final int MAX_GAP_STATE_ROUND_SIZE_LIMIT = MAX_AVSYNC_LIMIT_SIZE / 4;

    /**
     * Length of gapSizeStateArray; each drop in PcmRender refills all five slots with 9601.
     */
    private static final int MAX_GAP_STATE_ROUND_NUM = 5;


    /**
     * Created in streaming mode by createAacPlayer or createPcmPlayer, and released either by
     * PcmRender when it sees MC_DEAD or by close().
     */
    private AudioTrack audioPlayer = null;
    /**
     * Counters for the audio path; audioSizeInBuffer tracks the bytes waiting in
     * bufferedPcmAudioQueue and is the value PcmRender compares against its drop thresholds.
     */
    private class AudioPlayerStatInfo {
        public int totalAudioFramesInput = 0;
        public int totalAudioFramesOut = 0;
        public int audioFramesInputThisRound = 0;
        public int audioFramesOutThisRound = 0;
        public int audioFramesDropThisRound;
        public int audioSizeInThisRound = 0;
        public int audioSizeOutThisRound = 0;
        public int audioFramesInBuffer = 0;
        /**
         * Atomic because producers add to it (onAudioFrame on the caller's thread,
         * decodeAudioAndPlay on the AAC decode thread) while PcmRender subtracts on its own
         * thread.
         */
        public AtomicInteger audioSizeInBuffer = new AtomicInteger(0);
        public int dropAudioSizeThisRound;
        public int lastRoundAudioFramesInBuffer;
        public float bitrate_kbps = 0;
        public float bitrate_kbps_this_round = 0;
        public float lostrate_this_round = 0;
        public float lostrate = 0;

        public AudioPlayerStatInfo() {
            audioSizeInBuffer.set(0);
            dropAudioSizeThisRound = 0;
            lastRoundAudioFramesInBuffer = 0;


            bitrate_kbps = 0;
            bitrate_kbps_this_round = 0;

            lostrate_this_round = 0;
            lostrate = 0;
        }

        /**
         * Clears per-round counters only; audioSizeInBuffer and the totals describe live state, so
         * they survive the round.
         */
        void reset() {
            audioFramesInputThisRound = 0;
            audioFramesOutThisRound = 0;
            audioSizeInThisRound = 0;
            audioSizeOutThisRound = 0;
            dropAudioSizeThisRound = 0;
            audioFramesDropThisRound = 0;
        }

        @Override
        public String toString() {
            // The playback rate is included only while a player exists, since close() and
            // PcmRender set it to null.
            return "AudioPlayerStatInfo{" +
                    "totalAudioFramesInput=" + totalAudioFramesInput +
                    ", totalAudioFramesOut=" + totalAudioFramesOut +
                    ", audioFramesInputThisRound=" + audioFramesInputThisRound +
                    ", audioFramesOutThisRound=" + audioFramesOutThisRound +
                    ", audioFramesDropThisRound=" + audioFramesDropThisRound +
                    ", audioSizeInThisRound=" + audioSizeInThisRound +
                    ", audioSizeOutThisRound=" + audioSizeOutThisRound +
                    ", audioFramesInBuffer=" + audioFramesInBuffer +
                    ", audioSizeInBuffer=" + audioSizeInBuffer.get() +
                    ", dropAudioSizeThisRound=" + dropAudioSizeThisRound +
                    ((audioPlayer != null) ? (", playerRate=" + audioPlayer.getPlaybackRate()) : "") +
                    '}';
        }
    }
    private AudioPlayerStatInfo audioStat = new AudioPlayerStatInfo();

    /**
     * Created and started by openMediaCodecDecoder and rebuilt by ScreenRenderChannelHandler on
     * surface changes; VideoDecoderWorker feeds it only while the state is MC_RUN_FRONT.
     */
    private MediaCodec videoDecoder = null;
    private Handler videoDecodeHandler = null;
    private Runnable videoDecoderWorker = null;
    /**
     * BufferInfo reused by decodeVideoAndRender for each output dequeue.
     */
    private MediaCodec.BufferInfo info = null;
    private HandlerThread videoDecodeThread = null;


    /**
     * Encoded video frames from onVideoFrame, consumed by VideoDecoderWorker; the queue is
     * concurrent because the producer and the worker run on different threads.
     */
    private ConcurrentLinkedQueue<ComBuffer> bufferedVideoQueue = new ConcurrentLinkedQueue<>();
    /**
     * Encoded AAC frames waiting for AudioDecoderAndRender.
     */
    private ConcurrentLinkedQueue<ComBuffer> bufferedAudioQueue = new ConcurrentLinkedQueue<>();
    /**
     * Playable PCM, fed either directly by onAudioFrame or by decodeAudioAndPlay, and drained by
     * PcmRender.
     */
    private ConcurrentLinkedQueue<ComBuffer> bufferedPcmAudioQueue = new ConcurrentLinkedQueue<>();
    private VideoStatInfo videoStat = new VideoStatInfo();



    /**
     * Kept from openMediaCodecDecoder so the surface-destroyed handler can configure a new decoder
     * with the same format.
     */
    private MediaFormat format = null;
    /**
     * Runs ChannelStatTask once a second when channel statistics are enabled; cancelled in
     * close().
     */
    private Timer timer = null;
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Filled with MAX_GAP_STATE_ROUND_SIZE_LIMIT + 1 after each drop in PcmRender.
     */
    private int gapSizeStateArray[] = new int[MAX_GAP_STATE_ROUND_NUM];
    private int gapCount = 0;
	/**
	 * Gate for the partial drop in PcmRender; it is cleared after every drop, so a further partial
	 * drop needs it set again.
	 */
	private boolean canDropSomeAudio = false;

    /**
     * Decoded picture size taken from the decoder's output format and posted as a VideoSizeEvent;
     * -1 until the first format change.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    /**
     * Size used to configure the video decoder; open() reloads it from the track info and
     * openMediaCodecDecoder raises it to at least 1920x1080.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Used only to log the input count once, when the first decoded frame comes out.
     */
    private boolean firstDecodeOut = true;

    private int videoRotate = 0;
	/**
	 * When true, decodeVideoAndRender flips isRend after each output frame, so only every other
	 * decoded frame reaches the surface.
	 */
	private boolean isWCBDP = false;
	/**
	 * Switched to HEVC in the constructor for codec type 2; it also decides whether
	 * VideoDecoderWorker waits for an AVC key frame.
	 */
	private String MIME_TYPE="video/avc"; // H.264/AVC

	private int type;
	/**
	 * False while muted; onAudioFrame then discards incoming audio instead of queueing it.
	 */
	private boolean audioStatus=true;
	/**
	 * Render gate for decoded frames; it stays true unless isWCBDP toggles it.
	 */
	boolean isRend = true;

	private VideoListener videoListener;

	/**
	 * Receives frame notifications through onFrame; set to null in the constructor and in close().
	 */
	private GlSession glSession;
    public void setIsWCBDP(boolean WCBDP) {
        this.isWCBDP = WCBDP;
    }

    @Override
    public void rotate(int angle) {
        // Posts a VideoRotateEvent only when the angle actually changes, so repeated calls with
        // the same angle post nothing.
        if(getVideoRotate()!=angle){
            Log.i(TAG, "set rotate: angle:"+angle);
            videoRotate=angle;
            VideoRotateEvent rotate=new VideoRotateEvent(channelId,angle);
            EventBus.getDefault().post(rotate);
        }

    }

    public GlSession getGlSession() {
        return glSession;
    }

    public void setGlSession(GlSession glSession) {
        this.glSession = glSession;
    }

    /**
     * Reads the codec type and dimensions from the track info; nothing is opened here, since
     * open() and the surface-created message do that.
     */
    public GLScreenRenderChannel(MediaChannelInfo _mctinfo) {
        super(_mctinfo);
        Log.i(TAG, "GLScreenRenderChannel: "+_mctinfo.getVideoTrack().toString());
        // codec type 2 is H.265/HEVC
        if(_mctinfo.getVideoTrack().getVideoCodecType()== 2){
            MIME_TYPE="video/hevc";
        }
        this.type=_mctinfo.getVideoTrack().getVideoCodecType();
        this.width=_mctinfo.getVideoTrack().getWidth();
        this.height=_mctinfo.getVideoTrack().getHeight();
        this.glSession=null;
    }

    /**
     * Returns 0 on success, 1 when no decoder can be created and 2 when configure or start fails;
     * ScreenRenderChannelHandler retries only on 2 and removes the channel on 1. The decoder is
     * configured against whatever surface is current.
     */
    public int openMediaCodecDecoder() {

        Log.i(TAG,"openMediaCodecDecoder: now");
        // Small streams still get a 1920x1080 decoder: a 1280x720 track is configured as
        // 1920x1080, while larger tracks keep their own size.
        if(width<1920){
            width=1920;
        }

        if(height<1080){
            height=1080;
        }
        int ret = 0;
        try {
            videoDecoder = MediaCodec.createDecoderByType(MIME_TYPE);
        } catch (IOException ex) {
            Log.e(TAG, "createDecoder failed" + ex.getMessage());
            ret = 1;
            return ret;
        }

        if (videoDecoder == null) {
            Log.e(TAG, "Can't find video info!");
            ret = 1;
        } else {
            format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // VideoDecoderWorker drops any frame bigger than the input buffer this produces.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 446859);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            Log.i(TAG,"videoDecoder before configure");
            //当配置MediaCodec时,如果配置数据不适合，有可能抛出如下异常:
            //1 IllegalArgumentException: format参数为空或者格式错误,或者surface为空但是flag为编码
            //2 IllegalStateException: 已经配置过了
            try {
                videoDecoder.configure(format, this.surface, null, 0);
            }catch (IllegalStateException | IllegalArgumentException e){
                // The codec is released and nulled so that a later retry starts from a fresh
                // instance; returning 2 lets the surface handler try again.
                videoDecoder.release();
                videoDecoder=null;
                ret = 2;
                return ret;
            }

            Log.i(TAG,"videoDecoder.configure");
            // The scaling mode only applies to surface output.
            if(this.surface!=null) {
                videoDecoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                Log.d(TAG, "videoDecoder.setVideoScalingMode");
            }
            try {
                videoDecoder.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                videoDecoder.release();
                videoDecoder=null;
                ret = 2;
                return ret;
            }
            info = new MediaCodec.BufferInfo();

            // When called from the surface-created handler, the thread and handler already exist
            // from open(), so no second worker loop is started; they are built here only if
            // missing.
            if (videoDecodeThread == null) {
                videoDecodeThread = new HandlerThread("ScreenRender_" + getChannelId());
            }

            if (videoDecodeHandler == null) {

                videoDecodeThread.start();
                videoDecodeHandler = new ScreenRenderChannelHandler(videoDecodeThread.getLooper(), this);

                if (videoDecoderWorker == null) {
                    videoDecoderWorker = new VideoDecoderWorker();
                }

                videoDecodeHandler.post(videoDecoderWorker);
            }
        }

        return ret;
    }

    void closeMediaCodecDecoder() {
        // Teardown runs only on KitKat or newer; on older API levels the decoder and thread are
        // left in place.
        if (Util.getApiLevel() >= Build.VERSION_CODES.KITKAT) {
            //stop video
            if (videoDecodeThread != null) {
                // When called from close(), the state is already MC_DEAD, so the worker posted
                // here just returns.
                videoDecodeHandler.post(videoDecoderWorker);
                videoDecodeThread.quit();
                try {
                    // Joining waits until the decode thread has exited, so the decoder is not
                    // flushed while the worker may still be using it.
                    videoDecodeThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                videoDecodeThread=null;
                videoDecodeHandler=null;
            }
            Log.i(TAG, "channel videoDecodeThread: stop now");
            if (videoDecoder != null) {
                try {
                    // flush or stop may throw if the codec is already in an error or stopped
                    // state; release is still attempted afterward.
                    videoDecoder.flush();
                    videoDecoder.stop();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                videoDecoder.release();
                videoDecoder=null;
            }
        }
    }

    @Override
    public boolean open() {

        // A copy of the original video parameters is stored under "back_video_para" before
        // anything changes the size.
        VideoTrackInfo vtinfo = getMediaInfo().getVideoTrack();
        if (vtinfo != null) {
            VideoTrackInfo back_vtinfo = new VideoTrackInfo(vtinfo.getWidth(), vtinfo.getHeight(),
                    vtinfo.getVideoCodecType(), vtinfo.getFrameRate(), vtinfo.getBitrate());
            setProp("back_video_para", back_vtinfo);
        }

        boolean ret = true;
        // Audio is set up first; if it fails, open() returns false and neither the video thread
        // nor the stat timer is started.
        if (!creeateAudioPlayer()) {
            ret = false;
        } else {
            if(MediaConfHelper.getInstance().isEnableChannelStat()) {
                timer = new Timer();
                timer.schedule(new ChannelStatTask(), 1000, 1000);
            }

            this.width = getMediaInfo().getVideoTrack().getWidth();
            this.height = getMediaInfo().getVideoTrack().getHeight();

            // The worker starts polling now, but it idles in 10 ms steps until the surface-created
            // message opens the decoder and sets MC_RUN_FRONT.
            videoDecodeThread = new HandlerThread("ScreenRender_" + getChannelId());
            videoDecodeThread.start();
            videoDecodeHandler = new ScreenRenderChannelHandler(videoDecodeThread.getLooper(), this);
            videoDecoderWorker = new VideoDecoderWorker();
            videoDecodeHandler.post(videoDecoderWorker);

        }

        return ret;
    }

    /**
     * Codec types other than 100 and 101 get no audio player, and open() still succeeds.
     */
    private boolean creeateAudioPlayer() {

        // codec type 101 is AAC, 100 is PCM
        if (getMediaInfo().getAudioTrack().getAudioCodecType() == 101)
        {
            return createAacPlayer();
        }else if (getMediaInfo().getAudioTrack().getAudioCodecType() == 100) {
            return createPcmPlayer();
        }

        return true;
    }

    private boolean createAacPlayer() {
        boolean ret = true;

        try {
            audioDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
        } catch (IOException ex) {
            Log.e(TAG, "createaudioDecoder failed" + ex.getMessage());
            ret = false;
            return ret;
        }

        if (audioDecoder == null) {
            Log.e(TAG, "Can't find audio info!");
            ret = false;
        } else {
            // Configured without codec-specific data; setAudioTrackCodecInfo reconfigures it once
            // the AAC config bytes arrive.
            MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
            ByteBuffer[] codecInputBuffers;
            try {
                audioDecoder.configure(audioFormat, null, null, 0);
                audioDecoder.start();
                codecInputBuffers = audioDecoder.getInputBuffers();
            } catch (Exception ex) {
                ex.printStackTrace();
                audioDecoder.release();
                audioDecoder = null;
                ret = false;
                return ret;
            }

            // minSize is negative when the device rejects these parameters, and open() then fails.
            int minSize = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            Log.e(TAG, "audioDecoder! getInputBuffers size:" + codecInputBuffers.length + " minSize:" + minSize);
            if (minSize < 0) {
                ret = false;
            } else {
                // The buffer size is the device minimum, so most buffering happens in
                // bufferedPcmAudioQueue, whose depth PcmRender controls.
                audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
                audioPlayer.play();
                audioInfo = new MediaCodec.BufferInfo();

                audioThread = new HandlerThread("channel_pcm_audio_" + getChannelId());
                audioThread.start();

                audioRunner = new PcmRender();
                audioHandler = new Handler(audioThread.getLooper());
                audioHandler.post(audioRunner);

            }

        }

        return ret;
    }

    /**
     * Reconfigures the AAC decoder with codec-specific data, stored under the format key given in
     * metaDscp, and starts the AAC decode thread. It expects createAacPlayer to have created
     * audioDecoder already.
     */
    public void setAudioTrackCodecInfo(byte[] _codec,String metaDscp) {
        Log.i(TAG, "setTrackCodecInfo metaDscp:"+metaDscp);
        MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
        //AAC编码器参数
        ByteBuffer csd0 = ByteBuffer.allocate(Math.max(5, _codec.length + 1));
        // The capacity is the config length plus one trailing zero, but at least 5. For example, 2
        // config bytes give capacity 5, and after the put and the flip the limit is 3, so the
        // decoder sees the 2 bytes plus the zero.
        csd0.put(_codec);
        csd0.put((byte) 0);
        ((Buffer) csd0).flip();

        Log.i(TAG, "conf aac codec:" + csd0+ " metaDscp:" + metaDscp);
        audioFormat.setByteBuffer(metaDscp, csd0);

        //启动解码器
        if (audioDecoder != null) {
            try {
                // Stop, configure and start is the MediaCodec sequence for applying a new format
                // to a running codec; any failure removes the whole channel through CastManager.
                audioDecoder.stop();
                audioDecoder.configure(audioFormat, null, null, 0);
                audioDecoder.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                CastManager.getMgr().kickout(CastManager.getMgr().getChannelById(getChannelId()));
            }
        }

        // Each call creates and starts a new decode thread.
        audioDecodeThread = new HandlerThread("channel_audio_decode_" + getChannelId());
        audioDecodeThread.start();

        audioDecodeRunner = new AudioDecoderAndRender();
        audioDecodeHandler = new Handler(audioDecodeThread.getLooper());
        audioDecodeHandler.post(audioDecodeRunner);

        Log.i(TAG, "conf aac codec success:" + csd0 + " metaDscp:" + metaDscp);

    }

    /**
     * PCM path: the AudioTrack uses the track's sample rate, always stereo and 16-bit, and
     * onAudioFrame feeds PcmRender directly.
     */
    private boolean createPcmPlayer() {
        boolean ret = true;
        AudioTrackInfo ainfo = getMediaInfo().getAudioTrack();

        int minSize = AudioTrack.getMinBufferSize(ainfo.getSampleRate(), AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minSize < 0) {
            ret = false;
        } else {
            audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, ainfo.getSampleRate(), AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
            audioPlayer.play();

            audioThread = new HandlerThread("channel_pcm_audio_" + getChannelId());
            audioThread.start();

            audioRunner = new PcmRender();
            audioHandler = new Handler(audioThread.getLooper());
            audioHandler.post(audioRunner);

        }

        return ret;
    }

    @Override
    public void close() {
        Log.i(TAG, "GLScreenRenderChannel close: start");
        // The state is set to MC_DEAD first so every worker loop sees it and stops rescheduling
        // before its thread is quit.
        if (state != MCState.MC_DEAD) {
            setState(MCState.MC_DEAD);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            closeMediaCodecDecoder();
            // stop audio and release
            if (audioDecodeThread != null) {
                // The decode runner is posted again so it can see MC_DEAD and release the decoder;
                // the thread is then quit and joined.
                audioDecodeHandler.post(audioDecodeRunner);
                audioDecodeThread.quit();
                try {
                    audioDecodeThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The runner sets the field to null when it releases the decoder itself, so this check
            // avoids a second release.
            if (audioDecoder != null) {
                try {
                    audioDecoder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                audioDecoder.release();
                audioDecoder=null;
            }

            if (audioHandler != null) {
                try {
                    // Wakes PcmRender if it is blocked on audioCond so it can observe MC_DEAD and
                    // finish before the join.
                    audioLock.lock();
                    audioCond.signal();
                } finally {
                    audioLock.unlock();
                }
                audioHandler.post(audioRunner);
                audioThread.quit();
                try {
                    audioThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // PcmRender may already have released the player and set it to null, hence the
                // check.
                if (audioPlayer != null) {
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer=null;
                }

            }
            Log.i(TAG, "GLScreenRenderChannel close: end");

            this.glSession=null;
        }
    }

    @Override
    public void onFrame(int frameLen, int w, int h) {
        // Frame notifications are dropped when no GL session is attached.
        if(glSession!=null){
            glSession.onFrame(frameLen,w,h);
        }

    }

    @Override
    public void setMute() {
        super.setMute();
        // Mute affects incoming audio only; PCM that is already buffered keeps playing until it is
        // drained.
        audioStatus=false;
    }

    @Override
    public void setUnmute() {
        super.setUnmute();
        audioStatus=true;
    }

    @Override
    public void onAudioFrame(byte[] _audioBuffer, int _len, long _ts) {
        // Type 100 is raw PCM and goes straight to the render queue; every other type is treated
        // as AAC and waits for the decode thread.
        ComBuffer data = new ComBuffer(_audioBuffer, _len, _ts);
        if(audioStatus){
            if (getMediaInfo().getAudioTrack().getAudioCodecType() == 100) {
                bufferedPcmAudioQueue.offer(data);

                // The accounting is done here because PCM never passes through decodeAudioAndPlay,
                // which does the same accounting for decoded AAC.
                audioStat.audioFramesInputThisRound++;
                audioStat.audioSizeInThisRound += data.getLen();
                audioStat.audioSizeInBuffer.addAndGet(data.getLen());
                audioStat.totalAudioFramesInput++;

                // The signal is sent under the lock so that PcmRender, waiting on audioCond, wakes
                // and drains the new data.
                try {
                    audioLock.lock();
                    audioCond.signal();
                } finally {
                    audioLock.unlock();
                }
            } else {
                bufferedAudioQueue.offer(data);


            }
        }
    }

    /**
     * Prefers the crop rectangle, whose bounds are inclusive: crop-left 0 and crop-right 1919 give
     * 1920. Falls back to the plain width, and returns 0 if neither is present.
     */
    private int getWidthFromMediaFormat(MediaFormat format) {

        int width = 0;
        if (format.containsKey("crop-right") && format.containsKey("crop-left")) {
            int crop_right = format.getInteger("crop-right");
            int crop_left  = format.getInteger("crop-left");
            width = crop_right + 1 - crop_left;
        } else if(format.containsKey(MediaFormat.KEY_WIDTH)) {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            Log.d(TAG, "onOutputFormatChanged format width = "+width+" format:" + format.toString());
        }
        return width;
    }

    /**
     * Uses the same rule as for width: crop-top 0 and crop-bottom 1079 give 1080, and 0 comes back
     * if no key is present.
     */
    private int getHeightFromMediaFormat(MediaFormat format) {

        int height = 0;
        if (format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
            int crop_top= format.getInteger("crop-top");
            int crop_bottom  = format.getInteger("crop-bottom");
            height = crop_bottom + 1 - crop_top;
        } else if(format.containsKey(MediaFormat.KEY_HEIGHT)) {
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            Log.d(TAG, "onOutputFormatChanged format width = "+height+" format:" + format.toString());
        }
        return height;
    }

    /**
     * Takes at most one output buffer per call. A format change updates the size and posts a
     * VideoSizeEvent. A real buffer is rendered to the surface only when the channel is in front
     * and isRend allows it; otherwise it is released without rendering.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void decodeVideoAndRender(long _timeoutUs) {
        int outIndex;

        try {
            // An IllegalStateException from a codec that is not running simply skips this call.
            outIndex=videoDecoder.dequeueOutputBuffer(this.info, _timeoutUs);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return;
        }
        switch (outIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                try {
                    Log.d(TAG, "New format " + videoDecoder.getOutputFormat());
                    MediaFormat fmt=videoDecoder.getOutputFormat();
                    videoWidth = getWidthFromMediaFormat(fmt);
                    videoHeight = getHeightFromMediaFormat(fmt);
                    VideoSizeEvent event=new VideoSizeEvent(channelId,videoWidth,videoHeight);
                    EventBus.getDefault().post(event);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                break;
            default: {

                if (this.firstDecodeOut) {
                    this.firstDecodeOut = false;
                    Log.i(TAG, "decodeVideoAndRender first out frame input num:" + videoStat.totalVideoFramesInput);
                }
                // Frames decoded while the channel is in the background are still released so the
                // decoder keeps moving, but they are counted as render failures.
                boolean doRender = (state == MCState.MC_RUN_FRONT);

                try {
                    if (doRender&&isRend) {
                        videoStat.videoFramesRenderThisRound++;
                        doRender=true;
                    } else {
                        videoStat.videoFramesRenderFailedThisRound++;
                        doRender=false;
                    }
                    videoDecoder.releaseOutputBuffer(outIndex, doRender);
					// With isWCBDP set, outputs 1, 2, 3 and 4 are rendered, skipped, rendered and
					// skipped.
					if(isWCBDP)
						isRend=!isRend;
                } catch (Exception e) {
                    e.printStackTrace();
                }


                videoStat.videoFramesOutThisRound++;
                videoStat.totalVideoFramesOut++;
                break;
            }
        }
    }

    /**
     * Stores the surface, then asks the decode thread to rebuild the decoder: null means
     * destroyed, anything else means created. Nothing is sent for a dead channel or before open()
     * has created the handler.
     */
    @Override
    public void setSurface(Surface surface) {
        Log.i(TAG, "setSurface surface:" + surface);
        this.surface = surface;
        if (MCState.MC_DEAD != this.state) {
            Message msg = new Message();
            msg.what = this.surface==null? CastManager.MSG_UI_SURFACE_DESTROYED:CastManager.MSG_UI_SURFACE_CREATED;
            if(this.videoDecodeHandler!=null) {
                this.videoDecodeHandler.sendMessage(msg);
            }
        }
    }

    public int getVideoRotate() {
        return videoRotate;
    }

    /**
     * onStart is called at once on the new listener, so a null listener would fail here.
     */
    @Override
    public void setVideoListener(VideoListener videoListener) {
        this.videoListener=videoListener;
        videoListener.onStart();
    }

    /**
     * Runs on the video decode thread and reposts itself every 10 ms. While the channel is not in
     * front it only waits, so frames pile up in bufferedVideoQueue. In front, it feeds as many
     * queued frames as the codec will take and drains output after each one.
     */
    private class VideoDecoderWorker implements Runnable {

        /**
         * Starts true, so for AVC nothing is fed until a key frame arrives; once cleared, it is
         * not set back for this worker.
         */
        private boolean isWaitIFrame = true;
        private long firstTs = 0;
        private boolean firstInFrame = true;
        /**
         * Count of non-key frames dropped while waiting; the 61st drop asks the sender for a new
         * key frame and resets the count.
         */
        private int noIFrameTime =0;

        @RequiresApi(api = Build.VERSION_CODES.M)
        public void run() {
            videoStat.videoLoopCountThisRound++;
            if (MCState.MC_DEAD == state) {
                Log.d(TAG, "GLScreenRenderChannel.run() state = MC_DEAD id:" + getChannelId());
                return;
            }
            if (state != MCState.MC_RUN_FRONT) {
                videoDecodeHandler.postDelayed(this, 10);
                return ;
            }
            while (!bufferedVideoQueue.isEmpty() && state != MCState.MC_DEAD) {
                ComBuffer b = null;
                // Only AVC streams are screened for key frames; HEVC frames go to the decoder
                // without a check.
                if(!MIME_TYPE.equals("video/hevc")) {
                    if(isWaitIFrame){
                        // The key frame is only peeked here, so it stays queued and is taken below
                        // once an input buffer is secured.
                        b = bufferedVideoQueue.peek();
                        if(!Util.isAvcKeyFrame(b)) {
                            Log.i(TAG, "run: drop a video when wait IFrame");
                            noIFrameTime ++;
                            if(noIFrameTime > 60){
                                noIFrameTime = 0;
                                MediaChannel channel = CastManager.getMgr().getChannelById(channelId);
                                if(channel!=null) {
                                    //自恢复机制, 一直等不到I帧时请求发送端重发I帧
                                    CastManager.getMgr().reqIFrame(channel);
                                }
                            }

                            bufferedVideoQueue.poll();
                            continue;
                        }else{
                            isWaitIFrame = false;
                            noIFrameTime = 0;
                            Log.i(TAG, "run: get IFrame now");
                        }
                    }
                }
                ByteBuffer[] codecInputBuffers;
                int inIndex;
                try {
                    codecInputBuffers = videoDecoder.getInputBuffers();
                    inIndex = videoDecoder.dequeueInputBuffer(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    videoDecodeHandler.postDelayed(this, 10);
                    return;
                }

                // When no input buffer is free, the frame stays at the head of the queue, output
                // is drained to free space, and the worker retries in 10 ms.
                if (inIndex < 0) {
                    videoStat.videoFramesQueneToDecodeThisRoundFailed++;
                    decodeVideoAndRender(0L);
                    videoDecodeHandler.postDelayed(this, 10);
                    return;
                }

                ByteBuffer buffer = codecInputBuffers[inIndex];
                ((Buffer) buffer).clear();
                b = bufferedVideoQueue.poll();
                // A frame larger than the codec's input buffer is dropped, and the buffer goes
                // back to the codec empty.
                if (b.getLen() > buffer.remaining()) {
                    videoDecoder.queueInputBuffer(inIndex, 0, 0, 0, 0);
                    continue;
                }
                buffer.put(b.buffer, 0, b.getLen());
                long ts = b.getTs();

                ((Buffer) buffer).flip();
                videoStat.videoFramesQueneToDecodeThisRound++;
                // The first frame is queued with its own timestamp, which is recorded; later
                // frames are queued relative to it, so with firstTs 5000 a frame at 5040 gets 40.
                if (this.firstInFrame) {
                    this.firstInFrame = false;
                    this.firstTs = ts;
                    try {
                        videoDecoder.queueInputBuffer(inIndex, 0, buffer.limit(), ts, 0);
                    } catch (MediaCodec.CryptoException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        videoDecoder.queueInputBuffer(inIndex, 0, buffer.limit(), ts - this.firstTs, 0);
                    } catch (MediaCodec.CryptoException ex) {
                        ex.printStackTrace();
                    }
                }

                decodeVideoAndRender(0L);
            }



            // This drain also runs when the queue is empty, so frames still inside the decoder
            // keep coming out.
            decodeVideoAndRender(0L);

            // The handler is null once closeMediaCodecDecoder has cleared it, which ends the loop.
            if (videoDecodeHandler != null) {
                videoDecodeHandler.postDelayed(this, 10);
            }


        }
    }

    /**
     * Drops from the oldest end until at most 48000 bytes remain. With 100000 bytes in 4096-byte
     * frames, 12 drops leave 50848 and the 13th leaves 46752, so 13 frames go. Dropped frames are
     * counted as output so the totals stay balanced.
     */
    private void dropTooOldAudio() {
        int dropNum = 0;
        while (!bufferedPcmAudioQueue.isEmpty() && audioStat.audioSizeInBuffer.get() > MAX_BUFFERED_AUDIO_SIZE_FOR_MIRROR_AFTERDROP) {
            ComBuffer buf = bufferedPcmAudioQueue.poll();
            audioStat.totalAudioFramesOut++;
            audioStat.audioFramesDropThisRound++;
            audioStat.dropAudioSizeThisRound += buf.getLen();
            audioStat.audioSizeInBuffer.addAndGet(buf.getLen() * -1);
            dropNum++;
        }
        Log.w("CHANNEL_STATE", "dropTooOldAudio: dropAudio num:" + dropNum + " channel:" + getChannelId());
    }

    /**
     * Drops whole frames from the oldest end until at least 9600 bytes are gone. With 3840-byte
     * frames, two drops reach only 7680, so a third is needed and 11520 bytes are removed.
     */
    private void dropSomeTooOldAudio() {
        int dropSize = 0;
        int dropNum = 0;
        while (!bufferedPcmAudioQueue.isEmpty() && dropSize < MAX_GAP_STATE_ROUND_SIZE_LIMIT) {
            ComBuffer buf = bufferedPcmAudioQueue.poll();
            audioStat.totalAudioFramesOut++;
            audioStat.audioFramesDropThisRound++;
            audioStat.dropAudioSizeThisRound += buf.getLen();
            audioStat.audioSizeInBuffer.addAndGet(buf.getLen() * -1);
            dropSize += buf.getLen();
            dropNum++;
        }
        Log.w("CHANNEL_STATE", "dropSomeTooOldAudio: dropAudio num:" + dropNum + " channel:" + getChannelId());
    }

    /**
     * Maps 0 to 100 onto AudioTrack gain 0.0 to 1.0 for both channels, so 50 gives 0.5; the player
     * call is skipped when no player exists.
     */
    @Override
    public void setVolume(int value){
        Log.d(TAG, "setVolume: "+value);
        super.setVolume(value);
        float  v=((float)value)/100;
        if(audioPlayer!=null)audioPlayer.setStereoVolume(v,v);
    }

    /**
     * AAC decode loop on its own thread: each run feeds one queued frame when the codec has an
     * input buffer, then collects any decoded PCM through decodeAudioAndPlay. It reposts at once
     * while input remains and every 10 ms when idle, and on MC_DEAD it releases the decoder and
     * stops.
     */
    private class AudioDecoderAndRender implements Runnable {

        public void run() {
            if (MCState.MC_DEAD == state) {
                if(audioDecoder!=null){
                    try {
                        audioDecoder.stop();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    audioDecoder.release();
                    audioDecoder=null;
                }

                Log.d(TAG, "AudioDecoderAndRender exit channel:" + getChannelId());
                return;
            }

            // The whole step holds the queue's monitor; onAudioFrame offers without it, which the
            // concurrent queue allows.
            synchronized (bufferedAudioQueue) {
                if (!bufferedAudioQueue.isEmpty()) {
                    ByteBuffer[] codecInputBuffers;
                    int inIndex;
                    try {
                        codecInputBuffers = audioDecoder.getInputBuffers();
                        // Waits up to 10 ms for an input buffer.
                        inIndex = audioDecoder.dequeueInputBuffer(10000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    if (inIndex >= 0) {
                        ByteBuffer buffer = codecInputBuffers[inIndex];
                        ((Buffer) buffer).clear();
                        ComBuffer b = bufferedAudioQueue.poll();
                        buffer.put(b.buffer, 0, b.getLen());
                        ((Buffer) buffer).flip();
                        try {
                            audioDecoder.queueInputBuffer(inIndex, 0, b.getLen(), b.ts, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        decodeAudioAndPlay(0L);
                        if (bufferedAudioQueue.isEmpty()) {
                            audioDecodeHandler.postDelayed(this, 10);
                        } else {
                            audioDecodeHandler.post(this);
                        }
                    } else {
                        // With no input buffer free, it waits up to 10 ms for output instead,
                        // which frees input buffers, and then tries again at once.
                        decodeAudioAndPlay(10000L);
                        audioDecodeHandler.post(this);
                    }
                } else {
                    decodeAudioAndPlay(0L);
                    audioDecodeHandler.postDelayed(this, 10);
                }

            }
        }
    }

    /**
     * Takes one output buffer from the AAC decoder, copies its PCM into a new ComBuffer with
     * timestamp 0, queues it for PcmRender and signals the condition. Format and buffer-change
     * notices are only logged.
     */
    private void decodeAudioAndPlay(long _timeoutUs) {
        ByteBuffer[] codecOutputBuffers;
        int outputIndex;
        try {
            codecOutputBuffers = audioDecoder.getOutputBuffers();
            outputIndex = audioDecoder.dequeueOutputBuffer(audioInfo, _timeoutUs);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        switch (outputIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");

                try {
                    codecOutputBuffers = audioDecoder.getOutputBuffers();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                try {
                    Log.d(TAG, "New format " + audioDecoder.getOutputFormat());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                break;
            default:
                // An empty output buffer is released without queueing anything.
                if (audioInfo.size > 0) {
                    ByteBuffer buffer = codecOutputBuffers[outputIndex];
                    ComBuffer pcmBuf = new ComBuffer(audioInfo.size);

                    buffer.get(pcmBuf.getBuffer(), 0, audioInfo.size);
                    ((Buffer) buffer).clear();
                    pcmBuf.setLen(audioInfo.size);
                    pcmBuf.setTs(0);
                    audioStat.audioFramesInputThisRound++;
                    audioStat.audioSizeInThisRound += audioInfo.size;
                    audioStat.audioSizeInBuffer.addAndGet(audioInfo.size);

                    audioStat.totalAudioFramesInput++;
                    bufferedPcmAudioQueue.offer(pcmBuf);
                    try {
                        audioLock.lock();
                        audioCond.signal();
                    } finally {
                        audioLock.unlock();
                    }
                }

                try {
                    // Released with render set to false because the audio was copied out above;
                    // the codec does not render it.
                    audioDecoder.releaseOutputBuffer(outputIndex, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * The sole writer to the AudioTrack. Each run waits for a signal, drains the PCM queue while
     * applying the drop policy, and reposts itself; on MC_DEAD it stops and releases the player.
     */
    private class PcmRender implements Runnable {

        public void run() {
            if (MCState.MC_DEAD == state) {
                if(audioPlayer!=null){
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer=null;
                }
                Log.d(TAG, "PcmRender exit channel:" + getChannelId());
                return;
            }

            try {
                // The render thread sleeps here until a producer signals after queueing PCM. It
                // drains the whole queue on each wake-up, so one signal may cover several frames.
                // The state is checked under the lock, so a close() that signalled before this
                // wait began is not missed.
                audioLock.lock();
                if (state != MCState.MC_DEAD) audioCond.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                audioLock.unlock();
            }

            while (!bufferedPcmAudioQueue.isEmpty() && state != MCState.MC_DEAD) {
                // With dropping enabled, a backlog of 96000 bytes or more is cut to 48000, and a
                // backlog above 38400 bytes gets a partial drop only when canDropSomeAudio is set.
                // In every other case the frame at the head is written.
                if (audioStat.audioSizeInBuffer.get() >= MAX_BUFFERED_AUDIO_SIZE_FOR_MIRROR && MediaConfHelper.getInstance().isEnableChannelDropAudio()) {
                    dropTooOldAudio();
                    canDropSomeAudio = false;
                    for(int i = 0; i < MAX_GAP_STATE_ROUND_NUM; i++) {
                        gapSizeStateArray[i] = MAX_GAP_STATE_ROUND_SIZE_LIMIT + 1;
                    }
                    continue;
                } else if (audioStat.audioSizeInBuffer.get() > MAX_AVSYNC_LIMIT_SIZE && canDropSomeAudio && MediaConfHelper.getInstance().isEnableChannelDropAudio()) {
                    dropSomeTooOldAudio();
                    canDropSomeAudio = false;
                    for(int i = 0; i < MAX_GAP_STATE_ROUND_NUM; i++) {
                        gapSizeStateArray[i] = MAX_GAP_STATE_ROUND_SIZE_LIMIT + 1;
                    }
                    continue;
                }
                ComBuffer buffer = bufferedPcmAudioQueue.poll();
                // In streaming mode this write blocks until the AudioTrack accepts the data, which
                // paces the loop at playback speed.
                audioPlayer.write(buffer.getBuffer(), 0, buffer.getLen());
                audioStat.totalAudioFramesOut++;
                audioStat.audioFramesOutThisRound++;
                audioStat.audioSizeOutThisRound += buffer.getLen();
                audioStat.audioSizeInBuffer.addAndGet(buffer.getLen() * -1);
            }

            // Reposts at once; the next run blocks on audioCond, so this does not spin.
            if (state != MCState.MC_DEAD) {
                if(audioHandler!=null) audioHandler.post(this);
            } else {
                if(audioPlayer!=null){
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer=null;
                }
                Log.d(TAG, "PcmRender exit channel:" + getChannelId());

            }

        }
    }

    /**
     * Handles the surface messages from setSurface on the video decode thread, so decoder rebuilds
     * never overlap with VideoDecoderWorker runs.
     */
    private class ScreenRenderChannelHandler extends Handler {
        MediaChannel channel;
        public ScreenRenderChannelHandler(Looper looper, MediaChannel c) {
            super(looper);
            this.channel = c;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CastManager.MSG_UI_SURFACE_CREATED) {
                Log.i(TAG, "handleMessage MSG_UI_SURFACE_CREATED: start" + bufferedVideoQueue.size());
                // Any existing decoder is torn down before a new one is opened on the new surface.
                if (videoDecoder != null) {

                    try {
                        videoDecoder.flush();
                        videoDecoder.stop();
                        videoDecoder.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        videoDecoder.release();
                        videoDecoder=null;
                    }

                }
                // Makes up to 10 attempts, each after a 10 ms sleep. A result of 0 brings the
                // channel to the front and requests a key frame so decoding can restart; 1 removes
                // the channel; 2 retries. If all ten attempts return 2, the state is left
                // unchanged.
                for(int i = 0 ;i <10;i++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int ret =  openMediaCodecDecoder();
                    if (ret == 0) {
                        setState(MCState.MC_RUN_FRONT);
                        CastManager.getMgr().reqIFrame(this.channel);
                        break;
                    } else if (ret != 2){
                        CastManager.getMgr().kickout(CastManager.getMgr().getChannelById(getChannelId()));
                        break;
                    } else {
                        Log.i(TAG, "handleMessage: MSG_UI_SURFACE_CREATED openMediaCodecDecoder failed retry");
                    }
                }
                Log.i(TAG, "handleMessage MSG_UI_SURFACE_CREATED: end" + bufferedVideoQueue.size());




            } else if (msg.what == CastManager.MSG_UI_SURFACE_DESTROYED) {
                // Rebuilds the decoder against the current surface value, which is null after a
                // destroy, using the saved format. It then moves the channel to the back so the
                // worker stops feeding it and queued frames wait for the next surface.
                try {
                    if (videoDecoder != null) {
                        try {
                            videoDecoder.flush();
                            videoDecoder.stop();
                            videoDecoder.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                            videoDecoder.release();
                            videoDecoder=null;
                        }
                        try {
                            videoDecoder = MediaCodec.createDecoderByType(MIME_TYPE);
                        } catch (IOException ex) {
                            Log.e(TAG, "createDecoder failed" + ex.getMessage());
                            return;
                        }
                        videoDecoder.configure(format, surface, null, 0);
                        videoDecoder.start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                setState(MCState.MC_RUN_BACK);
            }
        }
    }

    /**
     * Called for each encoded frame; it only queues and counts, and decoding happens on the worker
     * thread.
     */
    @Override
    public void onVideoFrame(byte[] videoBuffer, int _len, long _ts) {
        ComBuffer data = new ComBuffer(videoBuffer, _len, _ts);
        bufferedVideoQueue.offer(data);
        videoStat.videoFramesInputThisRound++;
        videoStat.totalVideoFramesInput++;

    }

    /**
     * Runs every second on the Timer's thread: it records queue depths, logs both stat blocks and
     * clears their per-round counters. audioFramesInBuffer reports the encoded AAC queue, not the
     * PCM queue.
     */
    private class ChannelStatTask extends TimerTask {
        public void run() {
            videoStat.videoFramesInBuffer = bufferedVideoQueue.size();
            audioStat.audioFramesInBuffer = bufferedAudioQueue.size();
            Log.i("CHANNEL_STAT", "channel id:" + getChannelId() + " " + videoStat.toString() + " " + audioStat.toString() + " poolStat:");

            videoStat.reset();
            audioStat.reset();

        }
    }

    /**
     * Copies the transport bitrate and loss figures into both stat objects; only the per-round
     * loss rates are logged here.
     */
    @Override
    public void onMediaStatistics(MediaStatistics _vs, MediaStatistics _as) {
        if (audioStat != null) {
            audioStat.bitrate_kbps = _as.getBitrateKbps();
            audioStat.bitrate_kbps_this_round = _as.getBitrateKbpsCurRound();
            audioStat.lostrate = _as.getLostRate();
            audioStat.lostrate_this_round = _as.getLostRateCurRound();
        }

        if (videoStat != null) {
            videoStat.bitrate_kbps = _vs.getBitrateKbps();
            videoStat.bitrate_kbps_this_round = _vs.getBitrateKbpsCurRound();
            videoStat.lostrate = _vs.getLostRate();
            videoStat.lostrate_this_round = _vs.getLostRateCurRound();
        }

        Log.i(TAG, "onMediaStatistics: audio_lostrate_this_round:" + _as.getLostRateCurRound() + " video_lostrate_this_round:" + _vs.getLostRateCurRound());

    }

    /**
     * The post is sticky, so a UI subscriber that registers later still receives the hidden state;
     * mode 1 is the visibility event, as in ctrl.
     */
    @Override
    public void hindCursor(){
        isShow = false;
        EventBus.getDefault().postSticky(new MouseEvent(isShow,getChannelId(),1));

    }

    @Override
    public void updateCursorShape(byte[] pngData) {
        // Empty data is ignored, so the previous cursor image stays.
        if(pngData.length==0){
            return;
        }
        bmp = BitmapFactory.decodeByteArray(pngData, 0, pngData.length);
        EventBus.getDefault().postSticky(new MouseEvent(bmp,getChannelId(),2));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void updateCursorPos(short x, short y) {
        // Position updates are posted non-sticky with mode 3 and the last decoded cursor image.
        EventBus.getDefault().post(new MouseEvent(bmp, x, y,getChannelId(),3));

    }

    private boolean isShow = false;
    /**
     * Types 0 and 1 are forwarded as a FullScreenEvent; 7 hides and 8 shows the cursor through the
     * same sticky mode-1 event that hindCursor posts.
     */
    @Override
    public void ctrl(int type) {
        super.ctrl(type);
        Log.d(TAG, "  ctrl: "+type);
        if(type==0||type==1){
            EventBus.getDefault().post(new FullScreenEvent(getChannelId(),type));
        }

        if(type == 7){
            Log.i(TAG, "event 7: ");
            isShow = false;
            EventBus.getDefault().postSticky(new MouseEvent(isShow,getChannelId(),1));
        } else if(type == 8){
            isShow = true;
            Log.i(TAG, "event 8: ");
            EventBus.getDefault().postSticky(new MouseEvent(isShow,getChannelId(),1));
        }
    }
}
