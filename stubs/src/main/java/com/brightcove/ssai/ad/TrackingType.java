// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): kinds of ad tracking events.
package com.brightcove.ssai.ad;

public enum TrackingType {
    COMPLETE
}
