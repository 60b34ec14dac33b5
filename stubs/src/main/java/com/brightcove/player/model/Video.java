// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): a video: its properties and its sources by delivery type.
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Video {

    /** Property keys. */
    public static final class Fields {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String REFERENCE_ID = "referenceId";
        /** Milliseconds (a Number). */
        public static final String DURATION = "duration";
        public static final String CAPTION_SOURCES = "captionSources";

        private Fields() {
        }
    }

    private final Map<String, Object> properties;
    private final Map<DeliveryType, List<Source>> sourceCollections;

    public Video(Map<String, Object> properties, Map<DeliveryType, List<Source>> sourceCollections) {
        this.properties = new HashMap<>(properties);
        this.sourceCollections = new HashMap<>(sourceCollections);
    }

    /** Mutable. */
    public Map<String, Object> getProperties() {
        return properties;
    }

    /** Mutable. */
    public Map<DeliveryType, List<Source>> getSourceCollections() {
        return sourceCollections;
    }

    public String getId() {
        return stringProperty(Fields.ID);
    }

    public String getReferenceId() {
        return stringProperty(Fields.REFERENCE_ID);
    }

    /** Milliseconds, -1 if unknown. */
    public int getDuration() {
        return (int) getDurationLong();
    }

    /** Milliseconds, -1 if unknown. */
    public long getDurationLong() {
        Object duration = properties.get(Fields.DURATION);
        return duration instanceof Number ? ((Number) duration).longValue() : -1L;
    }

    private String stringProperty(String key) {
        Object value = properties.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return "Video(" + properties + ", " + sourceCollections + ")";
    }
}
