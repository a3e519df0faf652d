package com.ixtavik.bj60Box.event;

/**
 * The URL of the new wallpaper.
 */
public class WallPagerChangeEvent {
    private String wallPager;

    public WallPagerChangeEvent(String wallPager) {
        this.wallPager = wallPager;
    }

    public String getWallPager() {
        return wallPager;
    }
}
