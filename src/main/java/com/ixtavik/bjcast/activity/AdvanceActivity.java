package com.ixtavik.bjcast.activity;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.BaseListItem;
import com.ixtavik.bjcast.view.listitem.impl.SelectorListItem;
import com.ixtavik.bjcast.view.listitem.model.ListItemModel;

/**
 * The list of ContainerTable.Advance (put in the intent by SettingsActivity). Rows shared with
 * the settings list behave as there; the Cache row stores the BJCast module's buffer size.
 */
public class AdvanceActivity extends SettingsActivity {

    @Override
    protected void beforeAddItem(BaseListItem item, ListItemModel model) {
        super.beforeAddItem(item, model);
        if (model == ListItemModel.Cache) {
            final SelectorListItem cacheItem = convertSelector(item, model.getType());
            if (cacheItem != null) {
                // Row i is BJCastModule's VALUR_NAME_BUFFER_* value i (default, 500 ms, 1 s),
                // which CastManager passes to the module as buffer_size.
                final String[] caches = getResources().getStringArray(R.array.cache_set);
                cacheItem.setSelectorAttr(getResources().getString(model.getTxtId()), caches, position -> {
                    cacheItem.setValueText(caches[position]);
                    bjParams.setCacheSize(this, position);
                });
                cacheItem.setValueText(caches[Integer.parseInt(bjParams.getCacheSize(this))]);
            }
        }
    }
}
