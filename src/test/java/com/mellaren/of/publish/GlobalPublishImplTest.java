package com.mellaren.of.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.vending.billing.InAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.GuestBindingActivity;
import com.fenranix.auth.PaidPlayStore;
import com.fenranix.auth.activity.IcanIabActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.MemberCenterActivity;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.mellaren.of.GameTestBase;
import com.mellaren.of.PayGoogle;

import org.dalvaria.stac.empire.pay.PayItemData;
import org.dalvaria.util.GameContext;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/** G2: the publish channel "ican_gp" against the SDK, the stand-in platform server and Play billing. */
public class GlobalPublishImplTest extends GameTestBase {

    /** doLogin, then guest login: the engine gets the uid from the decrypted session; ican_register is recorded. */
    @Test
    public void guestLoginGivesTheEngineTheUid() {
        launch();
        GameContext.getGamePublisher().doLogin();
        LoginMainActivity screen = next(LoginMainActivity.class);
        screen.findViewById(R.id.guestlogin).performClick();
        // A device that has a uuid is asked to bind first; the right button plays on as a guest.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> engine("nativeSetPlatformUID") != null);
        assertTrue(server.accountByUid(engine("nativeSetPlatformUID")).guest);
        assertEquals(engine("nativeSetPlatformUID"), GlobalPublishImpl.m_platformUID);
        assertEquals("ican_register", lastEvent());
    }

    /** Binding the guest logs out and starts the whole login again, with no uid for the engine. */
    @Test
    public void guestBindingRestartsLogin() {
        launch();
        GameContext.getGamePublisher().doLogin();
        next(LoginMainActivity.class).findViewById(R.id.guestlogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        GuestBindingActivity bind = next(GuestBindingActivity.class);
        String name = "bound" + System.nanoTime() % 100000;
        ((EditText) bind.findViewById(R.id.et_account)).setText(name);
        ((EditText) bind.findViewById(R.id.et_pwd)).setText("secret1");
        ((EditText) bind.findViewById(R.id.et_pwd2)).setText("secret1");
        ((CheckBox) bind.findViewById(R.id.checkBox)).setChecked(true);
        bind.findViewById(R.id.btnregister).performClick();
        next(LoginMainActivity.class);
        assertTrue(server.account(name) != null);
        assertEquals("", GlobalPublishImpl.m_platformUID);
        assertNull(engine("nativeSetPlatformUID"));
    }

    /** A session that cannot be decrypted gives the engine no uid, and registration is still recorded. */
    @Test
    public void undecryptableSessionSetsNoUid() {
        launch();
        GameContext.getGamePublisher().doLogin();
        next(LoginMainActivity.class);
        SuperSDKManager.mSuperSDKCallback.onSuccess(new Info("Wecan", "bm90IGEgc2Vzc2lvbg=="));
        assertNull(engine("nativeSetPlatformUID"));
        assertEquals("ican_register", lastEvent());
    }

    /** doPay: left unpaid, the SDK's error is shown and the engine told; paid, ican_pay is recorded at the listed price. */
    @Test
    public void purchaseIsRecordedOrTellsTheEngine() throws Exception {
        String product = "gem" + System.nanoTime() % 100000;
        server.addProduct(GAME, product, "2.50");
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        playStore(Robolectric.setupService(InAppBillingService.class).onBind(null));
        returningPlayer();
        launch();
        login();
        PayItemData item = new PayItemData();
        item.setProductId(product);
        item.setExchangeId("9001");
        GameContext.getGamePublisher().doPay(item);
        next(IcanIabActivity.class);
        await(() -> engine("nativeAndroidPaymentFail") != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Error purchasing"));

        // Test code only: the paid billing service of the SDK's tests, signing with a key the game is given.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        playStore(new PaidPlayStore(app, keys.getPrivate()));
        String gameKey = PayGoogle.Encoded_Public_key;
        PayGoogle.Encoded_Public_key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        try {
            await(() -> GlobalPublishImpl.m_productPrice.containsKey(product));
            GameContext.getGamePublisher().doPay(item);
            IcanIabActivity iab = next(IcanIabActivity.class);
            await(() -> shadowOf(iab).getLastIntentSenderRequest() != null);
            ShadowActivity.IntentSenderRequest buy = shadowOf(iab).getLastIntentSenderRequest();
            buy.send();
            shadowOf(iab).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, shadowOf(app).getNextStartedActivity());
            // The SDK hands ican_pay to AppsFlyer as af_purchase.
            await(() -> "af_purchase".equals(lastEvent()));
            assertEquals("2.50", AppsFlyerLib.TRACKED.get(AppsFlyerLib.TRACKED.size() - 1).getValue().get("ican_pay"));
        } finally {
            PayGoogle.Encoded_Public_key = gameKey;
        }
    }

    private void playStore(IBinder billing) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
    }

    /** Logging out in the member centre clears the uid and logs in anew. */
    @Test
    public void memberCentreLogoutChangesAccount() {
        returningPlayer();
        launch();
        login();
        GameContext.getGamePublisher().showMemberCenter();
        next(MemberCenterActivity.class).findViewById(R.id.btnLogout).performClick();
        assertEquals("", GlobalPublishImpl.m_platformUID);
        assertFalse(new SharedPreferencesUtils(app).isAutoLogin());
        next(LoginMainActivity.class);
    }

    private static String lastEvent() {
        return AppsFlyerLib.TRACKED.get(AppsFlyerLib.TRACKED.size() - 1).getKey();
    }
}
