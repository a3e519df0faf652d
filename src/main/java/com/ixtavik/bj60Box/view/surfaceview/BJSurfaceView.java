/*
 * Shows a media channel on a surface and draws the sender's mouse cursor as an ImageView over the
 * video. Surface callbacks give the channel the surface or clear it. Three EventBus subscribers
 * each receive every MouseEvent and act only on their own tag for this channel: tag 2 sets the
 * cursor image, tag 3 moves it, and tag 1 with isShow false hides it. setCursorView maps cursor
 * size and position from video pixels to view pixels using fields inherited from BaseSurfaceView.
 */
package com.ixtavik.bj60Box.view.surfaceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtavik.bj60Box.event.MouseEvent;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.util.Log;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BJSurfaceView extends BaseSurfaceView {

	private ImageView mouseView;


	/**
	 * A value of -1 on both axes means no position has been received, and setCursorView does
	 * nothing until one arrives.
	 */
	int cursorLocationX = -1;
	int cursorLocationY = -1;
	float cursorScale = 0;
	int cursorWidth = 0;
	int cursorHeight = 0;
	Bitmap cursorBitmap;
	FrameLayout.LayoutParams cursorParams;

	public BJSurfaceView(@NonNull Context context) {
		super(context);
	}

	public BJSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public BJSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onCreate(MediaChannel channel) {
		super.onCreate(channel);
	}

	@Override
	public void setDisplayViewCount(int count) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.i("BJSurfaceView", "surfaceCreated: " + "setSurface");
		getChannel().setSurface(surfaceHolder.getSurface());
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Log.i("BJSurfaceView", "surfaceDestroyed: " + "setSurface");
		if(getChannel() != null) {
			getChannel().setSurface(null);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMouseEvent(MouseEvent mouseEvent) {
		if (mouseEvent.tag == 2 && mouseEvent.channelID == getChannelId()){
			cursorBitmap = mouseEvent.bitmap;
			cursorWidth = mouseEvent.bitmap.getWidth();
			cursorHeight = mouseEvent.bitmap.getHeight();
			setCursorView(true);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMouseShowEvent(MouseEvent mouseEvent) {
		if (mouseEvent.tag == 1 && mouseEvent.channelID == getChannelId()) {
			boolean is_show = mouseEvent.isShow;
			if (!is_show && null != mouseView) {
				mouseView.setVisibility(View.GONE);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMousePositionEvent(MouseEvent mouseEvent) {
		if (mouseEvent.tag == 3 && mouseEvent.channelID == getChannelId()) {
			cursorLocationX = mouseEvent.x;
			cursorLocationY = mouseEvent.y;
			setCursorView(false);
		}
	}

	private void setCursorView(boolean iconChange) {
		// Drawing waits until an image, a position and a nonzero video height are all known, which
		// also avoids dividing by a zero height.
		if (null == cursorBitmap || (cursorLocationX == -1 && cursorLocationY == -1) || video_height == 0) {
			return;
		}

		//最大高度跟视频最小高度  的 w h 的 margin值
		int margin_top = (maxHeight - textureParams.height) / 2;
		int margin_left = (maxWidth - textureParams.width) / 2;

		// Video pixels per view pixel. Example: video_height 2160 on a 1080-high texture gives 2,
		// so a 32x32 cursor at (400,300) becomes 16x16 at the left and top margins plus (200,150).
		cursorScale = ((float)video_height) / textureParams.height;
		int iv_cursor_width = (int)(cursorWidth / cursorScale);
		int iv_cursor_height = (int)(cursorHeight / cursorScale);
		int cursor_margin_left = (int)(margin_left + (cursorLocationX/cursorScale));
		int cursor_margin_top = (int)(margin_top + (cursorLocationY/cursorScale));

		// The ImageView is created on the first draw and reused afterwards, with only its size and
		// margins updated.
		if (null == mouseView) {
			mouseView = new ImageView(getContext());
			cursorParams = new FrameLayout.LayoutParams(iv_cursor_width, iv_cursor_height);
			cursorParams.setMargins(cursor_margin_left, cursor_margin_top, 0, 0);
			mouseView.setLayoutParams(cursorParams);
			mouseView.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(mouseView);
		} else {

			cursorParams.width = iv_cursor_width;
			cursorParams.height = iv_cursor_height;
			cursorParams.setMargins(cursor_margin_left, cursor_margin_top, 0, 0);
			mouseView.setLayoutParams(cursorParams);
		}
		mouseView.setImageBitmap(cursorBitmap);
		mouseView.setVisibility(View.VISIBLE);
	}
}
