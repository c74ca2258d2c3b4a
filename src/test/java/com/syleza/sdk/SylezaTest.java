/*
 * Base for the SDK tests under Robolectric. Each test gets a fresh local AnalyticsServer that the
 * SDK's settings point to, a fixed Android id, and static SDK state cleared by reflection before
 * and after. A JobWorkItem shadow records each intent handed to the job scheduler in work, and
 * runWork replays them through NotificationJobIntentService on the test thread. await polls the
 * main looper, and init, flush and the event helpers read what the server received.
 */
package com.syleza.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import standin.AnalyticsServer;

/** Starts the stand-in server for each test and gives the SDK a fresh process state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SylezaTest.WorkQueue.class)
public abstract class SylezaTest {
    /**
     * App id used by every initialisation and server setup in the tests.
     */
    static final String APP = "app1";
    /**
     * Static so the shadow class can reach it. The copy-on-write list lets other threads add while
     * the test removes.
     */
    static final List<Intent> work = new CopyOnWriteArrayList<>();

    /** The device's job scheduler side: keeps the work that JobIntentService hands it. */
    @Implements(JobWorkItem.class)
    public static class WorkQueue {
        @RealObject
        JobWorkItem real;

        @Implementation
        protected void __constructor__(Intent intent) {
            // Records the intent, then runs the real constructor so the work item still behaves as
            // usual.
            work.add(intent);
            Shadow.invokeConstructor(JobWorkItem.class, real, ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        }
    }

    AnalyticsServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = AnalyticsServer.start();
        // Done before any init so the SDK's requests reach this server.
        server.pointSettings();
        app = RuntimeEnvironment.getApplication();
        // Clears static state that earlier tests may have left behind.
        newProcess();
        // Fixed Android id; init waits for a batch containing device-1.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void resetProcess() throws Exception {
        newProcess();
        // Static flag reset, so a test that set it doesn't skip work in the next.
        NotificationJobIntentService.skipNextJob = false;
        work.clear();
        server.stop();
    }

    /** Drops the SDK's in-memory state (also what other tests left) as a process restart does. */
    void newProcess() throws Exception {
        // Unregistering the old manager's lifecycle callbacks keeps it from reacting to activities
        // in later tests.
        if (get(InAppManager.class, "instance") != null) {
            app.unregisterActivityLifecycleCallbacks((InAppManager) get(InAppManager.class, "instance"));
        }
        // cancel(false) lets a task that is already running finish, but stops any further runs.
        if (SdkUtils.scheduledFuture != null) SdkUtils.scheduledFuture.cancel(false);
        SdkUtils.scheduledFuture = null;
        set(QG.class, "qg", null);
        set(QG.class, "inApp", null);
        set(QG.class, "userId", null);
        set(InAppManager.class, "instance", null);
        set(InAppManager.class, "campaigns", null);
        ((List<?>) get(InAppManager.class, "hiddenActivities")).clear();
        // Clears the shown campaign ids so campaigns can show again in the next test.
        InAppManager.shownNotificationIds.clear();
        HandlerThread thread = (HandlerThread) get(AIQP.class, "handlerThread");
        // Quits the old handler thread so its looper stops.
        if (thread != null) thread.quit();
        // Clears the thread, the handler and the runnable; the flags and caches that follow are
        // reset too, so the next init sets config handling up again.
        for (String f : new String[]{"handlerThread", "handler", "fetchConfigRunnable"}) set(AIQP.class, f, null);
        set(AIQP.class, "initialized", false);
        set(AIQP.class, "isReportingEnabled", false);
        set(AIQP.class, "configContextCache", new HashMap<String, String>());
        set(AIQP.class, "aiqpCache", new HashMap<String, AIQP>());
    }

    static Object get(Class<?> c, String name) throws Exception {
        // For static fields only: f.get(null) throws NullPointerException on an instance field.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Lets the main looper run until the condition holds (5 s at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        // 250 rounds with 20 ms sleeps is about 5 s. Idling before each check lets work posted to
        // the main thread run first.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met");
    }

    /** Initialises the SDK as an app does and waits until its start-up data has reached the server. */
    QG init() throws Exception {
        // Counts are taken before init, so only batches from this launch end the wait; after a
        // relaunch, earlier batches already contain both strings.
        final int launches = count("app_launched"), devices = count("device-1");
        QG.initializeSdk(app, APP, "sender-9");
        final QG qg = QG.getInstance(app);
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Flushes again whenever no request is in flight, so events logged after an
                // earlier flush still go out within the wait.
                if (!(Boolean) field(qg, "requestInFlight")) qg.flush();
                // Also waits for no request to be in flight, so the server's reply has been
                // handled.
                return count("app_launched") > launches && count("device-1") > devices
                        && !(Boolean) field(qg, "requestInFlight");
            }
        });
        return qg;
    }

    int count(String text) {
        int n = 0;
        // Counts batches, not occurrences: a batch that contains the text twice counts once.
        for (AnalyticsServer.Received r : server.at("/events")) if (r.body.contains(text)) n++;
        return n;
    }

    /** Flushes and waits until the server has answered (and the answer is handled). */
    void flush(QG qg) throws Exception {
        // Batch count before the flush; the wait needs at least one more batch after it.
        final int before = server.at("/events").size();
        qg.flush();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return server.at("/events").size() > before && !(Boolean) field(QG.getInstance(app), "requestInFlight");
            }
        });
    }

    static Object field(Object o, String name) throws Exception {
        // Looks only in the object's own class, so a field inherited from a superclass is not
        // found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Runs the work handed to the job scheduler through the service, as the device does. */
    void runWork() {
        // Takes intents from the head in order. Work the service queues while running is handled
        // in the same loop.
        while (!work.isEmpty()) {
            Intent intent = work.remove(0);
            // Builds a new service instance for each intent and calls onHandleWork directly on the
            // test thread.
            Robolectric.buildService(NotificationJobIntentService.class).create().get().onHandleWork(intent);
        }
    }

    JSONObject lastBatch() throws Exception {
        List<AnalyticsServer.Received> batches = server.at("/events");
        // With no batch received, the index is -1 and get throws.
        return new JSONObject(batches.get(batches.size() - 1).body);
    }

    List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (AnalyticsServer.Received r : server.at("/events")) {
            // Flattens each batch's events in arrival order.
            JSONArray list = new JSONObject(r.body).getJSONArray("events");
            for (int i = 0; i < list.length(); i++) events.add(list.getJSONObject(i));
        }
        return events;
    }

    List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject e : events()) names.add(e.getString("eventName"));
        return names;
    }

    JSONObject event(String name) throws Exception {
        // Returns the first match in arrival order, or null when no event has that name.
        for (JSONObject e : events()) if (e.getString("eventName").equals(name)) return e;
        return null;
    }
}
