// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): an event and its properties.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {

    /** Property keys. */
    public static final String CAPTION_FORMAT = "captionFormat";
    public static final String CAPTION_URI = "captionUri";
    public static final String VIDEO = "video";
    public static final String SOURCE = "source";
    public static final String PLAYHEAD_POSITION = "playheadPosition";

    public final String type;
    public final Map<String, Object> properties;

    public Event(String type, Map<String, Object> properties) {
        this.type = type;
        this.properties = properties == null ? new HashMap<>() : new HashMap<>(properties);
    }

    @Override
    public String toString() {
        return "Event(" + type + ", " + properties + ")";
    }
}
