// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): relays player events to the timeline manager (an empty timeline has nothing to relay).
package com.brightcove.ssai;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.ArrayList;
import java.util.List;

public class EventHandler implements TimelineManager.AdPodListener {

    private final List<TimelineManager> playbackListeners = new ArrayList<>();

    public EventHandler(EventEmitter eventEmitter, TimelineManager timelineManager) {
    }

    public void addPlaybackListener(TimelineManager listener) {
        playbackListeners.add(listener);
    }

    public void removeListeners() {
        playbackListeners.clear();
    }
}
