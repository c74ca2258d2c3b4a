/*
 * Checks per-screen configuration. Values the server sends are read through AIQP.getConfigContext,
 * and in developer mode any lookup of an absent key is reported to /user_config/info. A saved
 * config survives an answer that doesn't parse, and an answer with no content removes it. Each
 * test saves an app id as an earlier launch would, initialises the SDK, and waits for the sync
 * time to change before it reads values.
 */
package com.syleza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.AnalyticsServer;

/** Per-screen values from the config server, missing keys reported. */
public class ConfigTest extends SylezaTest {
    /**
     * Key for one screen's entry: the version name sent as appVerName ("1.0") and the activity
     * class given to getConfigContext. The missing-key report uses the same key under configInfo.
     */
    static final String SCREEN = "1.0``|``android.app.Activity";

    static String config(String title) throws Exception {
        // Three entries. The third has no value object, and the first test shows that title and bg
        // still load beside it.
        return new JSONObject().put(SCREEN, new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("key", "title").put("type", "text").put("value", new JSONObject().put("text", title)))
                .put(new JSONObject().put("key", "bg").put("type", "color").put("value", new JSONObject().put("color", "#336699")))
                .put(new JSONObject().put("key", "bad").put("type", "text")))).toString();
    }

    /** The config fetch reads the app id that an earlier launch saved. */
    QG secondLaunch() throws Exception {
        // Saved before init so the config fetch has an app id to send; the first test checks that
        // it arrives as appId.
        SdkUtils.putString(SdkConstants.APP_ID_KEY, APP, app);
        return init();
    }

    void awaitSync() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // 300 is only the default read while no sync time is stored, so the wait ends once
                // a sync has written its time.
                return SdkUtils.getLong(app, "AIQP_SETTINGS_LAST_SYNC_TIME", 300) != 300;
            }
        });
    }

    @Test
    public void screenValuesComeFromServerAndMissingKeysAreReported() throws Exception {
        server.setUserConfig(APP, config("Welcome"));
        // Turns developer mode on through the system property, since the missing-key report is
        // expected under it. The property is reset at the end of the test.
        ShadowSystemProperties.override("debug.AIQP_DEVELOPER_MODE", "ENABLE");
        secondLaunch();
        awaitSync();
        AnalyticsServer.Received fetch = server.at("/user_config").get(0);
        assertEquals(APP, fetch.query.get("appId"));
        assertEquals("1.0", fetch.query.get("appVerName"));
        final AIQP screen = AIQP.getConfigContext(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("Welcome", screen.getText("title", "Hi"));
        assertEquals("#336699", screen.getColor("bg", "#000000"));
        // banner is absent from the config, so the default comes back, and this lookup is the one
        // that gets reported.
        assertEquals("none", screen.getImageUrl("banner", "none"));
        // The report is sent in the background, so the test waits for it instead of reading the
        // server at once.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.at("/user_config/info").isEmpty();
            }
        });
        AnalyticsServer.Received report = server.at("/user_config/info").get(0);
        assertEquals(APP, report.headers.get("appid"));
        // configInfo groups missing keys by screen key, and each entry holds the key and the type
        // that was asked for.
        JSONObject missing = new JSONObject(report.body).getJSONObject("configInfo").getJSONArray(SCREEN).getJSONObject(0);
        assertEquals("banner", missing.getString("key"));
        assertEquals("imageUrl", missing.getString("type"));
        ShadowSystemProperties.reset();
    }

    @Test
    public void storedConfigIsLoadedAndKeptWhenServerAnswersBadJson() throws Exception {
        SdkUtils.saveString("AIQP_CONFIG", config("Stored"), app);
        // The server answers with text that doesn't parse. The saved "Stored" title must stay in
        // use, and no missing-key report is sent.
        server.setUserConfig(APP, "{not json");
        secondLaunch();
        awaitSync();
        AIQP screen = AIQP.getConfigContext(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("Stored", screen.getText("title", "x"));
        assertTrue(server.at("/user_config/info").isEmpty());
    }

    @Test
    public void noContentAnswerClearsStoredConfig() throws Exception {
        SdkUtils.saveString("AIQP_CONFIG", config("Stored"), app);
        // No setUserConfig here, so the server has no config to answer with. The saved config is
        // expected to be deleted, and lookups fall back to their defaults.
        secondLaunch();
        awaitSync();
        AIQP screen = AIQP.getConfigContext(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("Hi", screen.getText("title", "Hi"));
        assertFalse(SdkUtils.getPreferences(app).contains("AIQP_CONFIG"));
    }
}
