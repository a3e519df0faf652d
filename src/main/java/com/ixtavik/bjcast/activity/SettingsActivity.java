/*
 * Fills in the generic list screen for the main settings table by overriding beforeAddItem and
 * switching on the ListItemModel of each row. Edit rows (device name, whitelist timeout) and
 * selector rows (network, player) show the stored value from bjParams and write it back when the
 * user confirms. Switch rows store their flag on toggle, and some also act on it at once. Rows
 * that open other screens or fire events only get click listeners. The CheckUpdate and About rows
 * are hidden when their asset flags are off. The rows are only wired up once, while the list is
 * built. Switch and selector rows hold their own listeners, and the fields keep the switch rows
 * reachable afterwards.
 */
package com.ixtavik.bjcast.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixtavik.bj60Box.event.ChangeNetworkModeEvent;
import com.ixtavik.bj60Box.event.RenameEvent;
import com.ixtavik.bj60Box.util.SharedPreferenceHelper;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.event.PortraitEvent;
import com.ixtavik.bjcast.utils.UIUtil;
import com.ixtavik.bjcast.utils.UpgradeUtil;
import com.ixtavik.bjcast.view.BoxDialog;
import com.ixtavik.bjcast.view.SelectorDialog;
import com.ixtavik.bjcast.view.listitem.BaseListItem;
import com.ixtavik.bjcast.view.listitem.impl.EditListItem;
import com.ixtavik.bjcast.view.listitem.impl.SelectorListItem;
import com.ixtavik.bjcast.view.listitem.impl.SwitcherListItem;
import com.ixtavik.bjcast.view.listitem.model.ContainerTable;
import com.ixtavik.bjcast.view.listitem.model.ListItemModel;
import com.ixtavik.cbox.util.Log;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends ListItemActivity {

    protected SwitcherListItem switcherPin;
    protected SelectorListItem selectorItem;
    protected SwitcherListItem windowdialog;
    protected SwitcherListItem qrCode;

    @Override
    protected void beforeAddItem(BaseListItem item, ListItemModel model) {
        super.beforeAddItem(item, model);
        // The switch has a case for each model this screen handles. Any other model is added
        // without listeners.
        switch (model) {
            case DeviceName:
                // When the model's type is not Edit, the conversion yields null and the row is
                // left unbound.
                final EditListItem editItem = convertEdit(item, model.getType());
                if (editItem != null) {
                    editItem.setEditAttr(getResources().getString(model.getTxtId()),
                            bjParams.getDeviceName(this), null, InputType.TYPE_CLASS_TEXT, null, 10, new BoxDialog.OnEditDialogListener() {
                                @Override
                                public void onEditConfirm(String text) {
                                    // The row text updates before the empty check, so confirming
                                    // an empty string clears the display but leaves the stored
                                    // name as it was.
                                    editItem.setEditText(text);
                                    if (!TextUtils.isEmpty(text)) {
                                        String oldName = bjParams.getDeviceName(SettingsActivity.this);
                                        // Only an actual change is stored and broadcast as a
                                        // RenameEvent. The confirmation toast appears for any
                                        // non-empty input, even when the name is unchanged.
                                        if (!oldName.equals(text)) {
                                            bjParams.setDeviceName(SettingsActivity.this, text);
                                            EventBus.getDefault().post(new RenameEvent(text));
                                        }
                                        UIUtil.showToast(SettingsActivity.this, R.string.d_name_modified, Toast.LENGTH_SHORT);
                                    }
                                }
                            });

                }
                break;
            case WhiteListTimeout:
                final EditListItem timeoutEditItem = convertEdit(item, model.getType());
                if (timeoutEditItem != null) {
                    // The current timeout is shown in text form, and the editor uses a numeric
                    // input type.
                    timeoutEditItem.setEditAttr(getResources().getString(model.getTxtId()),
                            String.valueOf(bjParams.getWhitelistTimeout(this)), null,
                            InputType.TYPE_CLASS_NUMBER, null, 0, new BoxDialog.OnEditDialogListener() {
                                @Override
                                public void onEditConfirm(String text) {
                                    timeoutEditItem.setEditText(text);
                                    if (!TextUtils.isEmpty(text)) {
                                        // The stored value is compared as a string, so only an
                                        // input whose text differs is parsed and saved. For
                                        // example, "30" against a stored 30 skips the write.
                                        String whitelistTimeout = String.valueOf(bjParams.getWhitelistTimeout(SettingsActivity.this));
                                        if (!whitelistTimeout.equals(text)) {
                                            bjParams.setWhitelistTimeout(SettingsActivity.this, Integer.parseInt(text));
                                        }
                                        UIUtil.showToast(SettingsActivity.this, R.string.white_ip_timeout_sec, Toast.LENGTH_SHORT);
                                    }
                                }
                            });

                }
                break;
            case Network:
                final SelectorListItem networkItem = convertSelector(item, model.getType());
                if (networkItem != null) {
                    // The network_set array is the source for both the choice labels and the label
                    // of the stored mode, so the stored mode index must lie within the array.
                    final String[] caches = getResources().getStringArray(R.array.network_set);
                    networkItem.setSelectorAttr(getResources().getString(model.getTxtId()),
                            caches, position -> {
                                networkItem.setValueText(caches[position]);
                                Log.d("network mode", "onSelected: " + position);
                                // Inside the lambda, this is the activity itself. The mode is
                                // saved before the ChangeNetworkModeEvent is posted, so
                                // subscribers see the new value.
                                bjParams.setNetworkMode(this, position);
                                EventBus.getDefault().post(new ChangeNetworkModeEvent());
                            });
                    // The label comes from the stored mode index. A stored value outside the
                    // network_set range would throw here.
                    networkItem.setValueText(caches[bjParams.getNetworkMode(this)]);
                }
                break;
            case ScreenPin:
                this.switcherPin = convertSwitcher(item, model.getType());
                if (switcherPin != null) {
                    // The switch starts from the stored flag. On each toggle, the new value is
                    // saved and also passed straight to bjSdk.
                    switcherPin.setOn(bjParams.getPinEnable(this));
                    switcherPin.setOnChangeListener(new SwitcherListItem.OnSwitcherListener() {
                        @Override
                        public void onSwitcherChanged(SwitcherListItem item, boolean on) {
                            bjParams.setPinEnable(SettingsActivity.this, on);
                            bjSdk.setPinEnable(on);
                        }
                    });
                }
                break;
            case Player:
                final SelectorListItem playerItem = convertSelector(item, model.getType());
                if (playerItem != null) {
                    final String[] caches = getResources().getStringArray(R.array.player_set);
                    playerItem.setSelectorAttr(getResources().getString(model.getTxtId()),
                            caches, new SelectorDialog.OnSelectedListener() {
                                @Override
                                public void onSelected(int position) {
                                    playerItem.setValueText(caches[position]);
                                    Log.d("player", "onSelected: " + position);
                                    bjParams.setPlayer(SettingsActivity.this, position);
                                }
                            });
                    // As with network, the stored player index selects a label from player_set, so
                    // it must be a valid index into that array.
                    playerItem.setValueText(caches[bjParams.getPlayer(this)]);
                }
                break;
            case Advance:
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SettingsActivity.this, AdvanceActivity.class);
                        // The Advance row opens AdvanceActivity with the Advance table, so that
                        // screen builds its rows through the same ListItemActivity path.
                        intent.putExtra(Arg_Table_Key, ContainerTable.Advance);
                        startActivity(intent);
                    }
                });
                break;
            case CheckUpdate:
                // When conf.ota.enable is false, the row stays in the list but is set to GONE, so
                // it takes no space.
                if(UtilTool.getAssetsBooleanValue(this,"conf.ota.enable")) {
                    item.setOnClickListener(v -> {
                        // Each tap resets the ignored version code to 0 before the update check
                        // runs.
                        SharedPreferenceHelper.getInstance().setIgnoreVersionCode(0);
                        UpgradeUtil.checkUpdate(this);
                    });
                }else{
                    item.setVisibility(View.GONE);
                }
                break;

            case About:
                // The About row is shown and made clickable only when conf.ui.about is true;
                // otherwise it is hidden.
                if(UtilTool.getAssetsBooleanValue(this,"conf.ui.about")){
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                            startActivity(intent);
                        }
                    });
                }else{
                    item.setVisibility(View.GONE);
                }
                break;
            case WindowsDialog:
                this.windowdialog = convertSwitcher(item, model.getType());
                if (windowdialog != null) {
                    // The window switch only stores the flag; unlike ScreenPin, it makes no direct
                    // SDK call.
                    windowdialog.setOn(bjParams.getWindowEnable(this));
                    windowdialog.setOnChangeListener(new SwitcherListItem.OnSwitcherListener() {
                        @Override
                        public void onSwitcherChanged(SwitcherListItem item, boolean on) {
                            bjParams.setWindowEnable(SettingsActivity.this, on);
                        }
                    });
                }
                break;
            case QRCode:
                this.qrCode = convertSwitcher(item, model.getType());
                if (qrCode != null) {
                    qrCode.setOn(bjParams.getQRcodeEnable(this));
                    qrCode.setOnChangeListener(new SwitcherListItem.OnSwitcherListener() {
                        @Override
                        public void onSwitcherChanged(SwitcherListItem item, boolean on) {
                            bjParams.setQRcodeEnable(SettingsActivity.this, on);
                        }
                    });
                }
                break;
            case portrait:
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The PortraitEvent is posted first, then this screen closes.
                        EventBus.getDefault().post(new PortraitEvent());
                        finish();
                    }
                });
                break;
            case License:
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SettingsActivity.this, LicenseActivity.class);
                        startActivity(intent);
                    }
                });
                break;
        }
    }


    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }
}
