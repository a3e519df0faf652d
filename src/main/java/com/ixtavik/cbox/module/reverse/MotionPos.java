package com.ixtavik.cbox.module.reverse;

/**
 * A point in view coordinates.
 */
public class MotionPos {
    private float x;
    private float y;

    public MotionPos(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Straight-line distance to other, e.g. (0,0) to (3,4) gives 5.
     */
    public float hypotDistance(MotionPos other) {
        return (float) Math.hypot(x - other.x, y - other.y);
    }
}
