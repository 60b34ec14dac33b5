// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): fetches a video's JSON from the Brightcove Playback API and builds the Video.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.network.HttpService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * findVideoByID GETs {@code <baseURL>/accounts/<accountId>/videos/<videoId>} (findVideoByReferenceID
 * {@code .../videos/ref:<referenceId>}) on a background thread, with the policy key in the
 * {@code BCOV-Policy} header and the config's query parameters, and answers on the main thread.
 * The Video gets the JSON's id, name, reference_id and duration (ms) as properties and
 * {@code sources[0].src} as its one source (delivery type from the source's {@code type}, else
 * from the URL).
 */
public class Catalog {

    private static final String DEFAULT_BASE_URL = "https://edge.api.brightcove.com/playback/v1";

    private static Catalog instance;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Catalog");
        thread.setDaemon(true);
        return thread;
    });

    private final String accountId;
    private final String baseUrl;
    private final String policyKey;
    private final HttpService httpService = new HttpService();

    private Catalog(String accountId, String baseUrl, String policyKey) {
        this.accountId = accountId;
        this.baseUrl = baseUrl;
        this.policyKey = policyKey;
    }

    /** The Catalog most recently built, or null. */
    public static synchronized Catalog getInstance() {
        return instance;
    }

    public void findVideoByID(String videoId, HttpRequestConfig config, VideoListener listener) {
        fetch(encode(videoId), config, listener);
    }

    public void findVideoByReferenceID(String referenceId, HttpRequestConfig config, VideoListener listener) {
        fetch("ref:" + encode(referenceId), config, listener);
    }

    private void fetch(String videoPath, HttpRequestConfig config, VideoListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                StringBuilder url = new StringBuilder(baseUrl)
                        .append("/accounts/").append(encode(accountId)).append("/videos/").append(videoPath);
                char separator = '?';
                for (Map.Entry<String, String> parameter : config.getQueryParameters().entrySet()) {
                    url.append(separator).append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
                    separator = '&';
                }
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                if (policyKey != null) headers.put("BCOV-Policy", policyKey);
                Video video = toVideo(new JSONObject(httpService.doGetRequest(new URL(url.toString()), headers)));
                main.post(() -> listener.onVideo(video));
            } catch (Exception e) {
                List<CatalogError> errors = Collections.singletonList(new CatalogError(String.valueOf(e.getMessage()), e));
                main.post(() -> listener.onError(errors));
            }
        });
    }

    private static Video toVideo(JSONObject json) {
        // Only these four fields are copied; the real Catalog also maps fields such as the poster,
        // thumbnail and description into the Video.
        Map<String, Object> properties = new HashMap<>();
        properties.put(Video.Fields.ID, json.optString("id", null));
        properties.put(Video.Fields.NAME, json.optString("name", null));
        if (!json.isNull("reference_id")) properties.put(Video.Fields.REFERENCE_ID, json.optString("reference_id"));
        if (json.has("duration") && !json.isNull("duration")) properties.put(Video.Fields.DURATION, json.optLong("duration"));
        Map<DeliveryType, List<Source>> sources = new HashMap<>();
        JSONArray jsonSources = json.optJSONArray("sources");
        // Only the first entry of sources is read; the real Catalog turns every entry into a
        // Source grouped by delivery type, so a video with both HLS and DASH renditions keeps just
        // one source here.
        JSONObject first = jsonSources == null ? null : jsonSources.optJSONObject(0);
        if (first != null && first.has("src")) {
            String src = first.optString("src");
            DeliveryType type = deliveryType(first.optString("type"), src);
            List<Source> list = new ArrayList<>();
            list.add(new Source(src, type));
            sources.put(type, list);
        }
        return new Video(properties, sources);
    }

    private static DeliveryType deliveryType(String mimeType, String url) {
        String type = mimeType.toLowerCase(java.util.Locale.ROOT);
        if (type.contains("mpegurl")) return DeliveryType.HLS;
        if (type.contains("dash")) return DeliveryType.DASH;
        if (type.contains("mp4")) return DeliveryType.MP4;
        return DeliveryType.fromUrl(url);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {

        private final String accountId;
        private String baseUrl = DEFAULT_BASE_URL;
        private String policyKey;

        /** The emitter is not used by the stand-in. */
        public Builder(EventEmitter eventEmitter, String accountId) {
            this.accountId = accountId;
        }

        public Builder setBaseURL(String baseUrl) {
            this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
            return this;
        }

        public Builder setPolicy(String policyKey) {
            this.policyKey = policyKey;
            return this;
        }

        public Catalog build() {
            Catalog catalog = new Catalog(accountId, baseUrl, policyKey);
            synchronized (Catalog.class) {
                instance = catalog;
            }
            return catalog;
        }
    }
}
