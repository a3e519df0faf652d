package com.ixtavik.bj60Box.view.surfaceview;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * AirPlay video-by-URL view: hands its surface to the AirplayUrlPlayChannel, whose MediaPlayer
 * draws on it, as the mirroring view does for its decoder.
 */
public class AirUrlSurfaceView extends AirplaySurfaceVideoView {

	public AirUrlSurfaceView(@NonNull Context context) {
		super(context);
	}
}
