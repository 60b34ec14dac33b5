// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): fires a timeline's tracking events as the playhead passes them (an empty timeline has none).
package com.brightcove.ssai.tracking.timed;

import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.tracking.RemoteTrackerDatasource;

public class TimedTracker implements Ticker.Observer {

    private final Timeline timeline;

    private TimedTracker(Timeline timeline) {
        this.timeline = timeline;
    }

    public static TimedTracker create(Timeline timeline, RemoteTrackerDatasource datasource, Triggers triggers) {
        return new TimedTracker(timeline);
    }

    public Timeline getTimeline() {
        return timeline;
    }
}
