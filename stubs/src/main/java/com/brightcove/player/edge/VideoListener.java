// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): receives a Catalog's answer on the main thread.
package com.brightcove.player.edge;

import android.util.Log;

import com.brightcove.player.model.Video;

import java.util.List;

public abstract class VideoListener {

    public abstract void onVideo(Video video);

    /** Logs the errors; override to handle them. */
    public void onError(List<CatalogError> errors) {
        Log.e("VideoListener", "Catalog errors: " + errors);
    }
}
