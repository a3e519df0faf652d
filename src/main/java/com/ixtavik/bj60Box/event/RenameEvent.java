/*
 * Carries the device's new name to whoever receives this event, unchanged.
 */
package com.ixtavik.bj60Box.event;

/**
 * The device's new name.
 */
public class RenameEvent {
    private String name;

    public RenameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
