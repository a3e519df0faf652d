package com.ixtavik.bjcast.event;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The result of an update check, to be shown in context. Status 0: a newer version exists and
 * jsonNode holds its data node; 1: the app is the newest; 2: the check failed.
 */
public class ShowUpdateDialogEvent {
    private Context context;
    private int status;
    private JsonNode jsonNode;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JsonNode getJsonNode() {
        return jsonNode;
    }

    public void setJsonNode(JsonNode jsonNode) {
        this.jsonNode = jsonNode;
    }
}
