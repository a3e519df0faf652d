/*
 * Describes one video track by its pixel size, codec type, frame rate and bitrate. Width and
 * height can be changed after the track is built; the other three are fixed by the constructor.
 */
package com.ixtavik.cbox.module;

/**
 * One video track: size in pixels, codec type (2 is H.265, other values H.264), frame rate and
 * bitrate. A track made with no arguments has every value 0. clone() is shallow.
 */
public class VideoTrackInfo implements Cloneable {
    private int width;
    private int height;
    private int videoCodecType;
    private int frameRate;
    private int bitrate;

    public VideoTrackInfo() {
    }

    public VideoTrackInfo(int width, int height, int videoCodecType, int frameRate, int bitrate) {
        this.width = width;
        this.height = height;
        this.videoCodecType = videoCodecType;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Only width and height have setters; a track built with no arguments therefore keeps codec
     * type, frame rate and bitrate at 0.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVideoCodecType() {
        return videoCodecType;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * All five fields are ints, so the shallow copy made by super.clone is fully independent of
     * the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "VideoTrackInfo{" +
                "width=" + width +
                ", height=" + height +
                ", videoCodecType=" + videoCodecType +
                ", frameRate=" + frameRate +
                ", bitrate=" + bitrate +
                '}';
    }
}
