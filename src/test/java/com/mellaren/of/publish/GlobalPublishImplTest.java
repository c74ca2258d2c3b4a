package com.mellaren.of.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.vending.billing.InAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.GuestBindingActivity;
import com.fenranix.auth.activity.IcanIabActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.MemberCenterActivity;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.mellaren.of.GameTestBase;

import org.dalvaria.stac.empire.pay.PayItemData;
import org.dalvaria.util.GameContext;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /** Of two prices listed for one product, the first is kept. */
    @Test
    public void firstPriceIsKept() {
        String product = "gem" + System.nanoTime() % 100000;
        server.addProduct(GAME, product, "1.00");
        server.addProduct(GAME, product, "2.00");
        launch();
        await(() -> engine("nativeCallPayInfo") != null);
        assertTrue(engine("nativeCallPayInfo").contains(product + ":1.00;" + product + ":2.00;"));
        assertEquals("1.00", GlobalPublishImpl.m_productPrice.get(product));
    }

    /** doPay with Play billing left unpaid ends in nativeAndroidPaymentFail. */
    @Test
    public void unpaidPurchaseTellsTheEngine() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        InAppBillingService billing = Robolectric.setupService(InAppBillingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing.onBind(null));
        returningPlayer();
        launch();
        login();
        PayItemData item = new PayItemData();
        item.setProductId("gold_1");
        item.setExchangeId("9001");
        GameContext.getGamePublisher().doPay(item);
        next(IcanIabActivity.class);
        await(() -> engine("nativeAndroidPaymentFail") != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Error purchasing"));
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
