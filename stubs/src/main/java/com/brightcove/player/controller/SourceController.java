// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): holds the video view's source selector.
package com.brightcove.player.controller;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import java.util.List;

/** The default selector takes the first HLS source, else the first source of any type. */
public class SourceController {

    private SourceSelector sourceSelector = SourceController::firstSource;

    public SourceSelector getSourceSelector() {
        return sourceSelector;
    }

    public void setSourceSelector(SourceSelector sourceSelector) {
        this.sourceSelector = sourceSelector;
    }

    private static Source firstSource(Video video) throws NoSourceFoundException {
        List<Source> hls = video.getSourceCollections().get(DeliveryType.HLS);
        if (hls != null && !hls.isEmpty()) return hls.get(0);
        for (List<Source> sources : video.getSourceCollections().values()) {
            if (!sources.isEmpty()) return sources.get(0);
        }
        throw new NoSourceFoundException("No source in " + video);
    }
}
