package com.ixtavik.bj60Box.io;

/**
 * The result of an HTTP request made with a tag: onSuccess with the status, the raw body and the
 * body parsed as T, or onFailure with the status (0 when there is none) and the raw body (may be
 * null).
 */
public interface HttpCallback<T> {
    void onSuccess(String tag, int statusCode, String rawJsonResponse, T response);

    void onFailure(String tag, int statusCode, String rawJsonData);
}
