package com.syleza.sdk;

import org.json.JSONArray;

/**
 * Receives the recommendations, on a background thread, always with an array (empty on failure).
 */
public interface Completion {
    void onComplete(JSONArray value);
}
