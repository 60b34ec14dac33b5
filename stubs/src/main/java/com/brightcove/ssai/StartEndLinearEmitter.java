// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): emits the start and end of each linear ad of a timeline (an empty timeline has none).
package com.brightcove.ssai;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.Ticker;

public class StartEndLinearEmitter {

    private final Ticker.Observer startObserver = new Ticker.Observer() {
    };
    private final Ticker.Observer endObserver = new Ticker.Observer() {
    };

    private StartEndLinearEmitter() {
    }

    public static StartEndLinearEmitter create(EventEmitter eventEmitter, Timeline timeline) {
        return new StartEndLinearEmitter();
    }

    public Ticker.Observer getStartLinearTickerObserver() {
        return startObserver;
    }

    public Ticker.Observer getEndLinearTickerObserver() {
        return endObserver;
    }

    public void removeListeners() {
    }
}
