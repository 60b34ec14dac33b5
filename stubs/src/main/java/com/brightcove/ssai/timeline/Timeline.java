// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): the ad timeline of a video; the stand-in ad service's timelines are empty.
package com.brightcove.ssai.timeline;

import com.brightcove.ssai.timeline.block.TimelineBlock;

import java.util.Collections;
import java.util.List;

public class Timeline {

    /** STATIC for video on demand, DYNAMIC for live streams. */
    public enum Type { STATIC, DYNAMIC }

    /** The positions (ms) of the ad breaks: none. */
    public List<Long> getAdMarkerPositions() {
        return Collections.emptyList();
    }

    /** The ad block at {@code position} (ms): always null, there are none. */
    public TimelineBlock getTimelineBlockAt(long position) {
        return null;
    }
}
