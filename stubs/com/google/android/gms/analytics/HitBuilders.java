// Stand-in for Google Analytics' HitBuilders: a screen view with campaign parameters from a URL.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public ScreenViewBuilder() {
            hit.put("&t", "screenview");
        }

        /** Takes utm_source, utm_medium, ... from the query of the URL (or of a bare query string). */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            Uri uri = Uri.parse(url.contains("?") ? url : "http://referrer/?" + url);
            for (String name : uri.getQueryParameterNames()) {
                if (name.startsWith("utm_")) {
                    hit.put(name, uri.getQueryParameter(name));
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
