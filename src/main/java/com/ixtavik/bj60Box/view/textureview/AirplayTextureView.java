package com.ixtavik.bj60Box.view.textureview;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * A AirPlay channel's view drawn on a TextureView, as a BJCast channel's is.
 */
public class AirplayTextureView extends BJCastTextureView {

    public AirplayTextureView(@NonNull Context context) {
        super(context);
    }
}
