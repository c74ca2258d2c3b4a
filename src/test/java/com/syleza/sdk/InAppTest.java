/*
 * Exercises in-app campaigns from start to end. The queued work fetches and stores the server's
 * campaigns. An event whose name and conditions match shows an InAppView in the current activity's
 * content view. The view follows to the next resumed activity and hides when closed. Other tests
 * cover condition operators, hidden activities, start and end times, message numbers, and a show
 * limit that holds across a relaunch. shown logs an event and polls the main looper, while inApp
 * and texts inspect the view tree.
 */
package com.syleza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Campaigns fetched and stored, matched against events, shown in the current activity. */
public class InAppTest extends SylezaTest {

    /**
     * Live campaign: it starts 10 units before SdkUtils.now() and ends 3600 after, fires on the
     * named event, and has the title "Sale <id>".
     */
    JSONObject campaign(int id, String event) throws Exception {
        long now = SdkUtils.now();
        return new JSONObject().put("notificationId", id).put("messageNo", 1)
                .put("startTime", now - 10).put("endTime", now + 3600)
                .put("whenCond", new JSONObject().put("eventName", event))
                .put("title", "Sale " + id).put("message", "Gems half price");
    }

    /**
     * Searches only the direct children of android.R.id.content; returns null when no InAppView is
     * attached there.
     */
    static InAppView inApp(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof InAppView) return (InAppView) content.getChildAt(i);
        }
        return null;
    }

    static String texts(View v) {
        // Depth-first walk that appends each TextView's text followed by |, so the order of the
        // views fixes the string. For example, a title then a message gives "Sale 7|Gems half
        // price|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** Logs the event and waits for the in-app (5 s when one is expected, else 0.5 s); null when none shows. */
    InAppView shown(boolean expected, QG qg, String event, JSONObject params, Activity activity) throws Exception {
        qg.logEvent(event, params);
        // Stops early once a view appears. Idling the main looper between sleeps runs the UI work
        // the SDK posted, which is what attaches the view.
        for (int i = 0; i < (expected ? 250 : 25) && inApp(activity) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return inApp(activity);
    }

    Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A second activity class that is never passed to hideInApp, so campaigns can still show in
     * it.
     */
    public static class OtherActivity extends Activity {
    }

    @Test
    public void fetchedCampaignShowsOnItsEventFollowsToResumedActivityAndHidesOnClose() throws Exception {
        // The server hosts the icon file. runWork must download it into the resource directory,
        // and the assertion below checks that.
        server.putFile("icon.png", new byte[]{1, 2, 3});
        String icon = server.url("/files/icon.png");
        server.addCampaign(APP, campaign(7, "level_up").put("icon", icon));
        QG qg = init();
        runWork();
        assertTrue(ResourceDownloader.getFile(app, icon, SdkConstants.RESOURCE_DIRECTORY).exists());

        Activity first = activity();
        InAppView view = shown(true, qg, "level_up", null, first);
        assertTrue(texts(view).startsWith("Sale 7|Gems half price|"));

        // Resuming another activity is expected to move the shown view into it and remove it from
        // the first.
        Activity second = activity();
        InAppView moved = inApp(second);
        assertNotNull(moved);
        assertNull(inApp(first));
        ((ViewGroup) moved.cardView).getChildAt(2).performClick();
        // Clicking the card's third child closes the in-app, which leaves the view GONE.
        assertEquals(View.GONE, moved.getVisibility());
    }

    @Test
    public void resumeAfterContextInitialisationStartsTheInAppManager() throws Exception {
        // The Context overload of initializeSdk, followed by a manual resume callback. The manager
        // stored in QG's inApp field must then hold this activity as currentActivity.
        QG.initializeSdk((Context) app, APP, "sender-9");
        Activity activity = activity();
        QG.inAppOnActivityResumed(activity);
        assertSame(activity, field(get(QG.class, "inApp"), "currentActivity"));
    }

    @Test
    public void conditionsOperatorsAndHiddenActivitiesDecideTheMatch() throws Exception {
        // Matches only when amount > 10 and item contains "gem", joined by the AND operator below.
        JSONArray conditions = new JSONArray()
                .put(new JSONObject().put("param", "amount").put("op", ">").put("value", 10))
                .put(new JSONObject().put("param", "item").put("op", "contains").put("value", "gem"));
        server.addCampaign(APP, campaign(8, "buy").put("whenCond",
                new JSONObject().put("eventName", "buy").put("operator", "AND").put("conditions", conditions)));
        QG qg = init();
        runWork();
        Activity activity = activity();
        qg.hideInApp(activity);
        // The event matches, but this activity is hidden, so nothing may show.
        assertNull(shown(false, qg, "buy", new JSONObject().put("amount", 20).put("item", "Big Gems"), activity));
        Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        // amount 5 fails > 10.
        assertNull(shown(false, qg, "buy", new JSONObject().put("amount", 5).put("item", "Big Gems"), other));
        // The event name differs from buy only in case, and that must not match.
        assertNull(shown(false, qg, "Buy", new JSONObject().put("amount", 20).put("item", "Big Gems"), other));
        // A non-integer amount of 20.5 is also expected not to show.
        assertNull(shown(false, qg, "buy", new JSONObject().put("amount", 20.5).put("item", "Big Gems"), other));
        // No parameters at all: nothing shows, and the missing parameters are reported.
        assertNull(shown(false, qg, "buy", null, other));
        assertNotNull(shown(true, qg, "buy", new JSONObject().put("amount", 20).put("item", "Big Gems"), other));
        flush(qg);
        // The missing parameters are reported as an inapp_param_missing event, which goes out on
        // the next flush.
        assertTrue(names().contains("inapp_param_missing"));
    }

    @Test
    public void showCountsStartExpiryAndMessageNumbersLimitCampaigns() throws Exception {
        long now = SdkUtils.now();
        // Repeatable, but limited to one showing.
        server.addCampaign(APP, campaign(1, "go").put("showOnce", false).put("maxNumTimesToShow", 1));
        // Stored, but its start is 600 units ahead, so it can't show yet.
        server.addCampaign(APP, campaign(2, "later").put("startTime", now + 600));
        // Ended already, so it must not be stored.
        server.addCampaign(APP, campaign(3, "old").put("endTime", now - 1));
        server.addCampaign(APP, campaign(4, "msg").put("messageNo", 5).put("title", "kept"));
        // Same notificationId with a lower messageNo. It is added later, yet the messageNo 5 copy
        // is kept.
        server.addCampaign(APP, campaign(4, "msg").put("messageNo", 4).put("title", "older"));
        QG qg = init();
        runWork();
        JSONObject stored = new JSONObject(SdkUtils.getString(app, SdkConstants.CAMPAIGNS_KEY));
        assertTrue(stored.has("1") && stored.has("2") && !stored.has("3"));
        assertEquals("kept", stored.getJSONObject("4").getString("title"));

        Activity activity = activity();
        assertNull(shown(false, qg, "later", null, activity));
        assertNotNull(shown(true, qg, "go", null, activity));
        // After a relaunch, the stored numTimesShown of 1 reaches maxNumTimesToShow, so go shows
        // nothing more.
        newProcess();
        qg = init();
        Activity again = activity();
        assertNull(shown(false, qg, "go", null, again));
        assertEquals(1, new JSONObject(SdkUtils.getString(app, SdkConstants.CAMPAIGNS_KEY))
                .getJSONObject("1").getInt("numTimesShown"));
    }
}
