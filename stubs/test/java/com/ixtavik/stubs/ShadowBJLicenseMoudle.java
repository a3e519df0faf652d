package com.ixtavik.stubs;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library behind com.ixtavik.licensev3.apply.BJLicenseMoudle, which can't be had here:
 * Robolectric gives its native methods these bodies.
 */
@Implements(com.ixtavik.licensev3.apply.BJLicenseMoudle.class)
public class ShadowBJLicenseMoudle {
}
