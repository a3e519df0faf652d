package com.ixtavik.dlna.mediarender;

import com.ixtavik.cbox.module.MediaModel;

/**
 * One media item a controller sets: what its DIDL-Lite metadata says, the URL to play and the
 * controller it came from. Unset values stay null.
 */
public class MediaItem extends MediaModel {
    private String objectClass;
    private String clientId;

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
                "title='" + getTitle() + '\'' +
                ", artist='" + getArtist() + '\'' +
                ", album='" + getAlbum() + '\'' +
                ", albumUri='" + getAlbumUri() + '\'' +
                ", url='" + getUrl() + '\'' +
                ", objectClass='" + objectClass + '\'' +
                ", clientId='" + clientId + '\'' +
                '}';
    }
}
