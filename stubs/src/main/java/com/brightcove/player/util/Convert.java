// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): value conversion.
package com.brightcove.player.util;

public final class Convert {

    private Convert() {
    }

    /** A Number's long value, a numeric String parsed, anything else 0. */
    public static long toLong(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }
}
