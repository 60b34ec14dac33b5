// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): drives ad data for a live SSAI stream; the stand-in answers once, on the main thread, with an empty dynamic timeline.
package com.brightcove.ssai.live;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.timed.TimedTracker;
import com.brightcove.ssai.ui.UIManager;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoOrchestrator {

    private final List<UIManager> adOverlayConfigListeners = new ArrayList<>();
    private final List<TimedTracker> trackingConfigListeners = new ArrayList<>();

    public LiveVideoOrchestrator(BaseVideoView videoView, Video video,
                                 SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        Pair<SSAIWrapper, Timeline> result =
                Pair.create(new SSAIWrapper(video, Timeline.Type.DYNAMIC), new Timeline());
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
    }

    public void addAdOverlayConfigListener(UIManager listener) {
        adOverlayConfigListeners.add(listener);
    }

    public void addTrackingConfigListener(TimedTracker listener) {
        trackingConfigListeners.add(listener);
    }

    public void removeAllAdOverlayConfigListeners() {
        adOverlayConfigListeners.clear();
    }

    public void removeAllTrackingConfigListeners() {
        trackingConfigListeners.clear();
    }

    public void removeListeners() {
    }
}
