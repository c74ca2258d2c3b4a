package com.syleza.sdk;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a page's scripts log events as aiqMobileSdk.logEvent(name, parametersJson).
 */
public class JsBridge {
    private final Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    /** An empty or null parameters string logs the event without parameters. */
    @JavascriptInterface
    public void logEvent(String eventName, String parameters) {
        try {
            QG.getInstance(context).logEvent(eventName,
                    parameters == null || parameters.isEmpty() ? null : new JSONObject(parameters));
        } catch (JSONException e) {
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, SdkConstants.DEVELOPER_ERRORS_TAG,
                    "Parameters must be a JSON object: %s", parameters);
        }
    }
}
