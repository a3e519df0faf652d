/*
 * Has no fields or methods, so an instance carries nothing beyond its type.
 */
package com.ixtavik.bj60Box.websocket.data;

public class ReStartEvent {
}
