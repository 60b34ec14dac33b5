// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): video helpers.
package com.brightcove.player.util;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Video;

public final class VideoUtil {

    private VideoUtil() {
    }

    /** Always true: the stand-in's video manifests do not expire. */
    public static boolean isManifestTtlValid(Video video) {
        return true;
    }

    /** Keeps only the sources of {@code deliveryType}. */
    public static void filterSourcesOnDeliveryType(Video video, DeliveryType deliveryType) {
        video.getSourceCollections().keySet().retainAll(java.util.Collections.singleton(deliveryType));
    }
}
