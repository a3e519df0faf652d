/*
 * MotionEventDispatcher routes touch and generic motion events to one ReverseAgent per sender IP.
 * It creates and initializes the agent on first use and discards it when the sender exits.
 * Creation and removal both run under the dispatcher's lock, so an IP has at most one live agent.
 * When no agent can be made, the event is reported as handled by returning true.
 */
package com.ixtavik.cbox.module.reverse;

import android.content.Context;
import android.view.MotionEvent;

import com.ixtavik.cbox.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class MotionEventDispatcher {
    private Context context;
    /**
     * Keyed by sender IP; holds only agents whose init succeeded.
     */
    private ConcurrentHashMap<String, ReverseAgent> agents = new ConcurrentHashMap<String, ReverseAgent>();
    private static final String TAG = "reverse";

    public MotionEventDispatcher(Context context) {
        this.context = context;
    }

    public boolean onGenericMotionEvent(String ip, MotionEvent event, int view_width, int view_height) {
        ReverseAgent agent = getAgent(ip);
        // Returns true when agent creation failed, so the event still counts as handled.
        return agent != null ? agent.onGenericMotionEvent(event, view_width, view_height) :
                true;
    }

    public boolean onTouchListener(String ip, MotionEvent event, int view_width, int view_height) {
        ReverseAgent agent = getAgent(ip);
        return agent != null ? agent.onTouchListener(event, view_width, view_height) :
                true;
    }

    /**
     * Calls unUnit on the agent before removing it; a later event for the same IP builds a fresh
     * agent.
     */
    public void onAgentExit(String ip) {
        synchronized (this) {
            if (agents.containsKey(ip)) {
                ReverseAgent agent = agents.get(ip);
                agent.unUnit();
                Log.i(TAG, "rmvAgent  ReverseAgent: " + ip + "  success");
                agents.remove(ip);
            } else {
                Log.e(TAG, "rmvAgent  ReverseAgent: " + ip + "  not exists");
            }
        }
    }

    /**
     * Looks up or lazily creates the agent. A failed init is cleaned up with unUnit and yields
     * null, and nothing is stored, so the next call retries creation.
     */
    public ReverseAgent getAgent(String ip) {
        ReverseAgent agent;
        synchronized (this) {
            if (agents.containsKey(ip)) {
                agent = agents.get(ip);
            } else {
                agent = new ReverseAgent(context, ip);
                if (agent.init()) {
                    Log.i(TAG, "getAgent new ReverseAgent: " + ip + " init success");

                    agents.put(ip, agent);
                } else {
                    Log.e(TAG, "getAgent new ReverseAgent: " + ip + " init failed");
                    agent.unUnit();
                    agent = null;
                }
            }
        }
        return agent;
    }
}
