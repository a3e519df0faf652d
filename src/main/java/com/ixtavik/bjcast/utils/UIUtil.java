package com.ixtavik.bjcast.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavik.bjcast.R;

/**
 * Small UI helpers for the settings screens and dialogs.
 */
public class UIUtil {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /** Shows and returns a spinner dialog with the message (none when null). */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /** The text takes the focus colour while the view has focus and the normal colour otherwise. */
    public static void setTextColor(Context context, TextView textView) {
        int focus = context.getResources().getColor(R.color.item_font_focus);
        int normal = context.getResources().getColor(R.color.item_font_normal);
        textView.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_focused}, {}}, new int[]{focus, normal}));
    }

    /** The soft keyboard opens whenever the field gains focus. */
    public static void setEditOpenKeyboard(final EditText edit, final Context context) {
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    });
                }
            }
        });
    }
}
