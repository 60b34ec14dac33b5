// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): emits the start and end of each ad of a timeline (an empty timeline has none).
package com.brightcove.ssai;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.Ticker;

public class StartEndAdEmitter {

    private final Ticker.Observer startObserver = new Ticker.Observer() {
    };
    private final Ticker.Observer endObserver = new Ticker.Observer() {
    };

    private StartEndAdEmitter() {
    }

    public static StartEndAdEmitter create(EventEmitter eventEmitter, Timeline timeline) {
        return new StartEndAdEmitter();
    }

    public Ticker.Observer getStartAdTickerObserver() {
        return startObserver;
    }

    public Ticker.Observer getEndAdTickerObserver() {
        return endObserver;
    }

    public void removeListeners() {
    }
}
