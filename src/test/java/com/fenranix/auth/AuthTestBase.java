/*
 * Shared Robolectric setup for the SDK tests. Before each test it clears the SDK's static instance
 * and game fields, registers GAME with KEY on the shared PlatformServer, points analytics at
 * AnalyticsServer, builds a bare host Activity, initialises the SDK on it, and waits until the
 * advertising id is set. Subclasses then walk the started screens with next, page, click and type,
 * and read what the SDK called back through Result. The await helpers idle the main looper between
 * short sleeps, so replies from other threads land before assertions run.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.AnalyticsServer;
import standin.PlatformServer;

/** Starts the SDK as the game does, against the stand-in platform server, and drives its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AuthTestBase {
    protected static final String GAME = "1001";
    protected static final String KEY = "game-key-1001";
    /**
     * Appended by unique so that two names with the same nanosecond remainder still differ; it is
     * static, so it keeps growing across tests in the same JVM.
     */
    private static int names;
    /**
     * Started on the first call to pointAnalytics and reused by every later test in the same JVM.
     */
    private static AnalyticsServer analytics;

    protected Application app;
    protected PlatformServer server;
    protected Activity game;
    protected SuperSDKManager sdk;
    /**
     * Final, so each test instance has one Result; tests that log in twice call reset between the
     * two rounds.
     */
    protected final Result result = new Result();

    /** What the game's callback received. */
    public static class Result implements SuperSDKCallback {
        /**
         * volatile, so a write made on a thread other than the polling one is seen by done.
         */
        public volatile Info info;
        public volatile ErrorInfo error;

        @Override
        public void onSuccess(Info info) {
            this.info = info;
        }

        @Override
        public void onFail(ErrorInfo errorInfo) {
            this.error = errorInfo;
        }

        /**
         * True once either callback has fired; await(result::done) polls this after each looper
         * idle.
         */
        public boolean done() {
            return info != null || error != null;
        }

        public void reset() {
            info = null;
            error = null;
        }
    }

    /** Retrofit delivers callbacks on the main thread only when it sees the Android VM. */
    public static void mainThreadRetrofit() throws ClassNotFoundException {
        // Retrofit's Platform picks its platform when the class initialises, and Class.forName
        // initialises it, so the VM name is swapped only around that call and then restored; once
        // the class is loaded, later calls change nothing.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);
    }

    /** Points the analytics settings at the stand-in analytics server, started on first use. */
    public static void pointAnalytics() throws IOException {
        if (analytics == null) {
            analytics = AnalyticsServer.start();
        }
        analytics.pointSettings();
    }

    @Before
    public void startSdk() throws Exception {
        mainThreadRetrofit();
        app = RuntimeEnvironment.getApplication();
        // Cleared, together with the static fields below, so values left by an earlier test in the
        // same JVM do not carry over into this one.
        setStatic(SuperSDKManager.class, "instance", null);
        SuperSDKManager.mSuperSDKCallback = null;
        SuperSDKManager.gameID = null;
        SuperSDKManager.gameKey = null;
        // Cleared so that the await at the end waits for the id set during this test's initialize,
        // rather than passing at once on a leftover value.
        WecanUtil.googleAAID = null;
        // Keyed with the app's security_core_key resource; uid later decrypts sessions through
        // this same server.
        server = PlatformServer.shared(app.getString(R.string.security_core_key));
        // Registered with null for the last argument; PurchaseTest registers the game again with
        // an encoded public key.
        server.addGame(GAME, KEY, null);
        pointAnalytics();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SuperSDKManager.instance(game);
        sdk.initialize(SuperSDKManager.Orientation.PORTRAIT, GAME, KEY);
        // Blocks until googleAAID is set, so tests start only after initialize has filled it;
        // fails after 1000 rounds.
        await(() -> WecanUtil.googleAAID != null);
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    protected static String unique(String prefix) {
        // Example: if nanoTime ends in 12345 and names is 3, unique("acct") gives "acct123453";
        // the post-incremented counter keeps names apart even when the remainder repeats.
        return prefix + System.nanoTime() % 100000 + (names++);
    }

    /** Runs the main looper until the condition holds, letting the HTTP calls land. */
    public static void await(BooleanSupplier condition) {
        // Each round idles the main looper first so that queued callbacks run, then checks; 1000
        // rounds with 10 ms sleeps give about ten seconds plus idling time.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives work on other threads time to post to the main looper before the
                // next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected void awaitResult() {
        await(result::done);
    }

    protected SharedPreferencesUtils prefs() {
        return new SharedPreferencesUtils(app);
    }

    /** A player who logged in with a platform account before, so that startLogin logs in again by itself. */
    public static PlatformServer.Account returningPlayer(PlatformServer server, Context context) {
        // Saves the name, password, login type "wecan" and the auto-login flag, which
        // autoLoginOnLaterStartShowsNoScreen relies on to see a login with no screen.
        PlatformServer.Account account = server.addAccount(unique("acct"), "secret1", null);
        SharedPreferencesUtils p = new SharedPreferencesUtils(context);
        p.setPlatformAccount(account.memberAccount);
        p.setPassword(account.password);
        p.setLoginType("wecan");
        p.setIsAutoLogin(true);
        return account;
    }

    /** The platform uid inside a session the server issued. */
    protected String uid(String session) throws Exception {
        // The decrypted session is split on '|' and field 1 is the uid; PurchaseTest sends field 0
        // as the sid.
        return server.decryptSession(session).split("\\|")[1];
    }

    /** The next activity started (for result or not) whose class is cls, created and shown. */
    protected <T extends Activity> T next(Class<T> cls) {
        // Pulls started intents until one matches, so any earlier non-matching intents are
        // discarded and a later call cannot see them.
        Intent intent = nextIntent(cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity started by that class or action, once the HTTP call that starts it lands. */
    public static Intent started(Application app, String classOrAction) {
        // A one-element array, because a lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        await(() -> {
            // Takes at most one started intent per looper round and drops it if it does not match,
            // so a match that arrives later is still found.
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && (classOrAction.equals(i.getAction())
                    || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()))) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Installs the Play Store with this billing service: the unpaid stand-in, or the tests' paid one. */
    public static void bindPlayStore(Application app, IBinder billing) {
        // Installing a package named com.android.vending makes the store appear installed; the
        // binding below hands billing to bindService calls made with the BIND action aimed at that
        // package.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
    }

    /** Plays the Play buy screen: it answers with the result it was made with. */
    public static void buy(Application app, Activity iab) {
        // Waits until the purchase activity has asked to start the buy intent sender, then sends
        // it so that the PendingIntent's activity intent is recorded as started.
        await(() -> shadowOf(iab).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadowOf(iab).getLastIntentSenderRequest();
        request.send();
        Intent screen = started(app, "com.android.vending.billing.PURCHASE");
        // Feeds the buy screen's own intent back as the result data, so the extras PaidPlayStore
        // put in it reach onActivityResult with the original request code.
        shadowOf(iab).callOnActivityResult(request.requestCode, Activity.RESULT_OK, screen);
    }

    protected Intent nextIntent(String classOrAction) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (classOrAction.equals(intent.getAction())
                    || intent.getComponent() != null && classOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // fail throws, so the return null only satisfies the compiler.
        fail("not started: " + classOrAction);
        return null;
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs what the click posted to the main looper before the caller
        // inspects the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pager page of that class, once the pager has made it. */
    protected static <F extends Fragment> F page(AppCompatActivity a, Class<F> cls) {
        // Up to ten looper idles; a fragment counts only once its view exists, since a fragment
        // can be attached before its view is made.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    return cls.cast(f);
                }
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    protected static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    /** The message of the error dialog last shown. */
    protected static String dialogMessage() {
        // Reads the standard android.R.id.message view of the latest dialog.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
