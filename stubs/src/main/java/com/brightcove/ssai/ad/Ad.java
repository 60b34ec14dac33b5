// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): an ad of a timeline (the stand-in's timelines have none).
package com.brightcove.ssai.ad;

import java.util.List;

public interface Ad {

    enum Type { LINEAR }

    List<?> getCreativeTrackingEvents(TrackingType trackingType, Type adType);

    Object getRawAd();
}
