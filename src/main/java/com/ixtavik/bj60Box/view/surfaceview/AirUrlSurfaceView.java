package com.ixtavik.bj60Box.view.surfaceview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.ixtavik.cbox.util.Log;

/**
 * AirPlay video-by-URL view: hands its surface to the AirplayUrlPlayChannel, whose MediaPlayer draws on it.
 */
public class AirUrlSurfaceView extends BaseSurfaceView {
	private static final String TAG = AirUrlSurfaceView.class.getSimpleName();

	public AirUrlSurfaceView(@NonNull Context context) {
		super(context);
	}

	public AirUrlSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public AirUrlSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setDisplayViewCount(int count) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.i(TAG, "surfaceCreated: " + "setSurface");
		getChannel().setSurface(surfaceHolder.getSurface());
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Log.i(TAG, "surfaceDestroyed: " + "setSurface");
		if (getChannel() != null) {
			getChannel().setSurface(null);
		}
	}
}
