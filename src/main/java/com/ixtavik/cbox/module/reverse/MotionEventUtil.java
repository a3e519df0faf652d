/*
 * Formats a MotionEvent as a JSON string for logs. It is shaped like the reverse payload but adds
 * raw screen coordinates rx and ry and has no view size. It returns "" if building the JSON fails.
 */
package com.ixtavik.cbox.module.reverse;

import android.view.MotionEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionEventUtil {

    public static String debugString(MotionEvent event) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", "MotionEvent");
            json.put("seq", 0);
            json.put("x", event.getX());
            json.put("y", event.getY());
            // getRawX/getRawY are screen coordinates, unlike getX/getY, which are relative to the
            // view.
            json.put("rx", event.getRawX());
            json.put("ry", event.getRawY());
            json.put("action", event.getAction());
            final int historySize = event.getHistorySize();
            // "history" appears only when the event carries batched samples.
            if (historySize > 0) {
                JSONArray historyJson = new JSONArray();
                for (int h = 0; h < historySize; h++) {
                    final float hx = event.getHistoricalX(h);
                    final float hy = event.getHistoricalY(h);
                    JSONObject hJson = new JSONObject();
                    hJson.put("x", hx);
                    hJson.put("y", hy);
                    historyJson.put(hJson);
                }
                json.put("history", historyJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }
}
