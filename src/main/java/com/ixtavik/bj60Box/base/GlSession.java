package com.ixtavik.bj60Box.base;

/**
 * Receives each frame a GLScreenRenderChannel renders while the session is attached to it.
 */
public interface GlSession {
    void onFrame(int frameLen, int w, int h);
}
