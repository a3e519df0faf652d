/*
 * Turns the DIDL-Lite text sent with SetAVTransportURI into a MediaItem. The parser runs with
 * namespace processing off, so tag names keep their prefixes and localName strips them before any
 * comparison. parse checks the root element, finds the first item element and passes each direct
 * child to readField. readField fills each field only once and consumes the element's text, and
 * parsing stops at the item's end tag.
 */
package com.ixtavik.dlna.mediarender;

import android.util.Xml;

import com.ixtavik.cbox.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the DIDL-Lite metadata a controller sends with SetAVTransportURI.
 */
public class MediaMetaParser {
    private static final String TAG = MediaMetaParser.class.getSimpleName();

    /**
     * The first item's dc:title, upnp:artist, upnp:album, upnp:albumArtURI, upnp:class and res,
     * the first of each. Names are matched without their prefix, so metadata that leaves out its
     * namespace declarations is still read. Null when the text is not DIDL-Lite: another root
     * element, no item, or not well-formed XML.
     */
    public static MediaItem parse(String data) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName returns "dc:title" and the like, and an
            // undeclared prefix is not an error.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null data makes the StringReader constructor throw NullPointerException, which the
            // catch below does not handle.
            parser.setInput(new StringReader(data));
            // nextTag skips the prolog and whitespace to reach the root element; it throws if text
            // comes first, and that ends in the catch.
            parser.nextTag();
            if (!"DIDL-Lite".equals(localName(parser.getName()))) {
                Log.w(TAG, "parse: root is not DIDL-Lite: ", parser.getName());
                return null;
            }
            MediaItem item = null;
            // For a usual document the root is at depth 1, the item at depth 2 and its fields at
            // depth 3.
            int itemDepth = 0;
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = localName(parser.getName());
                    // Elements before the first item, such as a container, are passed over.
                    if (item == null) {
                        if ("item".equals(name)) {
                            item = new MediaItem();
                            itemDepth = parser.getDepth();
                        }
                    } else if (parser.getDepth() == itemDepth + 1) {
                        readField(item, name, parser);
                    }
                } else if (type == XmlPullParser.END_TAG && item != null && parser.getDepth() == itemDepth) {
                    break;
                }
            }
            return item;
        } catch (XmlPullParserException | IOException e) {
            Log.w(TAG, "parse: not DIDL-Lite: ", e.getMessage());
            return null;
        }
    }

    private static void readField(MediaItem item, String name, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // The null checks keep the first occurrence: with two res elements, the first URL wins.
        switch (name) {
            case "title":
                // nextText moves to the element's end tag, which keeps the depth check in parse
                // correct. If the element has child elements it throws, and parse returns null.
                if (item.getTitle() == null) item.setTitle(parser.nextText().trim());
                break;
            case "artist":
                if (item.getArtist() == null) item.setArtist(parser.nextText().trim());
                break;
            case "album":
                if (item.getAlbum() == null) item.setAlbum(parser.nextText().trim());
                break;
            case "albumArtURI":
                if (item.getAlbumUri() == null) item.setAlbumUri(parser.nextText().trim());
                break;
            case "class":
                if (item.getObjectClass() == null) item.setObjectClass(parser.nextText().trim());
                break;
            case "res":
                if (item.getUrl() == null) item.setUrl(parser.nextText().trim());
                break;
            default:
                break;
        }
    }

    private static String localName(String name) {
        // indexOf gives -1 when there is no colon, so substring(0) returns the whole name.
        // "dc:title" becomes "title" and "item" stays "item".
        return name == null ? null : name.substring(name.indexOf(':') + 1);
    }
}
