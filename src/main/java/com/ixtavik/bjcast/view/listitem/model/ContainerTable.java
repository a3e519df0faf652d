/*
 * Groups settings rows into three screens. Each screen pairs a title string resource with the
 * ListItemModel rows shown under it, in display order. A model can appear in more than one group,
 * as Player does in both Settings and Advance.
 */
package com.ixtavik.bjcast.view.listitem.model;

import com.ixtavik.bjcast.R;

public enum ContainerTable {


    Settings(R.string.settings,new ListItemModel[]{
            ListItemModel.DeviceName,
            ListItemModel.Player,
            ListItemModel.WhiteListTimeout,
            ListItemModel.Network,
            ListItemModel.About,
            ListItemModel.License,
            ListItemModel.CheckUpdate
    }),
    CastMode(R.string.cast_mode,new ListItemModel[]{
            ListItemModel.ServerIP,
            ListItemModel.ServerPort,
    }),
    Advance(R.string.advanced,new ListItemModel[]{
            ListItemModel.Cache,
            ListItemModel.Player,
    });

    int txtId;
    /**
     * Rows in display order. getModels returns this array itself, not a copy.
     */
    ListItemModel[] models;

    ContainerTable(int txtId, ListItemModel[] models) {
        this.txtId = txtId;
        this.models = models;
    }

    public int getTxtId() {
        return txtId;
    }

    public ListItemModel[] getModels() {
        return models;
    }
}
