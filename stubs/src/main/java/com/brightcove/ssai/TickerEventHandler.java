// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): turns ticker ticks into player events (the stand-in's ticker never ticks).
package com.brightcove.ssai;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.timeline.ticker.Ticker;

public class TickerEventHandler {

    private final Ticker.Observer tickerEventObserver = new Ticker.Observer() {
    };

    public TickerEventHandler(EventEmitter eventEmitter, Ticker ticker) {
    }

    public Ticker.Observer getTickerEventObserver() {
        return tickerEventObserver;
    }
}
