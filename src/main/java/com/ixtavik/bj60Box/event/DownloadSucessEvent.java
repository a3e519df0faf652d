package com.ixtavik.bj60Box.event;

/**
 * The local file a downloaded picture was written to.
 */
public class DownloadSucessEvent {
    private String path;

    public DownloadSucessEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
