// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): selects a video's first HLS source.
package com.brightcove.player.controller;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import java.util.List;

public class HlsSourceSelector implements SourceSelector {

    @Override
    public Source selectSource(Video video) throws NoSourceFoundException {
        List<Source> sources = video.getSourceCollections().get(DeliveryType.HLS);
        if (sources == null || sources.isEmpty()) throw new NoSourceFoundException("No HLS source in " + video);
        return sources.get(0);
    }
}
