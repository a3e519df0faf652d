package com.ixtavik.dlna.mediarender;

/**
 * One media item a controller sets: what its DIDL-Lite metadata says, the URL to play and the
 * controller it came from. Unset values stay null.
 */
public class MediaItem {
    private String title;
    private String artist;
    private String album;
    private String albumUri;
    private String url;
    private String objectClass;
    private String clientId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumUri() {
        return albumUri;
    }

    public void setAlbumUri(String albumUri) {
        this.albumUri = albumUri;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(String objectClass) {
        this.objectClass = objectClass;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String toString() {
        return "MediaItem{" +
                "title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", albumUri='" + albumUri + '\'' +
                ", url='" + url + '\'' +
                ", objectClass='" + objectClass + '\'' +
                ", clientId='" + clientId + '\'' +
                '}';
    }
}
