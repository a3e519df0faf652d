/*
 * Plain clickable settings row. It supplies the item_button layout to BaseListItem, gives the row
 * root the settings_item background before it is attached, and does nothing of its own on click.
 */
package com.ixtavik.bjcast.view.listitem.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.BaseListItem;

public class ButtonListItem extends BaseListItem {

    public ButtonListItem(Context context) {
        super(context);
    }

    public ButtonListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int layoutId() {
        return R.layout.item_button;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void beforeAddToParent(RelativeLayout itemRoot) {
        // The drawable is set on the root rather than on a child, so it covers the whole row.
        itemRoot.setBackgroundResource(R.drawable.settings_item);
    }
}
