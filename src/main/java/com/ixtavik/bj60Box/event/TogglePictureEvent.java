/*
 * Posted before each next picture so that the picture view shows loading again.
 */
package com.ixtavik.bj60Box.event;

public class TogglePictureEvent {
}
