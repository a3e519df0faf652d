package com.ixtavik.bj60Box.view.textureview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.view.BaseView;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.util.Log;

/**
 * A AirPlay channel's view drawn on a TextureView: the channel renders into a Surface made from the
 * view's texture while it is available.
 */
public class AirplayTextureView extends BaseView implements TextureView.SurfaceTextureListener {
    private static final String TAG = AirplayTextureView.class.getSimpleName();

    private MediaChannel channel;
    private Surface surface;

    public AirplayTextureView(@NonNull Context context) {
        super(context);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public MediaChannel getChannel() {
        return channel;
    }

    @Override
    public int getChannelId() {
        return channel.getChannelId();
    }

    @Override
    public void onCreate(MediaChannel channel) {
        this.channel = channel;
        CastManager.getMgr().updateChannelFlag(getChannelId(), 0x4);
    }

    @Override
    public void onDestroy() {
        CastManager.getMgr().updateChannelFlag(getChannelId(), 0x8);
    }

    @Override
    public void setDisplayViewCount(int count) {

    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        Log.i(TAG, "onSurfaceTextureAvailable: " + width + "x" + height);
        surface = new Surface(surfaceTexture);
        channel.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        Log.i(TAG, "onSurfaceTextureDestroyed");
        if (channel != null) {
            channel.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
