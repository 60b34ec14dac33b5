/*
 * Connects a video view to server-side ad insertion. Each public processVideo call first tears
 * down the previous session. It then has SSAIVideoProcessor or, for live streams,
 * LiveVideoOrchestrator fetch ad data, and both report to one shared callback. On success that
 * callback builds a TimelineManager, UIManager, EventHandler, SeekManager, three start/end
 * emitters and a timed tracker around the returned Timeline, registers them on one reusable Ticker
 * in a fixed order, swaps in the SSAI source selector for non-live content and adds the wrapped
 * video to the view. Failures become "error" events, and a "completed" listener sends end-of-ad
 * tracking the player never reached.
 */
package com.brightcove.ssai;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.network.HttpService;
import com.brightcove.player.util.Convert;
import com.brightcove.player.util.VideoUtil;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.controller.SSAISourceSelector;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.live.LiveVideoOrchestrator;
import com.brightcove.ssai.seek.SeekManager;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineManager;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerFactory;
import com.brightcove.ssai.tracking.RemoteTrackerDatasource;
import com.brightcove.ssai.tracking.timed.TimedTracker;
import com.brightcove.ssai.tracking.timed.Triggers;
import com.brightcove.ssai.tracking.ui.UiTimedTracker;
import com.brightcove.ssai.ui.AdOverlayConfig;
import com.brightcove.ssai.ui.CompanionAdHandler;
import com.brightcove.ssai.ui.UIManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Component responsible for SSAI related requests, processing, timeline building and ad events.
 * <p>
 * <strong>Setup</strong>
 * <p>
 * Instantiate the component during or after creating the view
 * <p>
 * <pre class="prettyprint">
 * {@code
 * SSAIComponent ssaiComponent = new SSAIComponent(getApplicationContext(), brightcoveVideoView);
 * }
 * </pre>
 * <p>
 * <strong>Emitted Events</strong>
 * </p>
 * <ul>
 * <li>{@code error}</li>
 * <li>{@code adDataReady}</li>
 * </ul>
 *
 * @see SSAILiveDetector#isLive(Video)
 */
@Emits(events = {
        "adDataReady",
        "error"
})
@ListensFor(events = {
        "didSetSource",
        "didSelectSource"
})
public class SSAIComponent extends AbstractComponent {

    private static final String TAG = SSAIComponent.class.getSimpleName();

    // The view's emitter, source controller and video display are all driven through this
    // reference, and every helper built here listens on that same emitter.
    private BaseVideoView mBaseVideoView;

    // Installed on the view's source controller only for non-live results; the previous selector
    // is put back after the next "didSelectSource".
    private SSAISourceSelector mSSAISourceSelector;
    private SSAIVideoProcessor mSSAIVideoProcessor;
    private HttpService mHttpService;

    // Created once per component and reused across videos; removeListeners resets it and init then
    // re-registers the ticker event handler's observer.
    private Ticker mTicker;
    private TickerEventHandler mTickerEventHandler;
    // This and the following helper fields are built in the callback's onSuccess for each ad
    // result and set back to null by removeListeners, so they stay null until a first successful
    // response.
    private TimelineManager mTimelineManager;
    private UIManager mUIManager;
    private CompanionAdHandler mCompanionAdHandler;
    private EventHandler mEventHandler;
    private SeekManager mSeekManager;
    private UiTimedTracker mUiTimedTracker;
    private StartEndLinearEmitter mStartEndLinearEmitter;
    private StartEndAdEmitter mStartEndAdEmitter;
    private StartEndAdBreakEmitter mStartEndAdBreakEmitter;
    // Set only on the live path of processVideo(Video); whether it is non-null decides in
    // onSuccess between live-driven overlay and tracking configs and a fixed overlay config.
    private LiveVideoOrchestrator mLiveVideoOrchestrator;

    /**
     * SSAIComponent constructor.
     * @param context The application context.
     * @param baseVideoView The video view.
     */
    public SSAIComponent(Context context, BaseVideoView baseVideoView) {
        // The superclass keeps the view's emitter, so the handler created below gets that
        // inherited field; the local declared after it shadows the field for the remaining lines.
        super(baseVideoView.getEventEmitter(), SSAIComponent.class);
        mBaseVideoView = baseVideoView;
        mHttpService = new HttpService();
        mTicker = TickerFactory.createTicker(mBaseVideoView);
        mTickerEventHandler = new TickerEventHandler(eventEmitter, mTicker);
        EventEmitter eventEmitter = mBaseVideoView.getEventEmitter();
        mSSAISourceSelector = new SSAISourceSelector();
        mSSAIVideoProcessor = new SSAIVideoProcessor();
        mCompanionAdHandler = new CompanionAdHandler(context, eventEmitter);
        // Registered directly on the emitter and not touched by removeListeners, so it stays
        // active across every processVideo call.
        mBaseVideoView.getEventEmitter().on("completed", this::onCompleteEvent);
        // Must run after mTicker and mTickerEventHandler are assigned, since it registers the
        // handler's observer on the ticker.
        init();
    }

    /**
     * SSAIComponent constructor.
     * @param context The application context.
     * @param baseVideoView The video view.
     * @param requestTimeout The request timeout.
     * @param responseTimeout The response timeout.
     */
    public SSAIComponent(Context context, BaseVideoView baseVideoView, int requestTimeout, int responseTimeout) {
        // Same wiring as the other constructor, except that both timeouts go to the tracking
        // HttpService and to the SSAIVideoProcessor.
        super(baseVideoView.getEventEmitter(), SSAIComponent.class);
        mBaseVideoView = baseVideoView;
        mHttpService = new HttpService(requestTimeout, responseTimeout);
        mTicker = TickerFactory.createTicker(mBaseVideoView);
        mTickerEventHandler = new TickerEventHandler(eventEmitter, mTicker);
        EventEmitter eventEmitter = mBaseVideoView.getEventEmitter();
        mSSAISourceSelector = new SSAISourceSelector();
        mSSAIVideoProcessor = new SSAIVideoProcessor(requestTimeout, responseTimeout);
        mCompanionAdHandler = new CompanionAdHandler(context, eventEmitter);
        mBaseVideoView.getEventEmitter().on("completed", this::onCompleteEvent);
        init();
    }

    /**
     * Call this method to initiate a request to retrieve and process VMAP/VAST ad data
     * as well as {@link Timeline} construction.
     *
     * @param video {@link Video} to play
     */
    public void processVideo(final Video video) {
        // A null video throws before any teardown, so the running session is left intact.
        Objects.requireNonNull(video);
        // Clears the previous session's observers and helpers before a new request can deliver a
        // result to the shared callback.
        reset();
        // If the manifest TTL has expired, no ad request is made; the video is refetched from the
        // Catalog and the refreshed copy comes back into this method.
        if (VideoUtil.isManifestTtlValid(video)){
            // Live means an unknown duration plus a selected HLS URL matching the SSAI pattern.
            if (SSAILiveDetector.isLive(video))
                try {
                    // Kept in the field so onSuccess can attach overlay and tracking listeners to
                    // it; any exception thrown while constructing it becomes an "error" event.
                    mLiveVideoOrchestrator =
                            new LiveVideoOrchestrator(this.mBaseVideoView, video, ssaiProxyCallback);
                    Log.v(TAG, "Ending SSAIComponent try for mLiveVideoOrchestrator in processVideo(video)");
                } catch (Exception e) {
                    emitErrorEvent(e.getMessage(), e);
                }
            else {
                Log.v(TAG,"Starting SSAIComponent mSSAIVideoProcessor requestSSAI call in processVideo(video)");
                // VOD path: the processor fetches the ad data, using the SSAI selector to pick the
                // source, and delivers its result to the shared callback.
                mSSAIVideoProcessor
                        .requestAdData(video, mSSAISourceSelector, ssaiProxyCallback);
                Log.v(TAG,"Ending SSAIComponent mSSAIVideoProcessor requestSSAI call in processVideo(video)");
            }
        } else {
            attemptToRefreshVideo(video);
        }
    }

    /**
     * Call this method to initiate a request to retrieve and process VMAP/VAST ad data
     * as well as {@link Timeline} construction.
     *
     * @param url VMAP or VAST ad tag URL
     */
    public void processVideo(String url) {
        try {
            reset();
            // URI.create throws IllegalArgumentException on a malformed string; that is caught
            // below and the string is retried as a video URL with no refresh URL.
            URI uri = URI.create(url);
            if (uri != null) {
                // Parsed a second time through the checked constructor; a URISyntaxException from
                // it is reported as an "error" event.
                mSSAIVideoProcessor.requestAdData(new URI(url), ssaiProxyCallback);
            } else {
                processVideo(url, null);
            }
        } catch (URISyntaxException uriError) {
            emitErrorEvent(uriError.getMessage(), uriError);
        } catch (IllegalArgumentException ill) {
            processVideo(url, null);
        }
    }

    /**
     * Call this method to initiate a request to retrieve and process VMAP/VAST ad data
     * as well as {@link Timeline} construction.
     *
     * @param videoUrl Video URL
     * @param refreshAdUrl Refresh URL for VMAP or VAST ad tag URL
     */
    public void processVideo(String videoUrl, String refreshAdUrl) {
        // No null check here; both URLs are handed to the processor as given.
        reset();
        mSSAIVideoProcessor.requestAdData(videoUrl, refreshAdUrl, ssaiProxyCallback);
    }

    // Looks the video up by ID, or by reference ID when there is no ID. The result is copied into
    // the original Video object, so the caller's reference ends up with the fresh sources before
    // processing is retried.
    private void attemptToRefreshVideo(final Video videoToRefresh) {
        VideoListener videoListener = new VideoListener() {
            @Override
            public void onVideo(Video refreshedVideo) {
                // Records the refresh time on the original video before its sources are replaced.
                videoToRefresh.getProperties().put("manifestTimestamp",
                        System.currentTimeMillis());

                // Clearing and then copying in place keeps the same Video instance rather than
                // switching to the refreshed object.
                videoToRefresh.getSourceCollections().clear();
                videoToRefresh.getSourceCollections().putAll(refreshedVideo
                        .getSourceCollections());

                // The delivery-type filter is applied again because the copied collections replace
                // any earlier filtered set.
                if (videoToRefresh.getProperties()
                        .containsKey("preferredDeliveryType")) {
                    DeliveryType deliveryType = (DeliveryType) videoToRefresh
                            .getProperties().get("preferredDeliveryType");
                    VideoUtil.filterSourcesOnDeliveryType(videoToRefresh, deliveryType);
                }
                // Loops back through the TTL check; if it still fails, another refresh is
                // attempted.
                processVideo(videoToRefresh);
            }
        };
        Catalog catalog = Catalog.getInstance();
        HttpRequestConfig config = HttpRequestConfig.getInstance();
        // Without a Catalog singleton no lookup is possible, so an "error" event is emitted. An
        // extra hint is added when the request config equals the empty config.
        if (catalog == null) {
            String errorMessage = "Catalog object is null. " +
                    "A non-null Catalog object is required.";
            String extraMessage = null;
            Log.e(TAG, errorMessage);
            Map<String, Object> errorProperties = new HashMap<>();
            errorProperties.put("errorMessage", errorMessage);
            if (config.equals(HttpRequestConfig.empty())) {
                extraMessage = "HttpRequestConfig object is empty.";
                Log.i(TAG, extraMessage);
                errorProperties.put("errorExtra", extraMessage);
            }

            eventEmitter.emit("error", errorProperties);
        } else if (!TextUtils.isEmpty(videoToRefresh.getId())) {
            catalog.findVideoByID(videoToRefresh.getId(), config, videoListener);
        } else if (!TextUtils.isEmpty(videoToRefresh.getReferenceId())) {
            catalog.findVideoByReferenceID(videoToRefresh.getReferenceId(), config, videoListener);
        } else {
            // Neither identifier is present, so the video cannot be looked up and only an "error"
            // event is emitted.
            String errorMessage = "Either a Video ID or Reference ID property is required.";
            Log.e(TAG, errorMessage);
            Map<String, Object> errorProperties = new HashMap<>();
            errorProperties.put("errorMessage", errorMessage);
            eventEmitter.emit("error", errorProperties);
        }
    }

    /**
     * Updates the ad targeting values with {@code adTargetingValues}.
     * @param adTargetingValues Map of targeting values used in ad requests.
     */
    public void updateAdTargetingValues(Map<String, String> adTargetingValues) {
        // A null map throws; otherwise the values are forwarded to the processor for its later ad
        // requests.
        Objects.requireNonNull(adTargetingValues);
        mSSAIVideoProcessor.updateAdTargetingValues(adTargetingValues);
    }

    // Uses the same "errorMessage" and "error" keys as the callback's onError, so listeners handle
    // both sources alike.
    private void emitErrorEvent(String errorMessage, Throwable throwable) {
        Map<String, Object> errorProperties = new HashMap<>();
        errorProperties.put("errorMessage", errorMessage);
        errorProperties.put("error", throwable);
        eventEmitter.emit("error", errorProperties);
    }

    /**
     * Adds a {@link ViewGroup} in your app layout for displaying a companion banner ad.
     *
     * @param container A {@link ViewGroup} in your app layout to display a companion banner ad.
     */
    public void addCompanionContainer(ViewGroup container) {
        mCompanionAdHandler.addCompanionContainer(container);
    }

    /**
     * Clears list of companion ad containers.
     */
    public void clearCompanionContainers() {
        mCompanionAdHandler.clearCompanionContainers();
    }

    @Override
    public void removeListeners() {
        // The ticker is reset first. Each helper is then unregistered and nulled, and the null
        // checks let this run before any ad data has arrived or twice in a row.
        mTicker.reset();
        if (mUiTimedTracker != null) {
            mUiTimedTracker.removeListeners();
            mUiTimedTracker = null;
        }
        if (mStartEndLinearEmitter != null) {
            mStartEndLinearEmitter.removeListeners();
            mStartEndLinearEmitter = null;
        }
        if (mStartEndAdEmitter != null) {
            mStartEndAdEmitter.removeListeners();
            mStartEndAdEmitter = null;
        }
        if (mStartEndAdBreakEmitter != null) {
            mStartEndAdBreakEmitter.removeListeners();
            mStartEndAdBreakEmitter = null;
        }
        if (mTimelineManager != null) {
            mTimelineManager.reset();
            mTimelineManager = null;
        }
        if (mUIManager != null) {
            mUIManager.removeListeners();
            mUIManager = null;
        }
        if (mEventHandler != null) {
            mEventHandler.removeListeners();
            mEventHandler = null;
        }
        if (mSeekManager != null) {
            mSeekManager.removeListeners();
            mSeekManager = null;
        }
        // The orchestrator's overlay and tracking config listeners are removed before its own
        // listeners, and it is dropped so a later VOD result takes the non-live branch.
        if (mLiveVideoOrchestrator != null) {
            mLiveVideoOrchestrator.removeAllAdOverlayConfigListeners();
            mLiveVideoOrchestrator.removeAllTrackingConfigListeners();
            mLiveVideoOrchestrator.removeListeners();
            mLiveVideoOrchestrator = null;
        }
    }

    private void init() {
        // Because reset calls this after removeListeners, the ticker event handler's observer is
        // always registered before any per-session observer added in onSuccess.
        mTicker.registerObserver(mTickerEventHandler.getTickerEventObserver());
    }

    private void reset() {
        // Text information frames are disabled before teardown, so the view stops delivering them
        // to the previous session.
        mBaseVideoView.getVideoDisplay().setTextInformationFrameListener(TextInformationFrameListener.DISABLED);
        removeListeners();
        init();
    }

    // Shared by the processor and the live orchestrator; each success rebuilds all per-session
    // helpers around the new timeline.
    private SSAICallback<Pair<SSAIWrapper, Timeline>> ssaiProxyCallback =
            new SSAICallback<Pair<SSAIWrapper, Timeline>>() {
        @Override
        public void onSuccess(Pair<SSAIWrapper, Timeline> result) {
            SSAIWrapper ssaiWrapper = result.first;
            Timeline timeline = result.second;
            // A DYNAMIC timeline counts as live; for live results the source selector is never
            // swapped.
            boolean isLive = ssaiWrapper.getTimelineType() == Timeline.Type.DYNAMIC;
            mTimelineManager = new TimelineManager(mBaseVideoView, timeline);
            mUIManager = new UIManager(mBaseVideoView, mTimelineManager);
            mEventHandler = new EventHandler(eventEmitter, mTimelineManager);

            mStartEndAdBreakEmitter = StartEndAdBreakEmitter.create(mBaseVideoView.getEventEmitter(), timeline);
            mStartEndAdEmitter = StartEndAdEmitter.create(mBaseVideoView.getEventEmitter(), timeline);
            mStartEndLinearEmitter = StartEndLinearEmitter.create(mBaseVideoView.getEventEmitter(), timeline);

            // Tracking beacons are sent through the component's HttpService, and triggers are
            // emitted on the view's emitter.
            TimedTracker timedTracker = TimedTracker.create(timeline,
                    RemoteTrackerDatasource.create(mHttpService),
                    Triggers.create(mBaseVideoView.getEventEmitter()));

            mUiTimedTracker = UiTimedTracker.create(getEventEmitter(), timedTracker);

            // The registration order of these ticker observers matters
            mTicker.registerObserver(mStartEndAdBreakEmitter.getStartAdBreakTickerObserver());
            mTicker.registerObserver(mStartEndAdEmitter.getStartAdTickerObserver());
            mTicker.registerObserver(mStartEndLinearEmitter.getStartLinearTickerObserver());
            mTicker.registerObserver(mUiTimedTracker.getTimedTracker());
            // End observers follow the timed tracker in the reverse of the start order (linear,
            // then ad, then ad break), so the nested start and end events mirror each other.
            mTicker.registerObserver(mStartEndLinearEmitter.getEndLinearTickerObserver());
            mTicker.registerObserver(mStartEndAdEmitter.getEndAdTickerObserver());
            mTicker.registerObserver(mStartEndAdBreakEmitter.getEndAdBreakTickerObserver());

            // Live content receives overlay and tracking configs from the orchestrator; otherwise
            // a fixed config enables all three remaining-break, remaining-ads and
            // remaining-duration displays.
            if (null != mLiveVideoOrchestrator) {
                mLiveVideoOrchestrator.addAdOverlayConfigListener(mUIManager);
                mLiveVideoOrchestrator.addTrackingConfigListener(timedTracker);
            } else {
                mUIManager.onAdOverlayConfigChanged(new AdOverlayConfig.Builder()
                        .setRemainingAdBreakDurationEnabled(true)
                        .setNumberOfRemainingAdsEnabled(true)
                        .setRemainingAdDurationEnabled(true)
                        .build());
            }

            // Seeks flow from the SeekManager into the TimelineManager, which notifies the UI and
            // event handler of ad pods; the event handler reports playback back to the
            // TimelineManager.
            mSeekManager = new SeekManager(mBaseVideoView.getEventEmitter(), timeline);
            mSeekManager.addSeekListener(mTimelineManager.getSeekListener());
            mTimelineManager.addAdPodListener(mUIManager);
            mTimelineManager.addAdPodListener(mEventHandler);
            mEventHandler.addPlaybackListener(mTimelineManager);

            // Restore the original source selector once the SSAI source has been selected
            if (!isLive) {
                // The current selector is captured before it is replaced, and the once-listener
                // puts it back after the next source selection.
                final SourceSelector selectorMain = mBaseVideoView.getSourceController().getSourceSelector();
                addOnceListener("didSelectSource", event ->
                        mBaseVideoView.getSourceController().setSourceSelector(selectorMain));
            }

            // Registered after all the emitters and the timed tracker, so it is the last observer
            // on the ticker.
            mTicker.registerObserver(mTimelineManager);
            // not dynamic
            if (!isLive) {
                // The swap happens only after the restore listener exists, and before the video is
                // added to the view.
                mBaseVideoView.getSourceController().setSourceSelector(mSSAISourceSelector);
            }

            // The video returned in the wrapper is added to the view, not the Video object
            // originally passed in.
            mBaseVideoView.add(ssaiWrapper.getVideo());
            mUIManager.addAdMarkers(timeline.getAdMarkerPositions());

            // Listeners receive the raw VMAP response and the built timeline under these two keys.
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("vmapResponse", ssaiWrapper.getVMAP());
            eventData.put("vmapTimeline", timeline);
            eventEmitter.emit("adDataReady", eventData);
        }

        @Override
        public void onError(Throwable error) {
            Map<String, Object> errorProperties = new HashMap<>();
            // The cause's message is prefixed so the error names the failed video processing.
            errorProperties.put("errorMessage", "Error processing video " + error.getMessage());
            errorProperties.put("error", error);
            eventEmitter.emit("error", errorProperties);
        }
    };

    // If playback completes inside an ad pod that would end later, that ad's COMPLETE tracking and
    // an "endAd" event are sent here. For example, a pod ending at 30000 with completion at 28000
    // finds a block, since 30000 > 28000, and the ad at 28000 is completed.
    private void onCompleteEvent(Event event) {
        if (mUiTimedTracker != null) {
            TimedTracker timedTracker = (TimedTracker) mUiTimedTracker.getTimedTracker();
            if (timedTracker != null) {
                // The completion event's "playheadPositionLong" property is used as the position
                // for the timeline lookup.
                long videoPlaybackPosition =
                        Convert.toLong(event.properties.get("playheadPositionLong"));
                TimelineBlock timelineBlock =
                        timedTracker.getTimeline().getTimelineBlockAt(videoPlaybackPosition);
                if (timelineBlock != null
                        && timelineBlock.getAdPod().getAbsoluteEndPosition() > videoPlaybackPosition) {
                    Log.w(TAG, "The absolute end position of the ad is longer than the actual video duration");
                    Map<String, Object> endAdProperties;
                    // If no ad covers that position, nothing is emitted even though the pod runs
                    // past it.
                    Ad ad = timelineBlock.getAdPod().getAdAt(videoPlaybackPosition);
                    if (ad != null) {
                        List completeTrackingEvents = ad.getCreativeTrackingEvents(TrackingType.COMPLETE,
                                Ad.Type.LINEAR);
                        // Only linear COMPLETE tracking events of the ad are sent, through the
                        // same trigger helper the timed tracker's triggers use.
                        Triggers.emitTrackingEvent(mBaseVideoView.getEventEmitter(), completeTrackingEvents, ad,
                                TrackingType.COMPLETE);
                        endAdProperties = new HashMap<>();
                        endAdProperties.put("vastAd", ad.getRawAd());
                        mBaseVideoView.getEventEmitter().emit("endAd", endAdProperties);
                    }
                }
            }
        }
    }
}
