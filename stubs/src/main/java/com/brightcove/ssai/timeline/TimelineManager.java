// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): follows the playhead through the ad timeline (an empty timeline has no ad pods).
package com.brightcove.ssai.timeline;

import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.seek.SeekManager;
import com.brightcove.ssai.timeline.ticker.Ticker;

import java.util.ArrayList;
import java.util.List;

public class TimelineManager implements Ticker.Observer, SeekManager.SeekListener {

    /** Told when the playhead enters or leaves an ad pod (never, with an empty timeline). */
    public interface AdPodListener {
    }

    private final List<AdPodListener> adPodListeners = new ArrayList<>();

    public TimelineManager(BaseVideoView videoView, Timeline timeline) {
    }

    public SeekManager.SeekListener getSeekListener() {
        return this;
    }

    public void addAdPodListener(AdPodListener listener) {
        adPodListeners.add(listener);
    }

    public void reset() {
        adPodListeners.clear();
    }
}
