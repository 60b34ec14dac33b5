package com.brightcove.ssai;

import android.text.TextUtils;

import com.brightcove.player.controller.HlsSourceSelector;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.Objects;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Helper class for detecting if a video is an SSAI live stream.
 */
class SSAILiveDetector {

    /**
     * The whole lowercased URL, after the query string is removed, must match. The scheme is http
     * or https.
     */
    private final static Pattern PATTERN_SLS = Pattern.compile("^http(s?)://.*_ssai.\\.m3u8$");
    /**
     * One selector instance is shared by all calls.
     */
    private static HlsSourceSelector mHlsSourceSelector = new HlsSourceSelector();

    /**
     * Returns true if the passed {@link Video} has no known duration and its selected HLS
     * {@link Source} URL matches the SSAI pattern.
     *
     * @param video {@link Video} to inspect
     * @return true for SSAI live streams, otherwise false
     */
    static boolean isLive(Video video) {
        Objects.requireNonNull(video, "Video must not be null");

        boolean isLive = false;
        try {
            // A duration of -1 or 0 counts as unknown.
            boolean noDurationLong = video.getDurationLong() == -1L || video.getDurationLong() == 0L;
            boolean noDuration = video.getDuration() == -1 || video.getDuration() == 0;
            // Prefer the long duration property when the video provides it
            boolean isDurationUnknown = video.getProperties().containsKey("durationLong")
                    ? noDurationLong : noDuration;

            if (isDurationUnknown) {
                Source source = mHlsSourceSelector.selectSource(video);
                isLive = isSSAISource(source);
            }
        } catch (NoSourceFoundException e) {
            e.printStackTrace();
        }
        return isLive;
    }

    /**
     * Returns true if the passed {@link Source} URL, without its query string,
     * matches the SSAI source pattern.
     *
     * @param source {@link Source} to inspect
     * @return true if a SSAI {@link Source} type is determined, otherwise false
     */
    static boolean isSSAISource(Source source) {
        Objects.requireNonNull(source, "Source must not be null");
        // Everything from the first '?' onward is dropped. Lowercasing uses the device's default
        // locale.
        String removeQueryStringUrl = source.getUrl().split("[?]")[0].toLowerCase(Locale.getDefault());
        boolean isLive = false;
        if (!TextUtils.isEmpty(removeQueryStringUrl)) {
            isLive = PATTERN_SLS.matcher(removeQueryStringUrl).matches();
        }
        return isLive;
    }
}
