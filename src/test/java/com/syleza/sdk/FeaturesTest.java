/*
 * Covers three features. Product recommendations are fetched for the server's user id. A
 * JavaScript interface turns page calls into logged events. Referrer campaign parameters are
 * forwarded to Google Analytics once a tracker id is enabled. recommend turns the callback API
 * into a blocking call by polling a one-slot array that the callback fills.
 */
package com.syleza.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.syleza.sdk.attribution.google.GATrackerBridge;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Recommendations, the JavaScript bridge, Google Analytics attribution. */
public class FeaturesTest extends SylezaTest {

    JSONArray recommend(QG qg) throws Exception {
        // One-element array, so the anonymous callback can store the result that the method
        // returns. It stays null until onComplete runs.
        final JSONArray[] got = new JSONArray[1];
        qg.getRecommendationForModelUserToProduct(new Completion() {
            public void onComplete(JSONArray value) {
                got[0] = value;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                // An empty array is not null, so an empty answer also ends the wait.
                return got[0] != null;
            }
        });
        return got[0];
    }

    @Test
    public void recommendationsForTheServersUserIdOrEmpty() throws Exception {
        init();
        // Relaunch before asking for recommendations. They are registered below under user id
        // 1000, and the test relies on the SDK holding that id by the second init.
        newProcess();
        QG qg = init();
        server.setRecommendations(APP, "1000", new JSONArray().put(new JSONObject().put("sku", "gem_pack")));
        assertEquals("gem_pack", recommend(qg).getJSONObject(0).getString("sku"));
        // Recommendations are fetched from /recommendations/w/aq_<appId>/r, with client AIQUA and
        // cid set to the app id.
        Map<String, String> query = server.at("/recommendations/w/aq_" + APP + "/r").get(0).query;
        assertEquals("AIQUA", query.get("client"));
        assertEquals(APP, query.get("cid"));
        // With nothing registered, the callback still fires, with an empty array.
        server.setRecommendations(APP, "1000", null);
        assertEquals(0, recommend(qg).length());
    }

    @Test
    public void pageScriptsLogEventsThroughTheBridge() throws Exception {
        QG qg = init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(activity);
        qg.addJavaScriptInterface(page);
        // The interface is registered on the page under the name aiqMobileSdk.
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("aiqMobileSdk");
        bridge.logEvent("page_tap", "{\"button\":\"buy\"}");
        // The parameters are not JSON, so no event named bad may reach the server.
        bridge.logEvent("bad", "not json");
        flush(qg);
        assertEquals("buy", event("page_tap").getJSONObject("parameters").getString("button"));
        assertEquals(null, event("bad"));
    }

    @Test
    public void referrerCampaignGoesToTheEnabledTracker() throws Exception {
        QG qg = init();
        GATrackerBridge.trackAttribution(app, "utm_source=mail&utm_medium=email");
        // No hit is recorded until a tracker id is enabled.
        assertEquals(0, GoogleAnalytics.getInstance(app).hits.size());
        qg.enableGATrackingWithGAID("UA-1");
        GATrackerBridge.trackAttribution(app, "utm_source=mail&utm_medium=email");
        Map<String, String> hit = GoogleAnalytics.getInstance(app).hits.get(0);
        // &tid carries the tracker id, and each utm pair from the referrer query becomes its own
        // hit field.
        assertEquals("UA-1", hit.get("&tid"));
        assertEquals("mail", hit.get("utm_source"));
        assertEquals("email", hit.get("utm_medium"));
    }
}
