// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): a video view that keeps its videos, position and play state and emits the matching events, rendering nothing.
package com.brightcove.player.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.captioning.ClosedCaptioningController;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceController;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adding the first video selects its source with the source controller's selector and emits
 * didSelectSource then didSetSource (properties "video", "source"). start / pause / seekTo emit
 * didPlay / didPause / didSeekTo (property "playheadPosition", ms). While playing, the position
 * advances with SystemClock.uptimeMillis(), up to the video's duration when it is known.
 */
public abstract class BaseVideoView extends FrameLayout {

    private final EventEmitter eventEmitter = new EventEmitter();
    private final SourceController sourceController = new SourceController();
    private final VideoDisplayComponent videoDisplay = new VideoDisplayComponent();
    private final ClosedCaptioningController closedCaptioningController = new ClosedCaptioningController();
    private final List<Video> videos = new ArrayList<>();
    private BrightcoveMediaController mediaController;
    private boolean playing;
    private long positionMs;
    private long playingSince;

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public SourceController getSourceController() {
        return sourceController;
    }

    public VideoDisplayComponent getVideoDisplay() {
        return videoDisplay;
    }

    public ClosedCaptioningController getClosedCaptioningController() {
        return closedCaptioningController;
    }

    public void setMediaController(BrightcoveMediaController mediaController) {
        this.mediaController = mediaController;
    }

    /** Appends {@code video} to the playlist; the first one becomes the current video. */
    public void add(Video video) {
        videos.add(video);
        if (videos.size() > 1) return;
        try {
            Source source = sourceController.getSourceSelector().selectSource(video);
            Map<String, Object> properties = new HashMap<>();
            properties.put(Event.VIDEO, video);
            properties.put(Event.SOURCE, source);
            eventEmitter.emit(EventType.DID_SELECT_SOURCE, properties);
            eventEmitter.emit(EventType.DID_SET_SOURCE, properties);
        } catch (NoSourceFoundException e) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("errorMessage", e.getMessage());
            properties.put("error", e);
            eventEmitter.emit("error", properties);
        }
    }

    /** The video at {@code index} of the playlist. */
    public Video get(int index) {
        return videos.get(index);
    }

    /** Empties the playlist and stops at position 0. */
    public void clear() {
        videos.clear();
        playing = false;
        positionMs = 0;
    }

    public void start() {
        if (!playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
        }
        emitWithPosition(EventType.DID_PLAY);
    }

    public void pause() {
        positionMs = getCurrentPositionLong();
        playing = false;
        emitWithPosition(EventType.DID_PAUSE);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Moves to {@code positionMs} milliseconds. */
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        playingSince = SystemClock.uptimeMillis();
        emitWithPosition(EventType.DID_SEEK_TO);
    }

    /** Milliseconds. */
    public long getCurrentPositionLong() {
        long position = positionMs + (playing ? SystemClock.uptimeMillis() - playingSince : 0);
        long duration = videos.isEmpty() ? -1 : videos.get(0).getDurationLong();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    private void emitWithPosition(String eventType) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(Event.PLAYHEAD_POSITION, getCurrentPositionLong());
        eventEmitter.emit(eventType, properties);
    }
}
