// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): extra query parameters for Playback API requests.
package com.brightcove.player.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpRequestConfig {

    private static final HttpRequestConfig EMPTY = new HttpRequestConfig(new LinkedHashMap<>());
    private static HttpRequestConfig lastBuilt = EMPTY;

    private final Map<String, String> queryParameters;

    private HttpRequestConfig(Map<String, String> queryParameters) {
        this.queryParameters = Collections.unmodifiableMap(queryParameters);
    }

    /** A config without parameters. */
    public static HttpRequestConfig empty() {
        return EMPTY;
    }

    /** The config most recently built, or {@link #empty()}. */
    public static synchronized HttpRequestConfig getInstance() {
        return lastBuilt;
    }

    /** Added to the request URL's query. */
    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HttpRequestConfig && ((HttpRequestConfig) other).queryParameters.equals(queryParameters);
    }

    @Override
    public int hashCode() {
        return queryParameters.hashCode();
    }

    public static final class Builder {

        private final Map<String, String> queryParameters = new LinkedHashMap<>();

        public Builder addQueryParameter(String name, String value) {
            queryParameters.put(name, value);
            return this;
        }

        public HttpRequestConfig build() {
            HttpRequestConfig config = new HttpRequestConfig(new LinkedHashMap<>(queryParameters));
            synchronized (HttpRequestConfig.class) {
                lastBuilt = config;
            }
            return config;
        }
    }
}
