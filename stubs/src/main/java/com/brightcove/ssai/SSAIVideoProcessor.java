// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): requests a video's ad data; the stand-in ad service has no ads, so the answer is an empty timeline.
package com.brightcove.ssai;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.controller.SSAISourceSelector;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.timeline.Timeline;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Answers on the main thread. */
public class SSAIVideoProcessor {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> adTargetingValues = new HashMap<>();

    public SSAIVideoProcessor() {
    }

    /** The timeouts (ms) are not used: the stand-in makes no ad request. */
    public SSAIVideoProcessor(int requestTimeout, int responseTimeout) {
    }

    /** Succeeds with {@code video} and an empty (static) timeline. */
    public void requestAdData(Video video, SSAISourceSelector sourceSelector,
                              SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        succeed(video, callback);
    }

    /** Fails: an ad tag URL alone names no content, and the stand-in ad service serves no VMAP. */
    public void requestAdData(URI adTagUrl, SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        IOException error = new IOException("The stand-in ad service serves no VMAP for " + adTagUrl);
        mainHandler.post(() -> callback.onError(error));
    }

    /** Succeeds with a video whose one source is {@code videoUrl}, and an empty (static) timeline. */
    public void requestAdData(String videoUrl, String refreshAdUrl,
                              SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        DeliveryType type = DeliveryType.fromUrl(videoUrl);
        List<Source> sources = new ArrayList<>();
        sources.add(new Source(videoUrl, type));
        Map<DeliveryType, List<Source>> sourceCollections = new HashMap<>();
        sourceCollections.put(type, sources);
        succeed(new Video(new HashMap<>(), sourceCollections), callback);
    }

    /** Kept; the stand-in makes no ad request to send them with. */
    public void updateAdTargetingValues(Map<String, String> adTargetingValues) {
        this.adTargetingValues.putAll(adTargetingValues);
    }

    private void succeed(Video video, SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        Pair<SSAIWrapper, Timeline> result =
                Pair.create(new SSAIWrapper(video, Timeline.Type.STATIC), new Timeline());
        mainHandler.post(() -> callback.onSuccess(result));
    }
}
