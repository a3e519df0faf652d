/*
 * Settings row that shows a text value and, when clicked, opens an editable BoxDialog preloaded
 * with that value. setEditAttr stores the dialog's title, text, hint, input type, empty hint,
 * length limit and listener. beforeAddToParent keeps the label and arrow views that setEditText
 * and focusViewState write to later. A new dialog is built from the stored fields on each click,
 * so changes made through setEditAttr apply from the next click on.
 */
package com.ixtavik.bjcast.view.listitem.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.BoxDialog;
import com.ixtavik.bjcast.view.listitem.BaseListItem;

public class EditListItem extends BaseListItem {
	protected TextView tvEdit;
	protected ImageView ivDeploy;
	protected String title;
	protected String editText;
	protected int inputType;
	protected String hint;
	protected String emptyHint;
	protected int maxLength;
	protected BoxDialog.OnEditDialogListener listener;
	protected BoxDialog.EditInterceptor interceptor;
	public EditListItem(Context context) {
		super(context);
	}

	public EditListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int layoutId() {
		return R.layout.item_edit;
	}

	@Override
	protected void beforeAddToParent(RelativeLayout itemRoot) {
		tvEdit = (TextView) itemRoot.findViewById(R.id.tv_item_edit);
		tvEdit.setTextColor(getResources().getColor(R.color.item_font_normal));

		ivDeploy = (ImageView) itemRoot.findViewById(R.id.iv_item_deploy);
		ivDeploy.setImageResource(R.drawable.deploy_normal);
	}

	@Override
	public void onClick(View v) {
		// A click needs a non-null editText from setEditAttr, because its length puts the cursor
		// at the end of the text, for example at position 5 for "hello".
		BoxDialog.Builder builder = new BoxDialog.Builder(getContext());
        builder.setEditEnable(true)
                .setContent(title)
                .setEditText(editText)
                .setInputType(inputType)
                .setEditListener(listener)
                .setEditInterceptor(interceptor)
                .setCursorPosition(editText.length());
		// A maxLength of zero or less leaves the builder's own limit in place.
		if (maxLength > 0) {
			builder.setMaxLength(maxLength);
		}
		// TextUtils.isEmpty is true for both null and an empty string, so either one leaves the
		// hint unset.
		if (!TextUtils.isEmpty(hint))
			builder.setHint(hint);
		if (!TextUtils.isEmpty(emptyHint))
			builder.setEmptyHint(emptyHint);
		builder.create().show();
	}

	@Override
	public void focusViewState(boolean hasFocus) {
		super.focusViewState(hasFocus);
		tvEdit.setTextColor(hasFocus ? getResources().getColor(R.color.item_font_focus) : getResources().getColor(R.color.item_font_normal));
		ivDeploy.setImageResource(hasFocus ? R.drawable.deploy_focus : R.drawable.deploy_normal);
	}

	public void setEditAttr(String title, String editText, String hint,int inputType, String emptyHint, int maxLength, BoxDialog.OnEditDialogListener listener){
		this.title = title;
		this.editText = editText;
		this.hint = hint;
		this.inputType = inputType;
		this.emptyHint = emptyHint;
		this.maxLength = maxLength;
		this.listener = listener;
		setEditText(this.editText);
	}

	/**
	 * This changes only the text the next dialog opens with; the label keeps its old value until
	 * setEditText is called.
	 */
	public void setEditAttr(String editText){
		this.editText = editText;
	}

	public void setEditAttr(BoxDialog.EditInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	public void setEditText(String text){
		tvEdit.setText(text);
	}
}
