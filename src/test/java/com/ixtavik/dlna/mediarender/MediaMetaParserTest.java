/*
 * Feeds DIDL-Lite text to MediaMetaParser.parse and checks the MediaItem it returns, built from
 * the first item, or null when the text is not usable DIDL-Lite.
 */
package com.ixtavik.dlna.mediarender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaMetaParserTest {

    @Test
    public void readsTheFirstItemsFields() {
        MediaItem item = MediaMetaParser.parse("<?xml version=\"1.0\"?>"
                + "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"7\" parentID=\"0\" restricted=\"1\"><dc:title>Song &amp; Dance</dc:title>"
                + "<upnp:artist role=\"Performer\">Ann</upnp:artist><upnp:artist>Bob</upnp:artist>"
                + "<upnp:album>Live</upnp:album><upnp:albumArtURI>http://127.0.0.1/a.jpg</upnp:albumArtURI>"
                + "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + "<res protocolInfo=\"http-get:*:audio/mpeg:*\">http://127.0.0.1/s.mp3</res></item>"
                + "<item id=\"8\"><dc:title>Second</dc:title></item></DIDL-Lite>");
        // The &amp; entity comes back as a plain ampersand.
        assertEquals("Song & Dance", item.getTitle());
        // Of the two artist elements only the first is used.
        assertEquals("Ann", item.getArtist());
        assertEquals("Live", item.getAlbum());
        assertEquals("http://127.0.0.1/a.jpg", item.getAlbumUri());
        // The url is the text of res; its protocolInfo is not checked.
        assertEquals("http://127.0.0.1/s.mp3", item.getUrl());
        // The musicTrack class sits under audioItem, which MediaUtils counts as music; the second
        // item is not read.
        assertTrue(MediaUtils.isMusic(item));
    }

    @Test
    public void metadataWithoutNamespaceDeclarationsIsStillRead() {
        // The dc and upnp prefixes are used without being declared, which a namespace-aware XML
        // parser rejects, yet the fields are still read.
        MediaItem item = MediaMetaParser.parse(
                "<DIDL-Lite><item><dc:title>Clip</dc:title><upnp:class>object.item.videoItem</upnp:class></item></DIDL-Lite>");
        assertEquals("Clip", item.getTitle());
        assertTrue(MediaUtils.isVideo(item));
    }

    @Test
    public void textThatIsNotDidlLiteGivesNull() {
        // A plain token, a root other than DIDL-Lite, cut-off XML, and DIDL-Lite with a container
        // but no item each give null.
        assertNull(MediaMetaParser.parse("NOT_IMPLEMENTED"));
        assertNull(MediaMetaParser.parse("<TrackMetaData><title>x</title></TrackMetaData>"));
        assertNull(MediaMetaParser.parse("<DIDL-Lite><item><dc:title>cut off"));
        assertNull(MediaMetaParser.parse("<DIDL-Lite><container id=\"1\"/></DIDL-Lite>"));
    }
}
