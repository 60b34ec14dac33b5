// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): a blocking HTTP client with timeouts.
package com.brightcove.player.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpService {

    private static final int DEFAULT_TIMEOUT_MS = 10_000;

    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    public HttpService() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_TIMEOUT_MS);
    }

    /** Timeouts in milliseconds. */
    public HttpService(int requestTimeout, int responseTimeout) {
        this.connectTimeoutMs = requestTimeout;
        this.readTimeoutMs = responseTimeout;
    }

    /** GETs {@code url} (call off the main thread); the body as UTF-8 text, or an IOException for a non-2xx status. */
    public String doGetRequest(URL url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : read(in);
            if (status < 200 || status >= 300) throw new IOException("HTTP " + status + " from " + url + ": " + body);
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
