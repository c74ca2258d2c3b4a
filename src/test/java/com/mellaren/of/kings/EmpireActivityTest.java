package com.mellaren.of.kings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.cocos2d.plugin.downloader.UnityDownloaderService;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellaren.of.GameTestBase;
import com.mellaren.of.publish.GlobalPublishImpl;

import org.cocos2dx.ext.Native;
import org.dalvaria.IF.Net;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Map;

public class EmpireActivityTest extends GameTestBase {
    /** The launch logs first_open_new, hands the engine country, Play availability, referrer and the price list (of two prices for one product the first is kept), and asks for the expansion file. */
    @Test
    public void launchSetsUpTheEngine() {
        server.addProduct(GAME, "gold_1", "0.99");
        server.addProduct(GAME, "gold_2", "4.99");
        server.addProduct(GAME, "gold_1", "1.99");
        int logged = FirebaseAnalytics.LOGGED.size();
        launch();
        assertEquals("first_open_new", FirebaseAnalytics.LOGGED.get(logged).getKey());
        await(() -> engine("nativeCallPayInfo") != null);
        assertTrue(engine("nativeCallPayInfo").contains("gold_1:0.99;gold_2:4.99;gold_1:1.99;"));
        assertEquals("0.99", GlobalPublishImpl.m_productPrice.get("gold_1"));
        assertEquals(Locale.getDefault().getCountry(), engine("nativeSetFromCountry"));
        assertEquals("1", engine("nativeIsGooglePlayAvailable"));
        // The organic install's conversion data has no media_source: the referrer is "".
        assertEquals("", engine("nativeSetAdReferrer"));
        assertEquals(UnityDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** The expansion file is not unpacked until the download service reports STATE_COMPLETED. */
    @Test
    public void finishedDownloadIsUnpacked() throws Exception {
        File source = File.createTempFile("main", ".obb");
        FileOutputStream out = new FileOutputStream(source);
        out.write(new byte[200 * 1024]);
        out.close();
        System.setProperty("expansion.files", source.getPath());
        try {
            ServiceController<UnityDownloaderService> service = Robolectric.buildService(UnityDownloaderService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, UnityDownloaderService.class), service.get().onBind(null));
            launch();
            assertNull(engine("nativeUnpackObb"));
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", engine("nativeUnpackObb"));
        } finally {
            System.clearProperty("expansion.files");
        }
    }

    /** ican_login sends the engine's sid for the platform uid; the last command and the Fabric id go to the crash reports. */
    @Test
    public void recordsForReports() {
        returningPlayer();
        launch();
        String uid = login();
        Native.enterServer(7);
        game.recordAppsflyerForTw("ican_login", Net.getSid(), "");
        await(() -> "7".equals(server.sid(uid)));
        Map.Entry<String, Map<String, Object>> event = AppsFlyerLib.TRACKED.get(AppsFlyerLib.TRACKED.size() - 1);
        assertEquals("ican_login", event.getKey());
        assertEquals(7, event.getValue().get("server"));
        game.saveLastcmd("cmd.world.enter");
        game.saveFabricId("u42");
        assertEquals("cmd.world.enter", Crashlytics.userName);
        assertEquals("u42", Crashlytics.userIdentifier);
    }
}
