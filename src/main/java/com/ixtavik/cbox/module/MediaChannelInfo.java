/*
 * Describes a channel's media: a play type, an optional URL, video and audio track info, a media
 * model, an extra value extFT and a UIBC support flag. Instances pass between MediaChannel and the
 * native modules, and cloneMySelf gives a shallow copy.
 */
package com.ixtavik.cbox.module;

import android.util.Log;

public class MediaChannelInfo implements Cloneable {
    private int channelPlayType;
    private String urlPath;
    private VideoTrackInfo videoTrack = null;
    private AudioTrackInfo audioTrack = null;
    private MediaModel mediaModel;
    private int extFT;
    private boolean supportUibc = false;


    /**
     * Leaves urlPath, both tracks and the media model null, and extFT at 0.
     */
    public MediaChannelInfo(int playType) {
        this.channelPlayType = playType;
    }
    /**
     * The play type is 7 when ".mp3" occurs anywhere after the first character of path, and 0
     * otherwise. For example, "song.mp3" gives index 4 and type 7, while ".mp3" gives index 0 and
     * type 0. A null path throws NullPointerException.
     */
    public MediaChannelInfo(String path) {
        final String mp3Suffix = ".mp3";
        this.urlPath = path;
        int pos = path.indexOf(mp3Suffix);
        if (pos > 0) {
            this.channelPlayType = 7;
        } else {
            this.channelPlayType = 0;
        }
        extFT = 0;
    }

    public AudioTrackInfo getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(AudioTrackInfo audioTrack) {
        this.audioTrack = audioTrack;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getChannelPlayType() {
        return channelPlayType;
    }

    public void setChannelPlayType(int channelPlayType) {
        this.channelPlayType = channelPlayType;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public VideoTrackInfo getVideoTrack() {
        return videoTrack;
    }

    public void setVideoTrack(VideoTrackInfo videoTrack) {
        this.videoTrack = videoTrack;
    }

    /**
     * mediaModel and supportUibc are not printed.
     */
    @Override
    public String toString() {
        return "MediaChannelInfo ["
                + "channelPlayType=" + channelPlayType
                + ", urlPath=" + urlPath
                + ", videoTrack=" + videoTrack
                + ", audioTrack=" + audioTrack
                + " extFT=" + extFT
                + "]";
    }

    public MediaModel getMediaModel() {
        return mediaModel;
    }

    public void setMediaModel(MediaModel mediaModel) {
        this.mediaModel = mediaModel;
    }

    /**
     * Makes a shallow copy via Object.clone, so track and model objects are shared with the
     * original and changing a track through the copy changes it here too. If cloning fails, it
     * logs the failure and returns null.
     */
    public MediaChannelInfo cloneMySelf() {
        MediaChannelInfo mediaChannelInfo = null;
        try {
            mediaChannelInfo=(MediaChannelInfo)clone();
            if(mediaChannelInfo == null) {
               Log.i("MediaChannelInfo","cloneMySelf: is null");
            }
        } catch (CloneNotSupportedException e) {
            Log.i("MediaChannelInfo","cloneMySelf: "+e.getLocalizedMessage());
        }

        return mediaChannelInfo;
    }
    public int getExtFT() {
        return extFT;
    }

    public void setExtFT(int val) {
        extFT = val;
    }
    public boolean isSupportUibc() {
        return supportUibc;
    }

    public void setSupportUibc(boolean supportUibc) {
        this.supportUibc = supportUibc;
    }
}
