package com.ixtavik.bj60Box.view.surfaceview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavik.bj60Box.bjcast.imp.GLScreenRenderChannel;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.VideoRotateEvent;
import com.ixtavik.bj60Box.event.VideoSizeEvent;
import com.ixtavik.bj60Box.view.BaseView;
import com.ixtavik.cbox.module.BJCastModule;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A channel view that shows the video on a SurfaceView, whose holder callbacks go to the subclass.
 * The surface is kept at the video's aspect, centred in the view (maxWidth x maxHeight), and a
 * BJCast channel's touches on it go back to the sender through BJCastModule.
 */
public abstract class BaseSurfaceView extends BaseView implements SurfaceHolder.Callback {
    private static final String TAG = BaseSurfaceView.class.getSimpleName();

    protected SurfaceView surfaceView;
    /**
     * The surface's size in the view; it fills the view until the video size is known.
     */
    protected FrameLayout.LayoutParams textureParams;
    protected int maxWidth;
    protected int maxHeight;
    /**
     * The height of the video as shown, in video pixels: the decoded width when it is turned by 90
     * or 270 degrees. 0 until the first VideoSizeEvent.
     */
    protected int video_height;
    private int decodedWidth;
    private int decodedHeight;
    private int rotate;

    public BaseSurfaceView(@NonNull Context context) {
        this(context, null);
    }

    public BaseSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        textureParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(surfaceView, textureParams);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BJCastModule module = reverseModule();
                if (module == null) {
                    return false;
                }
                // The view takes the whole gesture: its sender's gestures need every MOVE and UP.
                module.onTouchListener(getChannel(), event, v.getWidth(), v.getHeight());
                return true;
            }
        });
        surfaceView.setOnGenericMotionListener(new OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                BJCastModule module = reverseModule();
                return module != null && module.onGenericMotionEvent(getChannel(), event, v.getWidth(), v.getHeight());
            }
        });
    }

    /**
     * Only a BJCast channel's sender takes touches back; other channels keep them here.
     */
    private BJCastModule reverseModule() {
        return getChannel() instanceof GLScreenRenderChannel ? CastManager.getMgr().getCastModule() : null;
    }

    @Override
    public void onCreate(MediaChannel channel) {
        super.onCreate(channel);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSizeEvent(VideoSizeEvent event) {
        if (event.getChannelId() == getChannelId()) {
            decodedWidth = event.getWidth();
            decodedHeight = event.getHeight();
            fitVideo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoRotateEvent(VideoRotateEvent event) {
        if (event.getChannelId() == getChannelId()) {
            rotate = event.getAngle();
            fitVideo();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxWidth = w;
        maxHeight = h;
        fitVideo();
    }

    /**
     * The largest size of the video's aspect that fits the view. For example, 1920x1080 video in a
     * 960x1080 view gives 960x540; turned by 90 degrees it gives 607x1080.
     */
    private void fitVideo() {
        if (decodedWidth <= 0 || decodedHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return;
        }
        boolean turned = rotate == 90 || rotate == 270;
        int w = turned ? decodedHeight : decodedWidth;
        int h = turned ? decodedWidth : decodedHeight;
        video_height = h;
        if ((long) maxWidth * h > (long) maxHeight * w) {
            textureParams.height = maxHeight;
            textureParams.width = (int) ((long) maxHeight * w / h);
        } else {
            textureParams.width = maxWidth;
            textureParams.height = (int) ((long) maxWidth * h / w);
        }
        Log.i(TAG, "fitVideo: video " + w + "x" + h + " in " + maxWidth + "x" + maxHeight + " -> "
                + textureParams.width + "x" + textureParams.height);
        surfaceView.setLayoutParams(textureParams);
    }
}
