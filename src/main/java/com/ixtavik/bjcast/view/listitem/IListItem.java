package com.ixtavik.bjcast.view.listitem;

import android.view.View;

/**
 * A settings row: its layout, the id of its name TextView, its inner view, its look when focused
 * and its name. Clicks on the row reach onClick.
 */
public interface IListItem extends View.OnClickListener {
    int layoutId();

    int nameId();

    View parent();

    void focusViewState(boolean isFocused);

    void setName(String name);

    void setName(int txtId);
}
