/*
 * Passes the holder's Surface to the channel when SurfaceView creates it, and clears it with null
 * when the holder destroys it. Fitting the aspect and forwarding touches stay in BaseSurfaceView.
 */
package com.ixtavik.bj60Box.view.surfaceview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;

import com.ixtavik.cbox.util.Log;

/**
 * AirPlay mirroring view: hands its surface to the AirplayMirrorChannel, whose decoder draws on it.
 */
public class AirplaySurfaceVideoView extends BaseSurfaceView {
	private static final String TAG = AirplaySurfaceVideoView.class.getSimpleName();

	public AirplaySurfaceVideoView(@NonNull Context context) {
		super(context);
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
		// The channel is set only by onCreate, so a surface torn down before then has nothing to
		// detach.
		if (getChannel() != null) {
			getChannel().setSurface(null);
		}
	}
}
