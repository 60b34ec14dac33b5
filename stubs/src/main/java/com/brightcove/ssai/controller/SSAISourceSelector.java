// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): selects the source of an SSAI video: its first HLS source, else its first source.
package com.brightcove.ssai.controller;

import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import java.util.List;

public class SSAISourceSelector implements SourceSelector {

    @Override
    public Source selectSource(Video video) throws NoSourceFoundException {
        List<Source> hls = video.getSourceCollections().get(DeliveryType.HLS);
        if (hls != null && !hls.isEmpty()) return hls.get(0);
        for (List<Source> sources : video.getSourceCollections().values()) {
            if (!sources.isEmpty()) return sources.get(0);
        }
        throw new NoSourceFoundException("No source in " + video);
    }
}
