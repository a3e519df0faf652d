/*
 * Carries a single public string, info, set at construction.
 */
package com.ixtavik.bj60Box.event;

public class ToastEvent {
    public String info;
    public ToastEvent(String minfo){
        info = minfo;
    }
}
