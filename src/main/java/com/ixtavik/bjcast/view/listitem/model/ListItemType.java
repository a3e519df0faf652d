package com.ixtavik.bjcast.view.listitem.model;

/**
 * The kind of a settings row; each goes with one item class (Edit with EditListItem and so on).
 */
public enum ListItemType {
    Normal,
    Edit,
    Selector,
    Switcher,
    Deploy,
    Button
}
