/*
 * Holds album, title and artist strings for a channel id. The class has no setters, so the values
 * given to the constructor are the ones its getters return.
 */
package com.ixtavik.bj60Box.event;

public class TrackInfoEvent {
    private String album;
    private String title;
    private String artist;
    private int channelID;

    public TrackInfoEvent(int channelID, String album, String title, String artist) {
        this.channelID = channelID;
        this.album = album;
        this.title = title;
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public int getChannelID() {
        return channelID;
    }

    /**
     * Wraps each string in single quotes; a null field prints as the word null.
     */
    @Override
    public String toString() {
        return "TrackInfoEvent{" +
                "album='" + album + '\'' +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", channelID=" + channelID +
                '}';
    }
}
