/*
 * Sends a GET request with optional query parameters and headers, allowing 10 seconds each for
 * connecting and for reading. It returns the body decoded as UTF-8 for a 2xx status, or null
 * otherwise, and logs why.
 */
package com.ixtavik.appupdate.utils;

import com.ixtavik.cbox.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP requests over HttpURLConnection.
 */
public final class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Used as both the connect and the read timeout; the read timeout bounds each wait for data,
     * not the whole transfer.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * GET url with params UTF-8 encoded into the query string and headers set on the request.
     * Returns the body of a 2xx answer, or null on any other answer or failure.
     */
    public static String doGet(String url, Map<String, Object> params, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder(url);
            if (params != null && !params.isEmpty()) {
                // Appends to an existing query when url already has '?': url "a?x=1" with {y: 2}
                // becomes "a?x=1&y=2"; a null value becomes the text "null" through
                // String.valueOf.
                char sep = url.contains("?") ? '&' : '?';
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    sep = '&';
                }
            }
            conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // getResponseCode sends the request, so all headers must be set before it.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, "doGet", url, "status", code);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    out.write(b, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            // A malformed URL, an I/O failure or a timeout ends here with null, the same as a
            // non-2xx status.
            Log.e(TAG, "doGet", url, "failed:", e);
            return null;
        } finally {
            // disconnect runs on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
