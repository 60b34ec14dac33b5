// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): how a source is delivered.
package com.brightcove.player.model;

import java.util.Locale;

public enum DeliveryType {
    HLS, DASH, MP4, UNKNOWN;

    /** Guesses the delivery type from a source URL's extension. */
    public static DeliveryType fromUrl(String url) {
        String path = url == null ? "" : url.split("[?#]")[0].toLowerCase(Locale.ROOT);
        if (path.endsWith(".m3u8")) return HLS;
        if (path.endsWith(".mpd")) return DASH;
        if (path.endsWith(".mp4")) return MP4;
        return UNKNOWN;
    }
}
