/*
 * Adds a full-size, centred TextureView and listens to its texture. When the texture is available,
 * it wraps it in a Surface, keeps that Surface and gives it to the channel. On destruction, it
 * detaches the channel first and then releases the Surface. Unlike BaseSurfaceView, this view does
 * not fit the video's aspect.
 */
package com.ixtavik.bj60Box.view.textureview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.ixtavik.bj60Box.view.BaseView;
import com.ixtavik.cbox.util.Log;

/**
 * A BJCast channel's view drawn on a TextureView: the channel renders into a Surface made from the
 * view's texture while it is available.
 */
public class BJCastTextureView extends BaseView implements TextureView.SurfaceTextureListener {
    private static final String TAG = BJCastTextureView.class.getSimpleName();

    /**
     * Non-null only between availability and destruction, so the Surface handed to the channel is
     * the one that gets released.
     */
    private Surface surface;

    public BJCastTextureView(@NonNull Context context) {
        super(context);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void setDisplayViewCount(int count) {

    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        Log.i(TAG, "onSurfaceTextureAvailable: " + width + "x" + height);
        surface = new Surface(surfaceTexture);
        getChannel().setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        Log.i(TAG, "onSurfaceTextureDestroyed");
        if (getChannel() != null) {
            // Detaching before release means the channel is not left holding a released Surface.
            getChannel().setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself now that nothing
        // renders to it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
