package com.ixtavik.bj60Box.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixtavik.cbox.module.MediaChannel;

/**
 * A channel's view in the cast display's frame. ViewHelper creates it, calls onCreate with the
 * channel, lays it out, and calls onDestroy once it has been removed.
 */
public abstract class BaseView extends FrameLayout {

    public BaseView(@NonNull Context context) {
        super(context);
    }

    public BaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract MediaChannel getChannel();

    public abstract int getChannelId();

    public abstract void onCreate(MediaChannel channel);

    public abstract void onDestroy();

    public abstract void setDisplayViewCount(int count);
}
