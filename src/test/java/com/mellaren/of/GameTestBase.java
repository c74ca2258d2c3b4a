package com.mellaren.of;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenranix.auth.AuthTestBase;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;
import com.fenranix.zle.R;
import com.mellaren.of.kings.EmpireActivity;
import com.mellaren.of.publish.GlobalPublishImpl;

import org.cocos2dx.ext.Native;
import org.dalvaria.util.GameContext;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** Launches the game as the manifest does, against the stand-in servers, and reads what the engine got. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /** The game id and key GlobalPublishImpl initialises the SDK with. */
    protected static final String GAME = "YOUR_APP_ID";

    protected Application app;
    protected PlatformServer server;
    protected EmpireActivity game;
    private int engineMark;

    @Before
    public void servers() throws Exception {
        AuthTestBase.mainThreadRetrofit();
        app = RuntimeEnvironment.getApplication();
        AuthTestBase.setStatic(SuperSDKManager.class, "instance", null);
        SuperSDKManager.mSuperSDKCallback = null;
        WecanUtil.googleAAID = null;
        GlobalPublishImpl.m_productPrice.clear();
        server = PlatformServer.shared(app.getString(R.string.security_core_key));
        server.addGame(GAME, "YOUR_APP_KEY", PayGoogle.Encoded_Public_key);
        AuthTestBase.pointAnalytics();
        engineMark = Native.calls().size();
    }

    protected EmpireActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        game = Robolectric.buildActivity(EmpireActivity.class, launcher).setup().get();
        // The SDK saves the advertising id as the guest's uuid once its lookup ends.
        await(() -> !new SharedPreferencesUtils(app).getUuid().isEmpty());
        return game;
    }

    /** A player who logged in with a platform account before, so the SDK logs in again by itself. */
    protected PlatformServer.Account returningPlayer() {
        return AuthTestBase.returningPlayer(server, app);
    }

    /** The engine calls made in this test, as "name(argument)". */
    protected List<String> engine() {
        List<String> calls = Native.calls();
        return calls.subList(engineMark, calls.size());
    }

    /** The argument of the latest engine call of that name in this test, or null. */
    protected String engine(String name) {
        String found = null;
        for (String call : engine()) {
            if (call.startsWith(name + "(")) {
                found = call.substring(name.length() + 1, call.length() - 1);
            }
        }
        return found;
    }

    protected static void await(BooleanSupplier condition) {
        AuthTestBase.await(condition);
    }

    /** The next activity of that class the app starts (once the HTTP call that starts it lands), created and shown. */
    protected <T extends Activity> T next(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    protected Intent started(Class<?> cls) {
        return AuthTestBase.started(app, cls.getName());
    }

    /** The engine asks the game's publish channel to log in; with a saved login this ends in the engine holding the uid. */
    protected String login() {
        GameContext.getGamePublisher().doLogin();
        await(() -> engine("nativeSetPlatformUID") != null);
        return engine("nativeSetPlatformUID");
    }
}
