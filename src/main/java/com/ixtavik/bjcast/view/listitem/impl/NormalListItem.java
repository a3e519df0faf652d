/*
 * Row that shows a single value label. beforeAddToParent finds the label in item_normal, keeps it
 * in tvValue and gives it the normal colour, and setValueText writes to it afterwards. Clicks do
 * nothing, and subclasses reuse tvValue.
 */
package com.ixtavik.bjcast.view.listitem.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.BaseListItem;

public class NormalListItem extends BaseListItem {

	protected TextView tvValue;

	public NormalListItem(Context context) {
		super(context);
	}

	public NormalListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NormalListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int layoutId() {
		return R.layout.item_normal;
	}

	@Override
	protected void beforeAddToParent(RelativeLayout itemRoot) {
		tvValue = (TextView) itemRoot.findViewById(R.id.tv_item_value);
		tvValue.setTextColor(getResources().getColor(R.color.item_font_normal));
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * beforeAddToParent must have run first, because tvValue is only assigned there.
	 */
	public void setValueText(String text){
		tvValue.setText(text);
	}
}
