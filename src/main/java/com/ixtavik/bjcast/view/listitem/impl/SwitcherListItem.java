/*
 * On/off row whose check image follows the on flag. onClick flips the flag, redraws the image
 * through setOn and then notifies any OnSwitcherListener. Calling setOn directly redraws the image
 * without notifying, so setting the state from code raises no callback.
 */
package com.ixtavik.bjcast.view.listitem.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.BaseListItem;

public class SwitcherListItem extends BaseListItem {

	protected boolean on;
	protected ImageView ivCheck;
	protected OnSwitcherListener onChangeListener;

	public SwitcherListItem(Context context) {
		super(context);
	}

	public SwitcherListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitcherListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int layoutId() {
		return R.layout.item_switcher;
	}

	@Override
	protected void beforeAddToParent(RelativeLayout itemRoot) {
		ivCheck = (ImageView) itemRoot.findViewById(R.id.iv_item_check);
	}

	@Override
	public void onClick(View v) {
		// Example: on goes from false to true, check_on is shown, and then the listener receives
		// true.
		on = !on;
		setOn(on);
		if (onChangeListener != null) {
			onChangeListener.onSwitcherChanged(this, on);
		}
	}

	public interface OnSwitcherListener {
		void onSwitcherChanged(SwitcherListItem item, boolean on);
	}

	public void setOnChangeListener(
			OnSwitcherListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public boolean isOn() {
		return on;
	}

	/**
	 * ivCheck is assigned in beforeAddToParent, so this must run after that hook.
	 */
	public void setOn(boolean on) {
		this.on = on;
		ivCheck.setImageResource(this.on ? R.drawable.check_on : R.drawable.check_off);
	}
}
