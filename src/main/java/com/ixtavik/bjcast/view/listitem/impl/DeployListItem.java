/*
 * Row with an arrow image that switches between a normal and a focused drawable as focus changes.
 * beforeAddToParent finds the arrow in the item_deploy layout and keeps it in ivDeploy, and
 * focusViewState reuses it later, so the lookup has to happen before any focus change. Clicking
 * does nothing here.
 */
package com.ixtavik.bjcast.view.listitem.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.BaseListItem;

public class DeployListItem extends BaseListItem {
	protected ImageView ivDeploy;
	public DeployListItem(Context context) {
		super(context);
	}

	public DeployListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeployListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void beforeAddToParent(RelativeLayout itemRoot) {
		if (itemRoot != null) {
			ivDeploy = (ImageView) itemRoot.findViewById(R.id.iv_item_deploy);
			ivDeploy.setImageResource(R.drawable.deploy_normal);
		}
	}

	@Override
	public int layoutId() {
		return R.layout.item_deploy;
	}

	@Override
	public void onClick(View v) {

	}

    @Override
    public void focusViewState(boolean hasFocus) {
        super.focusViewState(hasFocus);
		// This runs after the base class focus handling: true shows deploy_focus, and false
		// restores deploy_normal.
		ivDeploy.setImageResource(hasFocus ? R.drawable.deploy_focus : R.drawable.deploy_normal);
    }

}
