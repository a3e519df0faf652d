/*
 * Builds a fixed-size confirm dialog that shows a message and, optionally, a single-line text
 * field, and reports the confirm tap to a listener. The Builder constructor creates the dialog and
 * inflates and wires its views at once, so each setter changes the live dialog and create() only
 * hands it back. Whether the text field is visible decides what the confirm button does. With the
 * field shown, the trimmed text passes an empty check and an optional interceptor before the edit
 * listener is called. With it hidden, the dialog closes and the plain listener is called.
 */
package com.ixtavik.bjcast.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.utils.UIUtil;

/**
 * 对话框封装
 */

public class BoxDialog extends Dialog {

    public BoxDialog(@NonNull Context context) {
        super(context);
    }

    public BoxDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnEditDialogListener {
        void onEditConfirm(String msg);
    }

    public interface OnBoxDialogListener {
        void onDialogConfirm();
    }

    public interface EditInterceptor {
        /**
         * Returns true to accept the trimmed input; false keeps the dialog open with no message,
         * so the implementation must show any feedback itself.
         */
        boolean checkValid(String phone);
    }

    public static class Builder {
        protected EditText edit;
        protected EditInterceptor editInterceptor;
        protected TextView tvConfirm;
        protected TextView tvContent;
        protected BoxDialog dialog;
        protected View layout;
        protected OnBoxDialogListener listener;
        protected OnEditDialogListener editListener;
        /**
         * Message toasted when the field is left blank; while null or empty, blank input is not
         * blocked and reaches the interceptor as an empty string.
         */
        protected String emptyHint;

        /**
         * One Builder owns one dialog: the dialog is created and all views are found here, so
         * later setters act on the same instance that create() returns.
         */
        public Builder(Context context) {
            dialog = new BoxDialog(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.box_dialog, null);
            tvContent = (TextView)layout.findViewById(R.id.tv_dialog_content);
            edit = (EditText) layout.findViewById(R.id.et_dialog_edit);
            tvConfirm = (TextView) layout.findViewById(R.id.tv_dialog_confirm);

            tvConfirm.setTextColor(context.getResources().getColor(R.color.item_font_normal));
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (edit.getVisibility() == View.VISIBLE){
                        // Whitespace-only input counts as blank, e.g. "  " trims to length 0,
                        // shows the toast and leaves the dialog open.
                        if (!TextUtils.isEmpty(emptyHint) && (edit.getText().toString() == null || edit.getText().toString().trim().length() ==0)) {
                            UIUtil.showToast(context, emptyHint, Toast.LENGTH_SHORT);
                            return;
                        }

                        // The dialog is dismissed before the edit listener is told, and a rejected
                        // value returns here without calling the listener.
                        if (editInterceptor == null || editInterceptor.checkValid(edit.getText().toString().trim())) {
                            dialog.dismiss();
                        } else
                            return;

                        if (editListener != null) {
                            editListener.onEditConfirm(edit.getText().toString().trim());
                        }
                    }
                    else {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onDialogConfirm();
                        }
                    }
                }
            });
            edit.setTextColor(context.getResources().getColor(R.color.dialog_edit_font_color));
            UIUtil.setTextColor(context, tvConfirm);
            UIUtil.setEditOpenKeyboard(edit, context);

            dialog.addContentView(layout, new ViewGroup.LayoutParams((int)context.getResources().getDimension(R.dimen.conf_dialog_width),
                    (int)context.getResources().getDimension(R.dimen.conf_dialog_height)));
            // Focus is requested once the dialog is showing rather than in the constructor, and
            // only when setEditEnable left the field visible.
            dialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (edit.getVisibility() == View.VISIBLE) {
                        edit.requestFocus();
                    }
                }
            });
        }

        public Builder setListener(OnBoxDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setContent(String content) {
            tvContent.setText(content);
            return this;
        }

        public Builder setContent(int textResId) {
            tvContent.setText(textResId);
            return this;
        }

        public Builder setConfirm(String text) {
            tvConfirm.setText(text);
            return this;
        }

        public Builder setConfirm(int textId) {
            tvConfirm.setText(textId);
            return this;
        }

        /**
         * Visibility also picks the confirm behaviour, and GONE removes the field from the layout
         * space as well.
         */
        public Builder setEditEnable(boolean enable) {
            edit.setVisibility(enable ? View.VISIBLE : View.GONE);
            return this;
        }

        public Builder setInputType(int type) {
            edit.setInputType(type);
            return this;
        }

        public Builder setHint(String hint) {
            edit.setHint(hint);
            return this;
        }

        public Builder setEditListener(OnEditDialogListener listener) {
            editListener = listener;
            return this;
        }

        public Builder setEditInterceptor(EditInterceptor interceptor) {
            editInterceptor = interceptor;
            return this;
        }

        public Builder setEmptyHint(String hint) {
            emptyHint = hint;
            return this;
        }

        /**
         * Replaces any filters already set on the field with this single length limit.
         */
        public Builder setMaxLength(int maxLength) {
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            return this;
        }

        public Builder setEditText(String content) {
            edit.setText(content);
            return this;
        }

        /**
         * EditText throws IndexOutOfBoundsException for a position beyond the current text, so set
         * the text first, e.g. after setEditText("abc") positions 0 to 3 are valid.
         */
        public Builder setCursorPosition(int position) {
            edit.setSelection(position);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public BoxDialog create() {
            return dialog;
        }
    }
}
