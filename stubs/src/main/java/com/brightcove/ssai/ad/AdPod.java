// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): the ads of one ad break (the stand-in's timelines have none).
package com.brightcove.ssai.ad;

public interface AdPod {

    long getAbsoluteEndPosition();

    Ad getAdAt(long playheadPosition);
}
