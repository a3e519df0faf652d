package com.ixtavik.bj60Box.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.cbox.module.MediaChannel;

/**
 * A channel's view in the cast display's frame. ViewHelper creates it, calls onCreate with the
 * channel, lays it out, and calls onDestroy once it has been removed; the channel's view flags
 * mark both (0x4 created, 0x8 destroyed).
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

    private MediaChannel channel;

    public MediaChannel getChannel() {
        return channel;
    }

    public int getChannelId() {
        return channel.getChannelId();
    }

    public void onCreate(MediaChannel channel) {
        this.channel = channel;
        CastManager.getMgr().updateChannelFlag(getChannelId(), 0x4);
    }

    public void onDestroy() {
        CastManager.getMgr().updateChannelFlag(getChannelId(), 0x8);
    }

    public abstract void setDisplayViewCount(int count);
}
