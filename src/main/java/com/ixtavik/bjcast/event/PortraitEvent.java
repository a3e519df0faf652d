/*
 * An empty type with no state; only its class tells its instances apart.
 */
package com.ixtavik.bjcast.event;

public class PortraitEvent {
}
