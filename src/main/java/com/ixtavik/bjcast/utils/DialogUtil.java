/*
 * Lazily created singleton that manages one purchase-membership dialog. The first show call
 * inflates the layout, fills in the title and message, wires the buttons and shows the dialog.
 * Later calls only re-show that same Dialog if it is hidden, so a new title, message or context is
 * ignored until cancelPurchaseMembershipDialog drops the instance. Back presses and outside
 * touches cannot close the dialog; in this class, only the cancel button or a direct cancel call
 * does.
 */
package com.ixtavik.bjcast.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavik.bjcast.R;

public class DialogUtil {
    private static DialogUtil mDialogUtil = null;
    /**
     * Keeps the last inflated view even after the dialog reference is cleared.
     */
    protected View layout;

    /**
     * Non-null means a dialog has been built and not yet cancelled.
     */
    private Dialog PurchaseMembershipDialog = null;//购买会员对话框

    private DialogUtil() {
    }

    public static DialogUtil getInstance() {
        // The unlocked check skips synchronisation once the instance exists.
        if (mDialogUtil == null) {
            synchronized (DialogUtil.class) {
                //双重校验机制
                if (mDialogUtil == null) {
                    mDialogUtil = new DialogUtil();
                }
            }
        }
        return mDialogUtil;
    }

    /**
     * 购买会员的对话框
     *
     * @param context
     */
    public void showPurchaseMembershipDialog(Context context, String title, String message) {
        // For example, calling with title "A" and then "B" without a cancel in between still shows
        // "A", and the dialog keeps the first context.
        if (PurchaseMembershipDialog == null) {
            PurchaseMembershipDialog = new Dialog(context, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.purchase_membership_dialog, null);
            TextView tv_dialog_title = layout.findViewById(R.id.tv_dialog_title);
            TextView et_dialog_mesage = layout.findViewById(R.id.et_dialog_mesage);
            TextView tv_buy = layout.findViewById(R.id.tv_buy);
            TextView tv_cancel = layout.findViewById(R.id.tv_cancel);
            tv_dialog_title.setText(title);
            et_dialog_mesage.setText(message);
            tv_buy.setText(context.getResources().getString(R.string.buy));
            tv_cancel.setText(context.getResources().getString(R.string.cancel));

            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelPurchaseMembershipDialog();
                }
            });

            // Width and height come from dimension resources; the int cast drops any fractional
            // pixels.
            PurchaseMembershipDialog.addContentView(layout, new ViewGroup.LayoutParams((int) context.getResources().getDimension(R.dimen.member_dialog_width),
                    (int) context.getResources().getDimension(R.dimen.member_dialog_height)));
            PurchaseMembershipDialog.setCanceledOnTouchOutside(false);
            PurchaseMembershipDialog.setCancelable(false);       //按返回键不能取消
            PurchaseMembershipDialog.show();
        } else if (!PurchaseMembershipDialog.isShowing()) {
            PurchaseMembershipDialog.show();
        }

    }

    public void cancelPurchaseMembershipDialog() {
        try {
            if (PurchaseMembershipDialog != null) {
                if (PurchaseMembershipDialog.isShowing()) {
                    PurchaseMembershipDialog.dismiss();
                }
                // Clearing the reference makes the next show call rebuild the dialog with the new
                // arguments.
                PurchaseMembershipDialog = null;
            }
        } catch (Exception e) {
            PurchaseMembershipDialog = null;
        }
    }
}
