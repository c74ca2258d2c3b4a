package com.mellaren.of.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.vending.billing.InAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.fenranix.auth.AuthTestBase;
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

import org.dalvaria.stac.empire.pay.PayItemData;
import org.dalvaria.util.GameContext;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

/** The publish channel "ican_gp" against the SDK, the stand-in platform server and Play billing. */
public class GlobalPublishImplTest extends GameTestBase {
    /** PKCS#8, Base64: the private half of PayGoogle.Encoded_Public_key, made for the tests. */
    private static final String GAME_SIGNING_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDW2QqymqaYf64oSQEXw1upI12a4YUle45Jo3DFXStfCAVhGfjE3Jj8uacyFXHttKeQOpm5cuTi5VFCrxyvDbHDb3tl1t6h8AH/YHMhVW68sg0xPqFKA4CbKiWHvtegF/UFb2Syffo29VJuEfOy4txtW7OUrxxaMtQrpO03C99oU2g3dgkFjEGCgUfwT23SamXPag5o5nT9mQEtWykCC/577f2FjUcQv9zioZ3G5/zp38R327/bJcPYm1UliyUMeBoPyxXwWCB+HoBdGndf01BJBv4lhKTJvulU4Ham8G62BRC6H1DSVHg6NM1QGO434HIdxfVVpnCdxuaHM5T3sX5XAgMBAAECggEAN4wF6Adz6xmXvXKihbJMkH5ERTbpZbd8Ii3Pijd8byVzvpcoaj1ekHivcZN50StT50Y/WGMMKl1/lO4RTHEN9KluDfZvuQ6EdbJKEeQ0rTSblI/Mw4YEShmrel0tAocvIiiasEtB1dO3bB3YE/fzZZK/60Ea43cgw+fwLLs1F5N/R2CTn8fLsjSZwtDM7qPeiYBWJc7zU6WBBaRgbo1+lj4ap9O1UybfzLzFifNOHaWLQEKpJW4e7wLc4NNKXOLMGJGnpzL71VHAAonQY3ib/khF+HduCcN9l9MYTD60MreT3yKJepB74wJME6YAz5PlphdPXN1opC/oKNxdBTTCAQKBgQD96R5pmSC4pGkEl5nlSYn7dwdstIpQnZjJ4GrZ9ogc2AEWHxbmq7NcjKOf3W54Zpuu0/d8KihWxg1lABtKSXHVTWYIE4l+FT0LY4bKWN3DfXTVO3rpxLfoTvzS1e8LEOAgO1ryyjcX2mWYTDNYQ69bHl5nyBBAKz0pqtHi5OaWZwKBgQDYnaJlKM2BtMDQpqF5EmnD0+4elwhc5v+peVY6778meqNm8rHjEjC3o6RF2SUHhSUB+MXntXkhNdIrjtT5N9OcGLqgOL+Z0sxYYpWQyPA9ZrOyc6A8FuSQ7XadTKtS8ZjftsDaVByNxKQxDr5bXnww9FSdcdXsvJ9OvOMtk9qCkQKBgCtBtNGuqblrIQ0MOsaqMZyqmZQ2ab30K1xxJCL/8g5f6kd3gnJH3CWvPAz3L2PJr0ooiGgZ0od99Dg5vWx5eLArIG/NzEWznpO7H/KHEzjDvcy59mWvAtnL4xyUH8ZV2KkFE6h7NMmWhmpcyP6HgW9XjCPIHKSh+SiJFnq+Hl6PAoGAHxNuSsjxwpvl1YkyPSZRGhD7ZlQQlRNmti98GXRvnduWOZyzvHnNl2rYlFS0pUGKr5+69KTqPcN05V7WWvKRXyGFFJtPkYfWXQ+3mU/ad1SWjxFbeYNnQwtuKt7m7T1Pyzhyrl/GwOfnDkqpMH57nqJOyU+dexsMV8Vtagp+HKECgYARjeQy5YZFGlDXVKoduPuIKO6fIV8L7C27e2zMWqR/eNwKaxTSfbofwKiEkh54hMHVgNYFC7jnDuo/KWc/1TE6Q6mX6BHKiK5rOgUG2lhmL0/wZXW3O+XblKTmAdVsfSKBfLrQWwLbR8Xz9m+xqjUQmK9ZFXvZtkv5OISzofM1Lg==";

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
        AuthTestBase.bindPlayStore(app, Robolectric.setupService(InAppBillingService.class).onBind(null));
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

        // Test code only: the paid billing service of the SDK's tests, signing with the private half of the game's key.
        AuthTestBase.bindPlayStore(app, new PaidPlayStore(app, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(GAME_SIGNING_KEY, Base64.DEFAULT)))));
        await(() -> GlobalPublishImpl.m_productPrice.containsKey(product));
        GameContext.getGamePublisher().doPay(item);
        AuthTestBase.buy(app, next(IcanIabActivity.class));
        // The SDK hands ican_pay to AppsFlyer as af_purchase.
        await(() -> "af_purchase".equals(lastEvent()));
        assertEquals("2.50", AppsFlyerLib.TRACKED.get(AppsFlyerLib.TRACKED.size() - 1).getValue().get("ican_pay"));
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
