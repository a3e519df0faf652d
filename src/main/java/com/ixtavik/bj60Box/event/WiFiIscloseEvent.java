package com.ixtavik.bj60Box.event;

/**
 * Carries one public flag, isOpen: WiFiBroadcastReceiver posts true when Wi-Fi has been enabled
 * and false when it has been disabled.
 */
public class WiFiIscloseEvent {
    public boolean isOpen;

    public WiFiIscloseEvent(boolean misOpen) {
        isOpen = misOpen;
    }
}
