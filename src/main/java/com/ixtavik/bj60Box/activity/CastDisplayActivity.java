/*
 * Full-screen activity that shows the cast channels managed by the view helper and closes itself
 * when casting ends. One second after creation it registers with the helper, which then calls
 * onAddChannel and onCloseChannel as channels come and go; these show or hide the video controller
 * and track whether anything is still cast. The loading spinner and pause icon follow DisplayEvent
 * posts on the main thread. The SDK foreground flag is set on create and cleared on destroy and on
 * both back paths.
 */
package com.ixtavik.bj60Box.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavik.bj60Box.event.DisplayEvent;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bj60Box.util.ViewHelper;
import com.ixtavik.bj60Box.util.ViewHelperNotify;
import com.ixtavik.bj60Box.video.IVideoPlayer;
import com.ixtavik.bj60Box.video.VideoController;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.bjcastsdk.R;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.util.Log;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CastDisplayActivity
	extends BaseActivity
	implements ViewHelperNotify
{
	private static final String TAG                 = CastDisplayActivity.class.getSimpleName();
	protected            ImageView centerPause;//暂代码播放状态
	protected            FrameLayout frameLayout;
	protected            TextView watermark;
	protected VideoController videoController;
	protected ViewHelper viewHelper = bjSdk.getViewHelper();

	protected ProgressBar loadingBar;    // 正在加载

	/**
	* 记录第一次的时间
	**/
	private long firstTime = 0;

	/**
	 * Set when a channel is added with a count above zero, and read 500 ms after the count reaches
	 * zero so that a cast arriving in that gap keeps the screen open.
	 */
	private boolean hasCast = false;


	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJCastSdk.setIsForeground(true);
		// The one-second delay runs on the main looper, so addChannel is called on the UI thread.
		handler = new Handler(getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				viewHelper.addChannel(CastDisplayActivity.this);
			}
		}, 1000L);
	}

	protected Handler handler;

	@Override
	protected void onDestroy() {
		viewHelper.onDestroy();
		BJCastSdk.setIsForeground(false);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		Log.d(TAG, "keycode: "+ keyCode);
		long secondTime = System.currentTimeMillis();
		// Back is always consumed here; the method returns true for it and returns super's result
		// for every other key.
		if ( keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果两次按键时间间隔大于2秒，则不退出
			if (secondTime - firstTime < 2000) {
				viewHelper.onDestroy();
				BJCastSdk.setIsForeground(false);
				finish();
			} else {
				Toast.makeText(this,this.getString(R.string.backTwiceOutCast),Toast.LENGTH_SHORT).show();
				firstTime = System.currentTimeMillis();
			}
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		if (viewHelper.hasViews()) {
			viewHelper.clear();
		}
		BJCastSdk.setIsForeground(false);
		super.onBackPressed();
	}

	@Override
	protected int layoutId() {
		return R.layout.cast_display_activity;
	}

	@Override
	protected void initViews() {
		frameLayout = (FrameLayout) findViewById(R.id.parent);
		watermark  = (TextView) findViewById(R.id.watermark);
		centerPause = (ImageView) findViewById(R.id.center_pause);
		loadingBar = (ProgressBar) findViewById(R.id.loading);
		videoController = (VideoController) findViewById(R.id.vc_video);
		viewHelper.onPreview(this, frameLayout, this);
		// The watermark is visible only when the asset value is exactly "0"; any other or missing
		// value hides it.
		String value = UtilTool.getAssetsValue(this,"conf.note.type");
		if ("0".equals(value)){
			watermark.setVisibility(View.VISIBLE);
		}
		else {
			watermark.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReqChannel() {
	}

	@Override
	public void onCloseChannel(int num) {
		// With zero channels left the screen waits 500 ms and finishes only if no channel was
		// added meanwhile.
		if (num == 0){
			hasCast = false;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!hasCast) finish();
				}
			}, 500);
		}
		else{
			videoController.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAddChannel(MediaChannel channel, int num) {
		if (num > 0) {
			hasCast = true;
		}
		// Only video channels get the controller, which takes focus so remote keys reach it; other
		// channels hide it.
		if (channel instanceof IVideoPlayer) {
			((IVideoPlayer) channel).setVideoListener(videoController);
			videoController.setVideoPlayer(((IVideoPlayer) channel));
			videoController.setVisibility(View.VISIBLE);
			videoController.setFocusable(true);
			videoController.requestFocus();
		}
		else {
			videoController.setVisibility(View.GONE);
			videoController.setFocusable(false);
		}
	}

	// This method will be called when a DisplayEvent is posted
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void isLoading(DisplayEvent event){

		// Only the items "loadingProgress" and "pauseIcon" are handled; other items are ignored.
		if (event.getItem().equals("loadingProgress")){
			Log.d(TAG, "isLoading: "+event.isShow());
			if (event.isShow()){
				loadingBar.setVisibility(View.VISIBLE);
			}
			else {
				loadingBar.setVisibility(View.GONE);
			}
		}
		else if (event.getItem().equals("pauseIcon")){
			Log.d(TAG, "isPause: "+event.isShow());
			if (event.isShow()){
				centerPause.setVisibility(View.VISIBLE);
			}
			else {
				centerPause.setVisibility(View.GONE);
			}
		}
	}

}
