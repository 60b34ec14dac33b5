// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): emits ad tracking events (the stand-in's timelines have none to emit).
package com.brightcove.ssai.tracking.timed;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;

import java.util.List;

public class Triggers {

    private Triggers() {
    }

    public static Triggers create(EventEmitter eventEmitter) {
        return new Triggers();
    }

    /** Does nothing: the stand-in sends no tracking. */
    public static void emitTrackingEvent(EventEmitter eventEmitter, List<?> trackingEvents, Ad ad, TrackingType trackingType) {
    }
}
