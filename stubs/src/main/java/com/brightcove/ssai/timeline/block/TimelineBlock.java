// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): one ad block of a timeline (the stand-in's timelines have none).
package com.brightcove.ssai.timeline.block;

import com.brightcove.ssai.ad.AdPod;

public interface TimelineBlock {

    AdPod getAdPod();
}
