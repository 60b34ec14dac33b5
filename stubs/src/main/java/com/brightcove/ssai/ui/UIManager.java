// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): the ad overlay and ad markers on the video view (an empty timeline shows none).
package com.brightcove.ssai.ui;

import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.ArrayList;
import java.util.List;

public class UIManager implements TimelineManager.AdPodListener {

    private final List<Long> adMarkers = new ArrayList<>();
    private AdOverlayConfig adOverlayConfig;

    public UIManager(BaseVideoView videoView, TimelineManager timelineManager) {
    }

    public void onAdOverlayConfigChanged(AdOverlayConfig config) {
        adOverlayConfig = config;
    }

    /** Ad break positions (ms) to mark on the seek bar. */
    public void addAdMarkers(List<Long> positions) {
        adMarkers.addAll(positions);
    }

    public void removeListeners() {
        adMarkers.clear();
    }
}
