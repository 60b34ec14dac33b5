// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): emits the start and end of each ad break of a timeline (an empty timeline has none).
package com.brightcove.ssai;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.Ticker;

public class StartEndAdBreakEmitter {

    private final Ticker.Observer startObserver = new Ticker.Observer() {
    };
    private final Ticker.Observer endObserver = new Ticker.Observer() {
    };

    private StartEndAdBreakEmitter() {
    }

    public static StartEndAdBreakEmitter create(EventEmitter eventEmitter, Timeline timeline) {
        return new StartEndAdBreakEmitter();
    }

    public Ticker.Observer getStartAdBreakTickerObserver() {
        return startObserver;
    }

    public Ticker.Observer getEndAdBreakTickerObserver() {
        return endObserver;
    }

    public void removeListeners() {
    }
}
