/*
 * Drives notifications through NotificationIntentProcessor broadcasts, and runs each broadcast's
 * queued work at once through the service. Covers fetching on unlock, and clicks and deletes
 * logged with attribution on later events. Also covers pushes with deep links, the first-exit push
 * sent when the app goes to the background, the stored list's limit, expiry and duplicates, and
 * the push booster job scheduled at the server's interval.
 */
package com.syleza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Notifications through NotificationIntentProcessor and the service, the push booster. */
public class NotificationTest extends SylezaTest {

    JSONObject notification(int id, String deepLink) throws Exception {
        // Title "Reward <id>", with an expiry 3600 past SdkUtils.now() in the same units.
        return new JSONObject().put("notificationId", id).put("rno", 1).put("title", "Reward " + id)
                .put("message", "Claim it").put("deepLink", deepLink).put("expiry", SdkUtils.now() + 3600);
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    void broadcast(Intent intent) {
        // onReceive is called directly and the queued work drained right after, so each broadcast
        // is complete before the next assertion.
        new NotificationIntentProcessor().onReceive(app, intent);
        runWork();
    }

    @Test
    public void unlockFetchesAndShowsNotificationWhoseClickAndDeleteAreLoggedWithAttribution() throws Exception {
        server.addNotification(APP, notification(5, "notify://home"));
        QG qg = init();
        // Drops init's queued work so this broadcast's work runs alone.
        work.clear();
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Notification shown = notifications().getNotification(5);
        assertEquals("Reward 5", shown.extras.getString(Notification.EXTRA_TITLE));
        // A nonzero resource id shows that a small icon was set.
        assertTrue(shown.getSmallIcon().getResId() != 0);
        assertEquals(1, qg.getStoredNotifications().length());

        server.addNotification(APP, notification(6, "notify://home"));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The second unlock does not post notification 6 yet; only 5 is on the manager.
        assertEquals(1, notifications().size());

        broadcast(shadowOf(shown.contentIntent).getSavedIntent());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
        broadcast(shadowOf(shown.deleteIntent).getSavedIntent());
        qg.logEvent("after_click");
        flush(qg);
        assertEquals(5, event("notification_clicked").getJSONObject("parameters").getInt("notificationId"));
        assertEquals(5, event("notification_deleted").getJSONObject("parameters").getInt("notificationId"));
        // Events logged after the click carry the clicked notification's id at top level, as
        // notificationId and lastClkdNotId.
        assertEquals(5, event("after_click").getLong("notificationId"));
        assertEquals(5, event("after_click").getLong("lastClkdNotId"));

        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // After the click and the delete, the next unlock posts notification 6.
        assertEquals("Reward 6", notifications().getNotification(6).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushedAndFirstExitNotificationsShowAndClickOpensDeepLink() throws Exception {
        server.setFirstExitPush(APP, notification(9, "notify://exit"));
        QG qg = init();
        // Runs init's queued work; the first-exit push configured above is expected to show later,
        // when the app goes to the background.
        runWork();
        broadcast(new Intent().putExtra("type", "push")
                .putExtra("message", notification(3, "https://shop.example/gems").toString()));
        Notification pushed = notifications().getNotification(3);
        broadcast(shadowOf(pushed.contentIntent).getSavedIntent());
        Intent opened = shadowOf(app).getNextStartedActivity();
        // An https deep link becomes the data of the started activity.
        assertEquals("https://shop.example/gems", opened.getDataString());

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Pausing and stopping the only activity puts the app in the background, and that queues
        // the first-exit push.
        activity.pause().stop();
        runWork();
        assertEquals("Reward 9", notifications().getNotification(9).extras.getString(Notification.EXTRA_TITLE));
        activity.start().resume().pause().stop();
        // A second trip to the background queues no more work, so the first-exit push goes out
        // once here. The stored list holds push 3 and exit 9.
        assertTrue(work.isEmpty());
        assertEquals(2, qg.getStoredNotifications().length());
        broadcast(new Intent().putExtra("type", "push")
                .putExtra("message", notification(4, "gems/today").toString()));
        broadcast(shadowOf(notifications().getNotification(4).contentIntent).getSavedIntent());
        // A deep link with no scheme is passed through unchanged as the intent data.
        assertEquals("gems/today", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void storageKeepsNewestUpToLimitDropsExpiredAndDuplicates() throws Exception {
        QG qg = init();
        qg.setMaxNumStoredNotifications(2);
        // Id 1 is already expired, and 4 arrives twice.
        int[] ids = {1, 2, 3, 4, 4};
        for (int id : ids) {
            JSONObject n = notification(id, "notify://x");
            if (id == 1) n.put("expiry", SdkUtils.now() - 1);
            broadcast(new Intent().putExtra("type", "push").putExtra("message", n.toString()));
            // After id 2, only one notification is stored, so the expired id 1 was left out.
            if (id == 2) assertEquals(1, qg.getStoredNotifications().length());
        }
        JSONArray stored = qg.getStoredNotifications();
        assertEquals(2, stored.length());
        assertEquals(3, stored.getJSONObject(0).getInt("notificationId"));
        assertEquals(4, stored.getJSONObject(1).getInt("notificationId"));
        // The stored list keeps the newest two, oldest first, with 4 once. The manager still shows
        // four ids, because the repeat of 4 replaces its own entry; the limit and expiry therefore
        // shape only the stored list.
        assertEquals(4, notifications().size());
        qg.deleteStoredNotifications();
        assertEquals(0, qg.getStoredNotifications().length());
    }

    @Test
    public void pushBoosterSchedulesJobThatFetchesNotificationsEveryInterval() throws Exception {
        // The interval is in hours: 6 becomes 6 × 3600 × 1000 ms for the job below.
        server.interval = 6;
        server.addNotification(APP, notification(11, "notify://home"));
        final QG qg = init();
        // The interval must be saved from the server's answer before enablePushBooster reads it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SdkUtils.getLong(app, "interval", 0) == 6;
            }
        });
        qg.enablePushBooster();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(SdkConstants.JOB_ID);
        assertEquals(6 * 3600 * 1000L, job.getIntervalMillis());
        work.clear();
        // Calling onStartJob directly plays the scheduler's part; the work it queues is drained by
        // runWork.
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        runWork();
        assertEquals("Reward 11", notifications().getNotification(11).extras.getString(Notification.EXTRA_TITLE));
    }
}
