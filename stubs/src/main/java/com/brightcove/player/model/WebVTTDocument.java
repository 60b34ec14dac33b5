// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): a loaded WebVTT captions document (the stand-in loads none).
package com.brightcove.player.model;

import java.util.ArrayList;
import java.util.List;

public class WebVTTDocument {

    private final List<Object> captions = new ArrayList<>();
    private final List<Object> regions = new ArrayList<>();

    public List<Object> getCaptions() {
        return captions;
    }

    public List<Object> getRegions() {
        return regions;
    }
}
