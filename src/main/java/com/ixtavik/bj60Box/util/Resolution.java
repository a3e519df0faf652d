/*
 * Width and height in pixels, with no setters; toString joins them with an x, so Resolution4K
 * prints as 3840x2160.
 */
package com.ixtavik.bj60Box.util;

/**
 * A picture size in pixels.
 */
public class Resolution {
    public static final Resolution Resolution4K = new Resolution(3840, 2160);

    private int width;
    private int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
