// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): makes the ticker of a video view.
package com.brightcove.ssai.timeline.ticker;

import com.brightcove.player.view.BaseVideoView;

public final class TickerFactory {

    private TickerFactory() {
    }

    public static Ticker createTicker(BaseVideoView videoView) {
        return new Ticker();
    }
}
