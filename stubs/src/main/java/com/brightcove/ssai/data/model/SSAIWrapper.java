// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): the ad service's answer for a video: the video to play and its (empty) VMAP.
package com.brightcove.ssai.data.model;

import com.brightcove.player.model.Video;
import com.brightcove.ssai.timeline.Timeline;

public class SSAIWrapper {

    private final Video video;
    private final Timeline.Type timelineType;

    public SSAIWrapper(Video video, Timeline.Type timelineType) {
        this.video = video;
        this.timelineType = timelineType;
    }

    public Video getVideo() {
        return video;
    }

    /** The raw VMAP response: empty, the stand-in ad service has no ads. */
    public String getVMAP() {
        return "";
    }

    public Timeline.Type getTimelineType() {
        return timelineType;
    }
}
