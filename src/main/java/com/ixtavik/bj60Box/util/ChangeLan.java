/*
 * Switches the app's resources between English and Chinese, then restarts CastDisplayActivity so
 * its text reloads in the new language.
 */
package com.ixtavik.bj60Box.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ixtavik.bj60Box.activity.CastDisplayActivity;

import java.util.Locale;

public class ChangeLan {

    protected Resources resources;
    private Context context;
    public ChangeLan(Context mContext) {
        this.context = mContext;
        resources = mContext.getResources();
    }

    public void change(boolean english) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        if (english) {
            config.locale = Locale.ENGLISH;
        } else {
            config.locale = Locale.CHINESE;
        }
        // Only the Resources of the constructor's context get the new locale.
        resources.updateConfiguration(config, dm);
        Intent intent = new Intent(context, CastDisplayActivity.class);
        // NEW_TASK lets a non-activity context start it, and CLEAR_TASK finishes the old task's
        // activities so none keep the previous language.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
