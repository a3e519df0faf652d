/*
 * Overlays playback controls on a video player: a seek bar, play and pause icons, and current and
 * total time labels. They are driven by touch, D-pad keys and per-frame callbacks from the
 * IVideoPlayer passed to setVideoPlayer. Positions are kept in milliseconds, as the 10s unit and
 * the one-hour format threshold show, and are divided by 1000 before each seek. Every play, pause
 * or seek calls ctrlState.trigger(), and ctrlState reports back through onIdle and onBusy, which
 * hide or show the control bar. A short left/right press jumps one unitTime on release, while a
 * held press accumulates skipTime and previews the target on the bar until the key is released.
 */
package com.ixtavik.bj60Box.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavik.bj60Box.event.DisplayEvent;
import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.video.monostate.StateNotify;
import com.ixtavik.bj60Box.video.monostate.VideoCtrlState;
import com.ixtavik.bjcastsdk.R;

import org.greenrobot.eventbus.EventBus;

public class VideoController extends RelativeLayout implements VideoListener, StateNotify {
    private static final String TAG = VideoController.class.getSimpleName();

    protected RelativeLayout rlVideo;
    protected RelativeLayout rlController;
    protected ProgressBar progressBar;
    protected ImageView ivPlay, ivPause;
    protected TextView tvTimeCurrent, tvTimeEnd;
    protected IVideoPlayer videoPlayer;
    protected boolean isPlaying;
    /**
     * Has this view as its notifier, so its state changes arrive as onIdle and onBusy below.
     */
    protected VideoCtrlState ctrlState;

    /**
     * Jump in milliseconds for a single short left/right press.
     */
    protected int unitTime = 10000; // 10s
    /**
     * Total jump built up while a left/right key is held, 10000 per key repeat; applied and reset
     * to 0 on key up.
     */
    protected int skipTime = 0;

    /**
     * True after the first key-down of a left/right press and cleared by a repeat, so onKeyUp can
     * tell a tap from a hold.
     */
    private boolean shortPress = false;
    /**
     * Preview position shown on the bar during a hold, seeded from the player on the first repeat.
     */
    private int currentPts = 0;
    /**
     * True when no hold is in progress; while false, onPerFrame stops overwriting the bar so the
     * held preview stays visible.
     */
    private boolean progressLongPress = true;
    private DisplayEvent event;

    public VideoController(Context context) {
        super(context);
        initViews(context);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    protected void initViews(Context context){
        rlVideo = (RelativeLayout)inflate(context, R.layout.video_controller, this);
        rlController = (RelativeLayout)rlVideo.findViewById(R.id.rl_controller);
        progressBar = (ProgressBar)rlVideo.findViewById(R.id.pb_video_progress);
        ivPlay = (ImageView)rlVideo.findViewById(R.id.iv_play);
        ivPause = (ImageView)rlVideo.findViewById(R.id.iv_pause);
        tvTimeCurrent = (TextView)rlVideo.findViewById(R.id.tv_time_current);
        tvTimeEnd = (TextView)rlVideo.findViewById(R.id.tv_time_end);

        ivPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        ivPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        progressBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a player the touch is not consumed, so it can reach other listeners.
                if(videoPlayer == null){
                    return false;
                }
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        DLog.d(TAG, "progress touch x: " + event.getX() + ", progress width: " + progressBar.getWidth());
						if (progressBar == null || progressBar.getWidth() <= 0) {
							return true;
						}
                        // Maps the touch x onto the bar's range; the long cast keeps max * x from
                        // overflowing int. Example: max 120000, width 600, x 150 gives 30000, and
                        // the seek below receives 30.
                        int progress = (int) ((long) progressBar.getMax() * (int)event.getX() / progressBar.getWidth());
                        if(progress > progressBar.getMax()){
                            progress = progressBar.getMax();
                        }
                        progressBar.setProgress(progress);
                        int pts = progress / 1000;
                        videoPlayer.seek(pts);
                        ctrlState.trigger();
                    }catch (Exception e){

                    }
                    return true;
                }
                return false;
            }
        });



        ctrlState = new VideoCtrlState();
        ctrlState.setNotify(this);
        ctrlState.toIdle();
    }

    public void setVideoPlayer(IVideoPlayer videoPlayer){
        this.videoPlayer = videoPlayer;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        DLog.d(TAG, "onKeyDown, keycode: " + keyCode);
        // Up/down toggles the control bar; left/right/center also force it visible before acting.
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if(rlController.getVisibility() == View.GONE){
                    rlController.setVisibility(View.VISIBLE);
                }
                else{
                    rlController.setVisibility(View.GONE );
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                rlController.setVisibility(View.VISIBLE);

                // A repeat count of 0 is the first key-down of a press; later repeats come from
                // holding the key.
                if(event.getRepeatCount() == 0) {
                    event.startTracking();
                    shortPress = true;
                }
                else{
                    // Only the first repeat of a hold reads the player's position; later repeats
                    // build on currentPts.
                    if(progressLongPress){
                        currentPts = videoPlayer.getPts();
                        progressLongPress = false;
                    }
                    // Example: three repeats of the right key leave skipTime at 30000 and the bar
                    // 30000 past the position read at the first repeat.
                    skipTime += 10000;
                    shortPress = false;
                    if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        currentPts = currentPts + 10000;
                        progressBar.setProgress(currentPts);
                    }
                    else{
                        currentPts = currentPts - 10000;
                        progressBar.setProgress(currentPts);
                    }
                }
                return false;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                rlController.setVisibility(View.VISIBLE);
                // isPlaying follows the player's onStart/onPause callbacks, so center toggles from
                // the player's last reported state.
                if(isPlaying){
                    DLog.d(TAG, "pause");
                    pause();
                }
                else{
                    DLog.d(TAG, "play");
                    play();
                }
                return false;

            case KeyEvent.KEYCODE_BACK:
                return  false;

        }
        super.onKeyDown(keyCode, event);
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        DLog.d(TAG, "onKeyUp, keycode: " + keyCode);
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // A tap seeks by unitTime; after a hold, the accumulated skipTime is applied from
                // the player's current position and the hold state is reset.
                if(shortPress){
                    stepSeek(false, unitTime);
                }
                else{
                    stepSeek(false, skipTime);
                    skipTime = 0;
                    currentPts = 0;
                    progressLongPress = true;
                    DLog.d(TAG, "onKeyLongPress, keycode: " + keyCode);
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if(shortPress){
                    stepSeek(true, unitTime);
                }
                else{
                    stepSeek(true, skipTime);
                    skipTime = 0;
                    currentPts = 0;
                    progressLongPress = true;
                    DLog.d(TAG, "onKeyLongPress, keycode: " + keyCode);
                }
                shortPress = false;
                return true;
        }
        super.onKeyUp(keyCode, event);
        return false;
    }

    @Override
    public void onPerFrame() {
        if(null != videoPlayer){
            // The body is posted to the view's thread because it touches views, while onPerFrame
            // is called by the player.
            post(new Runnable() {
                @Override
                public void run() {
                    DLog.d(TAG, "current pts: " + videoPlayer.getPts() + ", duration: " + videoPlayer.getDuation());
                    progressBar.setMax(videoPlayer.getDuation());
                    // Skipped during a held left/right key so the preview position is not
                    // replaced.
                    if(progressLongPress){
                        progressBar.setProgress(videoPlayer.getPts());
                    }
                    String duration_format = "mm:ss";
                    String current_format = "mm:ss";

                    // Durations and positions of 3600000 ms (one hour) or more switch to a format
                    // with hours.
                    if(videoPlayer.getDuation() < 3600000)
                    {
                        duration_format = "mm:ss";
                    }
                    else
                    {
                        duration_format = "hh:mm:ss";
                    }

                    if(videoPlayer.getPts() < 3600000)
                    {
                        current_format = "mm:ss";
                    }
                    else
                    {
                        current_format = "hh:mm:ss";
                    }

                    String time_end = DataUtil.getTimeFormat(duration_format, videoPlayer.getDuation());
                    String time_current = DataUtil.getTimeFormat(current_format, videoPlayer.getPts());
                    tvTimeCurrent.setText(time_current);
                    tvTimeEnd.setText(time_end);

                    setPlayPause();
                }
            });
        }
    }

    /**
     * Only records the state; the icons change on the next setPlayPause call from onPerFrame.
     */
    @Override
    public void onPause() {
        isPlaying = false;
    }

    @Override
    public void onStart() {
        isPlaying = true;
    }

    @Override
    public void onIdle() {
        post(new Runnable() {
            @Override
            public void run() {
                rlController.setVisibility(View.GONE );
            }
        });
    }

    @Override
    public void onBusy() {
        post(new Runnable() {
            @Override
            public void run() {
                rlController.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Both play and pause post a DisplayEvent tagged "pauseIcon", with false here and true for
     * pause.
     */
    protected void play(){
        if(videoPlayer != null){
            videoPlayer.play();
            event = new DisplayEvent(false,"pauseIcon");
            EventBus.getDefault().post(event);
            ctrlState.trigger();
        }
    }

    protected void pause(){
        if(videoPlayer != null){
            videoPlayer.pause();
            event = new DisplayEvent(true,"pauseIcon");
            EventBus.getDefault().post(event);
            ctrlState.trigger();
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, so exactly one is visible.
     */
    protected void setPlayPause(){
        if(isPlaying){
            ivPause.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.GONE);
        }
        else{
            ivPause.setVisibility(View.GONE);
            ivPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves from the player's current position by unitTime milliseconds in the given direction.
     */
    protected void stepSeek(boolean add, int unitTime){
        if(videoPlayer != null){
            int seek;
            if(add) {
                seek = videoPlayer.getPts() + unitTime;
            }
            else{
                seek = videoPlayer.getPts() - unitTime;
            }
            // Clamps the target to [0, duration]. Example: at 5000 a backward step of 10000 gives
            // -5000, which becomes 0.
            if(seek < 0){
                seek = 0;
            }
            else if(seek > videoPlayer.getDuation()){
                seek = videoPlayer.getDuation();
            }
            // Converted to whole seconds for seek, so any remainder under 1000 ms is dropped.
            videoPlayer.seek(seek/1000);
            ctrlState.trigger();

        }
    }
}
