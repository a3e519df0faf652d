/*
 * Abstract list row that inflates a subclass-chosen layout into an inner RelativeLayout, wires
 * clicks and focus on that inner layout, then adds it as its only child. Focus changes recolour
 * the name text between the normal and focus colours, and setOnClickListener is redirected to the
 * inner layout.
 */
package com.ixtavik.bjcast.view.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavik.bjcast.R;

/**
 * 列表项基类
 */

public abstract class BaseListItem extends RelativeLayout implements IListItem {
    protected RelativeLayout parent;
    protected TextView tvName;

    public BaseListItem(Context context) {
        super(context);

        initViews(context);
    }

    public BaseListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public BaseListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    /**
     * Runs from every constructor, so layoutId, nameId and beforeAddToParent overrides execute
     * before subclass field initialisers; the layout root must be a RelativeLayout holding a
     * TextView with nameId, else the cast or the colour call fails.
     */
    protected void initViews(Context context) {
        parent = (RelativeLayout) View.inflate(context, layoutId(), null);
        if (parent != null) {
            parent.setOnClickListener(this);
            tvName = (TextView) parent.findViewById(nameId());
            tvName.setTextColor(getResources().getColor(R.color.item_font_normal));
            parent.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    focusViewState(hasFocus);
                }
            });
            beforeAddToParent(parent);
            addView(parent);
        }
    }

    @Override
    public int nameId() {
        return R.id.tv_item_name;
    }

    @Override
    public View parent() {
        return parent;
    }

    @Override
    public void focusViewState(boolean isFocused) {
        if (tvName != null) {
            tvName.setTextColor(isFocused ? getResources().getColor(R.color.item_font_focus)
                    : getResources().getColor(R.color.item_font_normal));
        }
    }

    @Override
    public void setName(String name) {
        if (tvName != null) {
            tvName.setText(name);
        }
    }

    @Override
    public void setName(int txtId) {
        if (tvName != null) {
            tvName.setText(txtId);
        }
    }

    /**
     * Null is ignored, so the inner layout keeps its current listener, which starts as this item
     * itself.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (listener != null && parent != null) {
            parent.setOnClickListener(listener);
        }
    }

    protected abstract void beforeAddToParent(RelativeLayout parent);
}
