/*
 * Drives the analytics SDK through QG against a local AnalyticsServer that records each request by
 * path. init, flush, newProcess and the batch readers are inherited from SylezaTest. The tests
 * cover what a batch holds, saving queued events across a new process, the checks that drop events
 * or profile values, how the response status decides whether a batch is kept, and holding sends
 * while the device id is missing.
 */
package com.syleza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import standin.AnalyticsServer;

/** Batching, events, profile: through QG to the stand-in server. */
public class BatchingTest extends SylezaTest {

    @Test
    public void initializeSdkSendsGzippedBatchWithEventsProfileAndDevice() throws Exception {
        QG qg = init();
        // init has already fetched /settings with the app id and device id in the query.
        AnalyticsServer.Received settings = server.at("/settings").get(0);
        assertEquals(APP, settings.query.get("appId"));
        assertEquals("device-1", settings.query.get("deviceId"));
        qg.logEvent("level_up", new JSONObject().put("level", 3));
        qg.setName("Ann");
        flush(qg);
        AnalyticsServer.Received last = server.at("/events").get(server.at("/events").size() - 1);
        assertTrue(last.gzipped);
        assertEquals(SdkUtils.getAppSecret(APP), last.headers.get("appsecret"));
        assertEquals(app.getPackageName(), last.headers.get("package-name"));
        JSONObject batch = new JSONObject(last.body);
        assertEquals("android", batch.getString("platform"));
        assertEquals(3, batch.getJSONArray("events").getJSONObject(0).getJSONObject("parameters").getInt("level"));
        assertEquals("Ann", batch.getJSONObject("profile").getString("name"));
        // The first batch already carries app_launched, so it was logged during init.
        assertTrue(server.at("/events").get(0).body.contains("app_launched"));
        assertTrue(count("\"deviceId\":\"device-1\"") > 0);
    }

    @Test
    public void eventsSavedOnStopAreReloadedBySecondProcessAndSentWithItsUserId() throws Exception {
        QG qg = init();
        qg.logEvent("before_kill");
        // onStop saves the queued event; the second init in a new process reloads and sends it
        // under user id 1000.
        qg.onStop();
        newProcess();
        init();
        assertTrue(names().contains("before_kill"));
        assertEquals(1000, lastBatch().getLong("userId"));
    }

    @Test
    public void logEventVariantsKeepValueAndThreeLetterCurrency() throws Exception {
        QG qg = init();
        // A three-letter currency is kept with the value. The two-letter "US" below leaves the tip
        // event without vtsCurr.
        qg.logEvent("buy", new JSONObject().put("sku", "gem"), 9.5, "USD");
        qg.logEvent("tip", 1.0, "US");
        flush(qg);
        JSONObject buy = event("buy");
        assertEquals(9.5, buy.getDouble("vts"), 0);
        assertEquals("USD", buy.getString("vtsCurr"));
        assertTrue(buy.getLong("eventTime") <= SdkUtils.now());
        assertFalse(event("tip").has("vtsCurr"));
    }

    @Test
    public void eventNameAndParameterChecksDropInvalidEvents() throws Exception {
        QG qg = init();
        // Dropped for the dot. The 65-character name and the nested-object parameter are dropped
        // too, but the 64-character name is kept, so the batch holds exactly one event.
        qg.logEvent("a.b");
        qg.logEvent(new String(new char[65]).replace('\0', 'x'));
        qg.logEvent("nested", new JSONObject().put("o", new JSONObject()));
        qg.logEvent(new String(new char[64]).replace('\0', 'y'));
        flush(qg);
        assertFalse(names().contains("a.b"));
        assertFalse(names().contains("nested"));
        assertEquals(1, lastBatch().getJSONArray("events").length());
    }

    @Test
    public void profileSettersKeepValidValuesAndRefuseReservedKey() throws Exception {
        QG qg = init();
        qg.setEmail("ann@example.com");
        qg.setCustomUserParameter("level", 7);
        // A plain Object is refused as a profile value, and the reserved key is refused whatever
        // its value.
        qg.setCustomUserParameter("bad", new Object());
        qg.setCustomUserParameter(SdkConstants.RESERVED_KEY, "forged");
        flush(qg);
        JSONObject profile = lastBatch().getJSONObject("profile");
        assertEquals("ann@example.com", profile.getString("email"));
        assertEquals(7, profile.getInt("level"));
        assertFalse(profile.has("bad"));
        assertFalse(profile.has(SdkConstants.RESERVED_KEY));
    }

    @Test
    public void batchIsKeptAndMergedAfter5xxAndDroppedAfter4xx() throws Exception {
        QG qg = init();
        // After a 503 the batch is kept and merged into the next one: two events, with the later
        // profile name B replacing A.
        server.eventsStatus = 503;
        qg.logEvent("first");
        qg.setName("A");
        flush(qg);
        server.eventsStatus = 200;
        qg.logEvent("second");
        qg.setName("B");
        flush(qg);
        JSONObject merged = lastBatch();
        assertEquals(2, merged.getJSONArray("events").length());
        assertEquals("B", merged.getJSONObject("profile").getString("name"));

        // After a 400 the batch is dropped, so only "fourth" is sent.
        server.eventsStatus = 400;
        qg.logEvent("third");
        flush(qg);
        server.eventsStatus = 200;
        qg.logEvent("fourth");
        flush(qg);
        assertEquals(1, lastBatch().getJSONArray("events").length());
        assertEquals("fourth", lastBatch().getJSONArray("events").getJSONObject(0).getString("eventName"));
    }

    @Test
    public void nothingIsSentWithoutDeviceIdAndNoEventIsLostPastAHundred() throws Exception {
        final QG qg = init();
        // Without an ANDROID_ID there is no device id, so the 101 events stay queued. The 200 ms
        // sleep gives any background send time to show up.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, null);
        int before = server.at("/events").size();
        for (int i = 0; i < 100; i++) qg.logEvent("held");
        qg.logEvent("past_hundred");
        qg.flush();
        Thread.sleep(200);
        assertEquals(before, server.at("/events").size());
        // Once the id is back, the flush sends the queue, including the 101st event.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        flush(qg);
        assertTrue(names().contains("past_hundred"));
    }
}
