/*
 * BJCastReverseChannel sends touch input back to a cast sender as a JSON text datagram on UDP port
 * 8192 at the sender's IP, using the shared socket from SingletonDatagramSocketPacket.
 * SendRerverseEvent builds the JSON from a MotionEvent and the view size, then hands the text to
 * sendRerverseEvent, which resolves the address and sends it. Both report success as a boolean and
 * print the stack trace instead of throwing on errors.
 */
package com.ixtavik.cbox.module.reverse;

import android.view.MotionEvent;

import com.ixtavik.cbox.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BJCastReverseChannel {
    /**
     * Destination port on the sender side for every reverse event.
     */
    private static int PEER_REVERSE_PORT = 8192;

    public boolean SendRerverseEvent(String senderIp, MotionEvent event, int view_width, int view_height) {
        // x and y come from getX/getY and are relative to the view, so they are sent together with
        // view_width and view_height; seq is always 0 here.
        JSONObject json = new JSONObject();
        try {
            json.put("msg", "MotionEvent");
            json.put("view_width", view_width);
            json.put("seq", 0);
            json.put("view_height", view_height);
            json.put("x", event.getX());
            json.put("y", event.getY());
            // Raw getAction, which keeps pointer index bits for secondary-pointer actions.
            json.put("action", event.getAction());
            final int historySize = event.getHistorySize();
            // Batched intermediate positions are added as a "history" array of {x, y}, oldest
            // first; the key is omitted when there are none.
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
            return false;
        }
        String eventJson = json.toString();
        return sendRerverseEvent(senderIp, eventJson);
    }

    public boolean sendRerverseEvent(String senderIp, String event) {
        boolean result = false;
        // With no shared socket nothing is sent and false is returned.
        if (SingletonDatagramSocketPacket.getInstance() != null) {
            InetAddress address = null;
            try {
                // getByName may perform a DNS lookup for a host name; an unresolvable name returns
                // false.
                address = InetAddress.getByName(senderIp);
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
                return result;
            }
            Log.i("reverse", "senderIp:" + senderIp + " SendRerverseEvent: " + event);

            // The payload is the string's bytes in the platform default charset, sent whole in one
            // datagram.
            DatagramPacket pack = new DatagramPacket(event.getBytes(), 0, event.getBytes().length, address, PEER_REVERSE_PORT);
            try {
                SingletonDatagramSocketPacket.getInstance().send(pack);
                // true only means the datagram was handed to the UDP socket, not that the sender
                // received it.
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
