/*
 * Read-only text row that shows editText in a label whose colour follows focus; clicking does
 * nothing. setEditAttr has the same overloads as in EditListItem and stores the same attributes,
 * but only the text reaches the screen, through setEditText. No arrow image is looked up here.
 */
package com.ixtavik.bjcast.view.listitem.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.BoxDialog;
import com.ixtavik.bjcast.view.listitem.BaseListItem;

public class TextItem extends BaseListItem {
	protected TextView tvEdit;
	protected String title;
	protected String editText;
	protected int inputType;
	protected String hint;
	protected String emptyHint;
	protected int maxLength;
	protected BoxDialog.OnEditDialogListener listener;
	protected BoxDialog.EditInterceptor interceptor;
	public TextItem(Context context) {
		super(context);
	}

	public TextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int layoutId() {
		return R.layout.item_text;
	}

	@Override
	protected void beforeAddToParent(RelativeLayout itemRoot) {
		// tvEdit is kept here, and setEditText and focusViewState both write to it, so both need
		// this hook to have run first.
		tvEdit = (TextView) itemRoot.findViewById(R.id.tv_item_edit);
		tvEdit.setTextColor(getResources().getColor(R.color.item_font_normal));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void focusViewState(boolean hasFocus) {
		super.focusViewState(hasFocus);
		tvEdit.setTextColor(hasFocus ? getResources().getColor(R.color.item_font_focus) : getResources().getColor(R.color.item_font_normal));
	}

	public void setEditAttr(String title, String editText, String hint,int inputType, String emptyHint, int maxLength, BoxDialog.OnEditDialogListener listener){
		this.title = title;
		this.editText = editText;
		this.hint = hint;
		this.inputType = inputType;
		this.emptyHint = emptyHint;
		this.maxLength = maxLength;
		this.listener = listener;
		// This shows the new text at once, unlike the one-argument overload, which only stores it.
		setEditText(this.editText);
	}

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
