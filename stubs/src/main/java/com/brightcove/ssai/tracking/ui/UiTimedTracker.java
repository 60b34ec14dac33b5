// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): the timed tracker bound to the UI.
package com.brightcove.ssai.tracking.ui;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.tracking.timed.TimedTracker;

public class UiTimedTracker {

    private final TimedTracker timedTracker;

    private UiTimedTracker(TimedTracker timedTracker) {
        this.timedTracker = timedTracker;
    }

    public static UiTimedTracker create(EventEmitter eventEmitter, TimedTracker timedTracker) {
        return new UiTimedTracker(timedTracker);
    }

    public TimedTracker getTimedTracker() {
        return timedTracker;
    }

    public void removeListeners() {
    }
}
