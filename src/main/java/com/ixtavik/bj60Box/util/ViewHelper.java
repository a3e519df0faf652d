/*
 * Keeps one display view per active cast channel inside a FrameLayout and tiles those views on
 * screen. Channel-start events arrive over EventBus on the main thread, and each handler maps its
 * event to a view-type constant. addChannel then builds the matching view at once; when the
 * display activity is not in the foreground, it parks the channel in channelTemp/typeTemp and
 * launches CastDisplayActivity so addChannel(Context) can replay it later. The views and channels
 * lists stay in step by index, and close, clear and fullScreen rely on that pairing. Callers must
 * call setContext and onPreview before channels arrive, and destroy to unregister from EventBus.
 */
package com.ixtavik.bj60Box.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.ixtavik.bj60Box.activity.CastDisplayActivity;
import com.ixtavik.bj60Box.airplay.imp.AirplayUrlPlayChannel;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.dlna.DlnaVideoChannel;
import com.ixtavik.bj60Box.event.AirAudioEvent;
import com.ixtavik.bj60Box.event.AirSurfaceEvent;
import com.ixtavik.bj60Box.event.AirUrlEvent;
import com.ixtavik.bj60Box.event.AirplayEvent;
import com.ixtavik.bj60Box.event.BJCastEvent;
import com.ixtavik.bj60Box.event.BJCastSurfaceEvent;
import com.ixtavik.bj60Box.event.CloseChannelEvent;
import com.ixtavik.bj60Box.event.DlnaMusicChannelEvent;
import com.ixtavik.bj60Box.event.DlnaPicChannelEvent;
import com.ixtavik.bj60Box.event.DlnaVideoChannelEvent;
import com.ixtavik.bj60Box.event.FullScreenEvent;
import com.ixtavik.bj60Box.event.GoogleCastSurfaceEvent;
import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bj60Box.view.BaseView;
import com.ixtavik.bj60Box.view.surfaceview.AirAudioView;
import com.ixtavik.bj60Box.view.surfaceview.AirUrlSurfaceView;
import com.ixtavik.bj60Box.view.surfaceview.AirplaySurfaceVideoView;
import com.ixtavik.bj60Box.view.surfaceview.BJSurfaceView;
import com.ixtavik.bj60Box.view.surfaceview.DlnaAudioView;
import com.ixtavik.bj60Box.view.surfaceview.DlnaVideoSurfaceView;
import com.ixtavik.bj60Box.view.textureview.AirplayTextureView;
import com.ixtavik.bj60Box.view.textureview.BJCastTextureView;
import com.ixtavik.bj60Box.websocket.GlobalData;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主要功能:为每一种投屏协议，创建各自的View显示画面
 */

public class ViewHelper {
    private static final String TAG = ViewHelper.class.getSimpleName();

    /**
     * View-type codes passed from each event handler to addChannel and resolved to a concrete view
     * class in getVideoView.
     */
    private static final int BJCAST_TEXTUREVIEW = 0;
    private static final int BJCAST_SURFACEVIEW = 1;

    private static final int AIRPLAY_TEXTUREVIEW = 2;
    private static final int AIRPLAY_SURFACEVIEW = 3;

    private static final int AIRPLAY_AUDIO = 4;
    private static final int AIRPLAY_URL = 5;
    private static final int DLNA_MUSIC = 6;
    private static final int DLNA_VIDEO = 7;
    private static final int CHROMECAST_SURFACEVIEW = 8;

    private static final int DLNA_PICTURE = 9;


    /**
     * Parallel to channels: the view at index i shows the channel at index i, so both lists must
     * always be added to and removed from together.
     */
    private List<BaseView> views = new ArrayList<>();
    private List<MediaChannel> channels = new ArrayList<>();
    /**
     * Set by onPreview; used as the Context for every view built in getVideoView and to post the
     * delayed close callback to the UI thread.
     */
    Activity activity;
    /**
     * Measured size of frameLayout, refreshed on each foreground addChannel and used by every
     * layout computation, including fullScreen.
     */
    private int screenWidth;
    private int screenHeight;
    private FrameLayout frameLayout;
    /**
     * Used to launch CastDisplayActivity when a channel arrives while the display is not in the
     * foreground, so setContext must be called before that can happen.
     */
    protected Context context;

    /**
     * While false, addChannel drops incoming channels without kicking them out or queueing them.
     */
    private boolean iscanuse = true;

    public ViewHelper() {
        // Registration makes the @Subscribe handlers below receive events; destroy must be called
        // to unregister, or this instance stays reachable from the default bus.
        EventBus.getDefault().register(this);

    }

    public void setContext(Context context) {
        this.context = context;
    }


    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the helper to the display screen. If a running task's top activity belongs to this
     * app's package, that task is brought to the front; only the first match among up to 100 tasks
     * is moved.
     */
    public void onPreview(Activity activity, FrameLayout frameLayout, ViewHelperNotify viewHelperNotify) {
        this.activity = activity;
        this.frameLayout = frameLayout;
        this.notify = viewHelperNotify;
        if (activity != null) {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo rti : runningTaskInfoList) { // 遍历正在运行的任务栈信息

                if (rti.topActivity.getPackageName().equals(activity.getPackageName())) { // 若任务栈顶端Activity包名和传入的包名一致,说明app正常运行着
                    activityManager.moveTaskToFront(rti.id, 0);
                    return;
                }
            }
        }
    }

    /**
     * Kicks out and closes every channel through clear, but leaves the EventBus registration to
     * destroy.
     */
    public void onDestroy() {
        clear();
    }


    /**
     * Uses the measured size, so both values are 0 until frameLayout has been laid out.
     */
    private void initWidthHeight() {
        screenWidth = frameLayout.getMeasuredWidth();
        screenHeight = frameLayout.getMeasuredHeight();
        DLog.i(TAG, "width" + screenWidth + "height" + screenHeight);
    }


    /**
     * Restores the tiled layout by marking every channel not full screen and unmuting it, which
     * undoes fullScreen, then placing views by count. With a 1920x1080 frame, one view fills it
     * and two get 960x1080 each, the second at left margin 960. Three put two 960x540 tiles down
     * the left and one 960x1080 on the right, and four form a 2x2 grid of 960x540 tiles. Counts
     * above five leave layout params unchanged.
     */
    private void initDisplayUI() {
        int size = views.size();
        for (BaseView videoView : views) {
            CastManager.getMgr().putFullScreen(0, videoView.getChannel());
            videoView.getChannel().setUnmute();
        }
        if (size == 1) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
            views.get(0).setLayoutParams(layoutParams);
        } else if (size == 2) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight);
            views.get(0).setLayoutParams(layoutParams);

            layoutParams2.setMargins(screenWidth / 2, 0, 0, 0);
            views.get(1).setLayoutParams(layoutParams2);
        } else if (size == 3) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight);

            views.get(0).setLayoutParams(layoutParams);

            layoutParams2.setMargins(0, screenHeight / 2, 0, 0);
            views.get(1).setLayoutParams(layoutParams2);

            layoutParams3.setMargins(screenWidth / 2, 0, 0, 0);
            views.get(2).setLayoutParams(layoutParams3);
        } else if (size == 4) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight / 2);

            views.get(0).setLayoutParams(layoutParams);

            layoutParams2.setMargins(0, screenHeight / 2, 0, 0);
            views.get(1).setLayoutParams(layoutParams2);

            layoutParams3.setMargins(screenWidth / 2, 0, 0, 0);
            views.get(2).setLayoutParams(layoutParams3);

            layoutParams4.setMargins(screenWidth / 2, screenHeight / 2, 0, 0);
            views.get(3).setLayoutParams(layoutParams4);

        } else if (size == 5) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
            // Only four tiles fit, so the fifth view stays attached but is reduced to one pixel at
            // the top-left.
            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(1, 1);

            views.get(0).setLayoutParams(layoutParams);

            layoutParams2.setMargins(0, screenHeight / 2, 0, 0);
            views.get(1).setLayoutParams(layoutParams2);

            layoutParams3.setMargins(screenWidth / 2, 0, 0, 0);
            views.get(2).setLayoutParams(layoutParams3);

            layoutParams4.setMargins(screenWidth / 2, screenHeight / 2, 0, 0);
            views.get(3).setLayoutParams(layoutParams4);

            views.get(4).setLayoutParams(layoutParams5);

        }
    }


    /**
     * Runs on the main thread, so the list and view changes in close do not interleave with
     * addChannel, which is also called from main-thread handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(CloseChannelEvent event) {
        close(event.getChannelID());
    }

    /**
     * 关闭某个channel
     *
     * @param channelID
     */
    private void close(int channelID) {
        boolean is_url = false;
        try {
            // Drops a queued channel that closes before the display activity replays it.
            if (channelTemp != null && channelID == channelTemp.getChannelId()) {
                channelTemp = null;
            }
            // Runs before the view lookup, so the flag is updated even when no view matches the
            // id.
            CastManager.getMgr().updateChannelFlag(channelID, 2);
            for (int i = 0; i < channels.size(); i++) {
                if (channelID == channels.get(i).getChannelId()) {
                    // URL-style playback channels defer the close callback below.
                    if (channels.get(i) instanceof AirplayUrlPlayChannel || channels.get(i) instanceof DlnaVideoChannel) {
                        is_url = true;

                    }
                    // The view leaves the layout and is destroyed before both lists drop index i,
                    // keeping views and channels aligned.
                    frameLayout.removeView(views.get(i));

                    views.get(i).onDestroy();
                    views.remove(i);
                    channels.remove(i);

                    // Re-tiles the remaining views; going from three views to two turns the tiles
                    // into two side-by-side halves.
                    initDisplayUI();
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure is printed, and the notify callback below still runs.
            e.printStackTrace();
        }

        //URL投屏协议,延迟1500毫秒再回调
        if (is_url == true) {
            Log.i(TAG, "This channel is url, close delay 1.5s");
            // A new Timer is created per close and cancelled from inside its own task, so its
            // thread ends after the single run.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread must not touch UI state, so the check is posted to the
                    // activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (channels != null) {
                                if (channels.isEmpty() && notify != null) {
                                    notify.onCloseChannel(channels.size());
                                }
                            }
                        }
                    });
                    timer.cancel();
                }
            }, 1500);
        } else {
            // Non-URL channels report the remaining count immediately, including when no matching
            // channel was found.
            if (notify != null) {
                notify.onCloseChannel(channels.size());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirplay(AirplayEvent event) {
        // Airplay and Airplay surface events both map to the same surface view type.
        addChannel(event.mediaChannel, AIRPLAY_SURFACEVIEW);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAudio(AirAudioEvent event) {
        addChannel(event.mediaChannel, AIRPLAY_AUDIO);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBJCast(BJCastEvent event) {
        addChannel(event.mediaChannel, BJCAST_TEXTUREVIEW);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoogleCastSurface(GoogleCastSurfaceEvent event) {
        addChannel(event.mediaChannel, CHROMECAST_SURFACEVIEW);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBJCastSurface(BJCastSurfaceEvent event) {
        addChannel(event.mediaChannel, BJCAST_SURFACEVIEW);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirSurface(AirSurfaceEvent event) {
        addChannel(event.mediaChannel, AIRPLAY_SURFACEVIEW);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUrl(AirUrlEvent event) {
        addChannel(event.mediaChannel, AIRPLAY_URL);
    }

    public boolean hasViews() {
        return views.size() > 0;
    }

    /**
     * Kicks out each channel in CastManager, then closes it, which fires one notify.onCloseChannel
     * per view, either immediately or after the delay.
     */
    public void clear() {
        // close() removes from views, so iterate over a copy
        for (BaseView videoView : new ArrayList<>(views)) {
            CastManager.getMgr().kickout(videoView.getChannel());
            close(videoView.getChannelId());
            DLog.w(TAG, "kick out view1");

        }
        // Empties both lists even where close failed part-way and left an entry behind.
        views.clear();
        channels.clear();
    }

    /**
     * A channel that arrived while the display was in the background, held until
     * addChannel(Context) replays it; a typeTemp of -1 means nothing is queued.
     */
    protected MediaChannel channelTemp;
    protected int typeTemp = -1;

    /**
     * Replays the queued channel, handing the new Context to a DLNA video channel first; does
     * nothing when nothing is queued.
     */
    public void addChannel(Context context) {
        if (channelTemp != null && typeTemp != -1) {
            if (channelTemp instanceof DlnaVideoChannel) {
                ((DlnaVideoChannel) channelTemp).setContext(context);
            }
            addChannel(channelTemp, typeTemp);
        }
    }

    /**
     * Checks run in order: the iscanuse gate, then the activation state from GlobalData, where -1
     * or -2 kicks the channel out, then foreground status, which decides between building the view
     * now and queueing it.
     */
    private void addChannel(MediaChannel mediaChannel, int type) {
        DLog.e(TAG, "addChannel: " + mediaChannel.getChannelId() + "type" + type);
        if (iscanuse == false) {
            return;
        }
        if (GlobalData.getDefault().getActiveState() == -1
                || GlobalData.getDefault().getActiveState() == -2) {
            DLog.e(TAG, "add channel expired");
            CastManager.getMgr().kickout(mediaChannel);
            return;
        }
        // The frame is measured first so initDisplayUI tiles with the current frame size.
        if (BJCastSdk.isForeground()) {
            initWidthHeight();

            BaseView baseView = getVideoView(mediaChannel, type);
            // A null view leaves the channel neither shown nor kicked out, and the queue
            // untouched.
            if (baseView == null) {
                DLog.e(TAG, "videoView == null");
                return;
            }
            // Both lists gain an entry at the same index here, preserving the pairing close
            // depends on.
            channels.add(mediaChannel);
            baseView.onCreate(mediaChannel);
            views.add(baseView);
            frameLayout.addView(baseView);

            initDisplayUI();
            // Clears the queue so a later addChannel(Context) does not add the same channel twice.
            channelTemp = null;
            typeTemp = -1;
            //回调
            if (notify != null) notify.onAddChannel(mediaChannel, channels.size());
        } else {
            DLog.d(TAG, "not CastDisplayActivity foreground");
            // Only one channel can wait here; a second background arrival overwrites the first.
            channelTemp = mediaChannel;
            typeTemp = type;
            Intent intent = new Intent(context, CastDisplayActivity.class);
            // NEW_TASK lets the activity be started from a Context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void onReqChannel() {
        if (notify != null) {
            notify.onReqChannel();
        }
    }


    /**
     * Returns null for any type without a case; CHROMECAST_SURFACEVIEW has none, so addChannel
     * logs and returns for those channels.
     */
    public BaseView getVideoView(MediaChannel channel, int type) {
        BaseView videoView = null;
        switch (type) {
            case BJCAST_TEXTUREVIEW:
                videoView = new BJCastTextureView(activity);
                break;
            case BJCAST_SURFACEVIEW:
                videoView = new BJSurfaceView(activity);
                break;
            case AIRPLAY_TEXTUREVIEW:
                videoView = new AirplayTextureView(activity);
                break;
            case AIRPLAY_SURFACEVIEW:
                videoView = new AirplaySurfaceVideoView(activity);
                break;
            case AIRPLAY_AUDIO:
            // Picture channels reuse the Airplay audio view.
            case DLNA_PICTURE:
                videoView = new AirAudioView(activity);
                break;
            case AIRPLAY_URL:
                videoView = new AirUrlSurfaceView(activity);
                break;
            case DLNA_MUSIC:
                videoView = new DlnaAudioView(activity);
                DLog.i("music", "done ");
                break;
            case DLNA_VIDEO:
                videoView = new DlnaVideoSurfaceView(activity);
                break;
        }
        return videoView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ondDlnaPicChannelEvent(DlnaPicChannelEvent event) {
        addChannel(event.mediaChannel, DLNA_PICTURE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ondDlnaMusicChannelEvent(DlnaMusicChannelEvent event) {
        addChannel(event.mediaChannel, DLNA_MUSIC);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDlnaVideoChannelEvent(DlnaVideoChannelEvent event) {
        addChannel(event.mediaChannel, DLNA_VIDEO);
    }


    /**
     * A type of 0 maximises one channel and 1 restores the tiled layout; other values change
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFullScreen(FullScreenEvent event) {//显示默认的模式或者全屏模式
        DLog.d(TAG, "onFullScreen: " + event);
        fullScreen(event.getType(), event.getChannelId());
    }

    private void fullScreen(int type, int channelId) {
        // Ids not in the channel list are ignored, so an event for a closed channel cannot shrink
        // every view to 0x0.
        boolean is_have = false;
        for (MediaChannel channel : channels) {
            if (channel.getChannelId() == channelId) {
                is_have = true;
            }
            if (is_have == true) {
                break;
            }
        }
        if (is_have == false) {
            return;
        }
        if (type == 0) {//全屏
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
            // Every other view shares this 0x0 params object and is muted, leaving only the chosen
            // channel visible and audible.
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(0, 0);
            for (int i = 0; i < views.size(); i++) {
                BaseView videoView = views.get(i);
                if (videoView.getChannelId() == channelId) {
                    CastManager.getMgr().putFullScreen(1, videoView.getChannel());
                    videoView.setLayoutParams(layoutParams);
                } else {
                    videoView.getChannel().setMute();
                    CastManager.getMgr().putFullScreen(0, videoView.getChannel());
                    videoView.setLayoutParams(layoutParams1);
                }
            }
        } else if (type == 1) {//默认模式
            // initDisplayUI also unmutes the views muted by a previous full-screen request.
            initDisplayUI();
        }
    }

    /**
     * Callback for add, close and request events; set in onPreview and null-checked before each
     * use.
     */
    protected ViewHelperNotify notify;
}
