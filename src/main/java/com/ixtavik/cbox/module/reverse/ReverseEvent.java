package com.ixtavik.cbox.module.reverse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reverse-control event for the sender. action is MotionEvent's ACTION_DOWN, ACTION_UP or
 * ACTION_MOVE, or ReverseAgent's own 3 / 4 (long press down / up) and 5 (wheel, with the
 * vertical scroll value in x). Coordinates are in the view, whose size goes with them.
 */
public class ReverseEvent {
    private static final int ACTION_WHEEL = 5;

    private int action;
    private float x;
    private float y;
    private boolean twoPoint;
    private float x2;
    private float y2;
    private int viewWidth;
    private int viewHeight;
    private int seq;
    private int doubleClick;

    public ReverseEvent(int action, float x, float y, int viewWidth, int viewHeight, int seq) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.seq = seq;
    }

    /**
     * A two-point event: for a move, (x, y) is the previous point and (x2, y2) the new one.
     */
    public ReverseEvent(int action, float x, float y, float x2, float y2, int viewWidth, int viewHeight, int seq) {
        this(action, x, y, viewWidth, viewHeight, seq);
        this.twoPoint = true;
        this.x2 = x2;
        this.y2 = y2;
    }

    public void setDoubleClick(int doubleClick) {
        this.doubleClick = doubleClick;
    }

    /**
     * The JSON the sender reads, with the fields of BJCastReverseChannel.SendRerverseEvent (msg,
     * action, x, y, view_width, view_height, seq); a wheel event adds "wheel", any other
     * two-point event "x2" and "y2", and a double click "double_click". Returns "" if the JSON
     * can't be built.
     */
    public String encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", "MotionEvent");
            json.put("action", action);
            json.put("x", x);
            json.put("y", y);
            json.put("view_width", viewWidth);
            json.put("view_height", viewHeight);
            json.put("seq", seq);
            if (action == ACTION_WHEEL) {
                json.put("wheel", x);
            } else if (twoPoint) {
                json.put("x2", x2);
                json.put("y2", y2);
            }
            if (doubleClick != 0) {
                json.put("double_click", doubleClick);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }
}
