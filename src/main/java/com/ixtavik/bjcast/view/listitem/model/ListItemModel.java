/*
 * Lists the settings rows that screens can show, and ContainerTable picks its rows from these
 * constants. Each constant carries the string resource for its label, a ListItemType, and the view
 * class used for that row. In every constant, the class matches the type: Edit uses EditListItem,
 * Deploy uses DeployListItem, Selector uses SelectorListItem and Switcher uses SwitcherListItem.
 */
package com.ixtavik.bjcast.view.listitem.model;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.impl.DeployListItem;
import com.ixtavik.bjcast.view.listitem.impl.EditListItem;
import com.ixtavik.bjcast.view.listitem.impl.SelectorListItem;
import com.ixtavik.bjcast.view.listitem.impl.SwitcherListItem;

public enum ListItemModel {
    DeviceName(R.string.my_device, ListItemType.Edit, EditListItem.class),
    WhiteListTimeout(R.string.white_list_timeout, ListItemType.Edit, EditListItem.class),
    Advance(R.string.advanced, ListItemType.Deploy, DeployListItem.class),
    portrait(R.string.portrait, ListItemType.Deploy, DeployListItem.class),
    About(R.string.ab_us, ListItemType.Deploy, DeployListItem.class),
    Cache(R.string.cache, ListItemType.Selector, SelectorListItem.class),
    ScreenPin(R.string.screen_pin, ListItemType.Switcher, SwitcherListItem.class),
    WindowsDialog(R.string.window_dialog, ListItemType.Switcher, SwitcherListItem.class),
    QRCode(R.string.qr_code, ListItemType.Switcher, SwitcherListItem.class),
    ServerIP(R.string.cast_server_address, ListItemType.Edit, EditListItem.class),
    ServerPort(R.string.cast_server_port, ListItemType.Edit, EditListItem.class),
    Player(R.string.player_set, ListItemType.Selector, SelectorListItem.class),
    License(R.string.license, ListItemType.Deploy, DeployListItem.class),
    Network(R.string.network_set, ListItemType.Selector, SelectorListItem.class),
    CheckUpdate(R.string.checkUpgrade, ListItemType.Deploy, DeployListItem.class);

    int txtId;
    ListItemType type;
    /**
     * Raw Class of the row's view implementation. When adding a constant, keep it consistent with
     * type, as every existing constant does.
     */
    Class clazz;

    ListItemModel(int txtId, ListItemType type, Class clazz) {
        this.txtId = txtId;
        this.type = type;
        this.clazz = clazz;
    }

    public int getTxtId() {
        return txtId;
    }

    public ListItemType getType() {
        return type;
    }

    public Class getClazz() {
        return clazz;
    }
}
