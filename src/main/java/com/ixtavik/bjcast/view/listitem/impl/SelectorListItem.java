/*
 * Value row that, when clicked, opens a SelectorDialog listing choices under a title and reports
 * the pick to a listener. It extends NormalListItem, so it keeps the value label and adds an arrow
 * image, and both change with focus. setSelectorAttr must be called before a click; otherwise the
 * dialog is built from null fields.
 */
package com.ixtavik.bjcast.view.listitem.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.SelectorDialog;

public class SelectorListItem extends NormalListItem {
	protected ImageView ivDeploy;
	protected String title;
	protected String[] choices;
	protected SelectorDialog.OnSelectedListener listener;
	public SelectorListItem(Context context) {
		super(context);
	}

	public SelectorListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectorListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int layoutId() {
		return R.layout.item_selector;
	}

	@Override
	protected void beforeAddToParent(RelativeLayout itemRoot) {
		// This is called first so that tvValue is assigned, since focusViewState colours it below.
		super.beforeAddToParent(itemRoot);
		if (itemRoot != null) {
			ivDeploy = (ImageView) itemRoot.findViewById(R.id.iv_item_deploy);
			ivDeploy.setImageResource(R.drawable.deploy_normal);
		}
	}

	@Override
	public void focusViewState(boolean hasFocus) {
		super.focusViewState(hasFocus);
		tvValue.setTextColor(hasFocus ?  getResources().getColor(R.color.item_font_focus) : getResources().getColor(R.color.item_font_normal));
		ivDeploy.setImageResource(hasFocus ? R.drawable.deploy_focus : R.drawable.deploy_normal);
	}

	@Override
	public void onClick(View v) {
		SelectorDialog.Builder builder = new SelectorDialog.Builder(
				getContext());
        // A new dialog is created on every click, so it always uses the latest values passed to
        // setSelectorAttr.
        builder.setContent(title)
                .setChoices(choices)
                .setOnSelectedListener(listener)
                .create().show();
	}

	public void setSelectorAttr(String title, String[] choices, SelectorDialog.OnSelectedListener listener){
		this.title = title;
		this.choices = choices;
		this.listener = listener;
	}
}
