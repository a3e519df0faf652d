/*
 * Builds a settings-style screen from a ContainerTable passed in the launching Intent. initViews
 * reads the table, fills in the title and a note line, then calls setContainerList.
 * setContainerList creates one row per ListItemModel by reflection, sizes it against the screen
 * height and adds it to the container. Each row goes through the beforeAddItem hook before it is
 * added, so subclasses can bind values and listeners. The convert helpers give subclasses a typed
 * view of a row, but only when the model's declared type matches.
 */
package com.ixtavik.bjcast.activity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavik.bj60Box.activity.BaseActivity;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.BaseListItem;
import com.ixtavik.bjcast.view.listitem.impl.ButtonListItem;
import com.ixtavik.bjcast.view.listitem.impl.EditListItem;
import com.ixtavik.bjcast.view.listitem.impl.NormalListItem;
import com.ixtavik.bjcast.view.listitem.impl.SelectorListItem;
import com.ixtavik.bjcast.view.listitem.impl.SwitcherListItem;
import com.ixtavik.bjcast.view.listitem.model.ContainerTable;
import com.ixtavik.bjcast.view.listitem.model.ListItemModel;
import com.ixtavik.bjcast.view.listitem.model.ListItemType;

import java.lang.reflect.Constructor;

public class ListItemActivity extends BaseActivity {

    public static final String Arg_Table_Key = "arg_table_key";

    protected ContainerTable table;
    protected LinearLayout llContainer;
    protected TextView tvTitle;
    private RelativeLayout rl_setting;
    protected TextView tv_trial_version;


    @Override
    protected int layoutId() {
        return R.layout.item_list_activity;
    }

    @Override
    protected void initViews() {
        this.table = (ContainerTable) getIntent().getSerializableExtra(Arg_Table_Key);

        this.llContainer = (LinearLayout) findViewById(R.id.ll_container);
        this.tvTitle = (TextView) findViewById(R.id.tv_setting_title);
        this.tvTitle.setText(table.getTxtId());
        this.rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
        this.tv_trial_version = (TextView) findViewById(R.id.tv_trial_version);

        // Only an asset value of exactly "0" picks the trial_version text. Any other value,
        // including a missing one, shows trial_version_null.
        String noteType = UtilTool.getAssetsValue(this, "conf.note.type");
        if ("0".equals(noteType)) {
            this.tv_trial_version.setText(R.string.trial_version);
        } else {
            this.tv_trial_version.setText(R.string.trial_version_null);
        }
        this.setContainerList();
    }


    /**
     * Finishes the activity directly; it is not routed through onBackPressed.
     */
    public void backPressed(View view) {
        finish();
    }

    protected void setContainerList() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams rl_settinglp = (RelativeLayout.LayoutParams) rl_setting.getLayoutParams();
        // The left, top, right and bottom margins are fixed fractions of the screen width and
        // height, so the block scales with the display.
        rl_settinglp.setMargins((int) (0.104166664f * dm.widthPixels), (int) (0.046296295f * dm.heightPixels), (int) (0.104166664f * dm.widthPixels), (int) (0.026041666f * dm.heightPixels));
        rl_setting.setLayoutParams(rl_settinglp);
        // Clears earlier rows first, so calling this again rebuilds the list instead of adding
        // duplicates.
        llContainer.removeAllViews();

        // If the model list is null, no rows are added.
        if (table.getModels() != null) {
            for (ListItemModel model : table.getModels()) {

                BaseListItem item = null;
                if (model.getClazz() != null) {
                    try {
                        Constructor constructor = model.getClazz().getConstructor(Context.class);
                        item = (BaseListItem) constructor.newInstance(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (item == null) {
                    continue;
                }

                item.setName(model.getTxtId());

                int w = dm.widthPixels;
                float dentisy = 1080.0f;
                float item_h = getResources().getDimension(R.dimen.setting_item_height);
                // The item height dimension is scaled by screen height over 1080. For example,
                // with item_h = 120 and heightPixels = 720, h = 720 * 120 / 1080 = 80 px.
                int h = (int) (dm.heightPixels * item_h / dentisy);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);

                float margin_top = getResources().getDimension(R.dimen.dp100);
                // The top gap is scaled from the row height h, not from the screen. With h = 80
                // and margin_top = 100, the gap is 80 * 100 / 1080 = 7 px after truncation.
                int margin_item_top = (int) (h * margin_top / dentisy);
                params.topMargin = margin_item_top;
                // The hook runs before addView, so a row can be configured, or set to GONE, before
                // it is laid out.
                beforeAddItem(item, model);
                llContainer.addView(item, params);
            }
        }
    }

    /**
     * An empty default; subclasses override it to customise rows per model.
     */
    protected void beforeAddItem(BaseListItem item, ListItemModel model) {

    }


    protected EditListItem convertEdit(BaseListItem item, ListItemType itemType) {
        // Returns null when the model type is not Edit, so callers must null-check before using
        // the result. The same pattern holds for the other convert methods.
        return ListItemType.Edit.equals(itemType) ? (EditListItem) item : null;
    }

    protected SwitcherListItem convertSwitcher(BaseListItem item, ListItemType itemType) {
        return ListItemType.Switcher.equals(itemType) ? (SwitcherListItem) item : null;
    }

    protected NormalListItem convertNormal(BaseListItem item, ListItemType itemType) {
        return ListItemType.Normal.equals(itemType) ? (NormalListItem) item : null;
    }

    protected SelectorListItem convertSelector(BaseListItem item, ListItemType itemType) {
        return ListItemType.Selector.equals(itemType) ? (SelectorListItem) item : null;
    }

    protected ButtonListItem convertButton(BaseListItem item, ListItemType itemType) {
        return ListItemType.Button.equals(itemType) ? (ButtonListItem) item : null;
    }

}
