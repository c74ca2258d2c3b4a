/*
 * Drives the auth SDK's login, registration, mobile-binding and guest-binding screens and its
 * entry points under Robolectric. It checks four things: each input check shows its error dialog
 * without the result callback firing; server refusals reach the callback with the server's error
 * code; auto-login finishes for each saved login type; and entry points refuse a login type they
 * do not serve. The tests share the base class's sdk, game, result, server and prefs(). result is
 * reset before each new step so that awaitResult waits for that step's outcome and not an earlier
 * one.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.fenranix.auth.activity.GuestBindingActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.MobileBindingActivity;
import com.fenranix.auth.activity.WecanLoginCenterActivity;
import com.fenranix.auth.api.RetrofitComponent;
import com.fenranix.auth.fragment.AccountLoginFragment;
import com.fenranix.auth.fragment.AccountRegisterFragment;
import com.fenranix.auth.fragment.MobileLoginFragment;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import standin.PlatformServer;

/** The checks the jobs rest on: input checks, server failures, auto-login per type, refusals. */
public class RulesTest extends AuthTestBase {

    /**
     * Reaches the login centre the way a player does: startLogin, then the login-centre option on
     * LoginMainActivity, then the pager page. The tests pass 0 with AccountLoginFragment, 1 with
     * MobileLoginFragment and 2 with AccountRegisterFragment.
     */
    private WecanLoginCenterActivity loginCenter(int pageIndex) {
        sdk.startLogin(game, result);
        click(next(LoginMainActivity.class), R.id.iCanLogin);
        WecanLoginCenterActivity center = next(WecanLoginCenterActivity.class);
        ((ViewPager) center.findViewById(R.id.viewpager_main)).setCurrentItem(pageIndex);
        return center;
    }

    /** Clicks the button and returns the error dialog's message; no request may have gone out. */
    private String submit(View root, int button) {
        click(root, button);
        // A failed check only shows a dialog, so the result holder is still unfinished;
        // dialogMessage then reads the dialog this click opened.
        assertFalse(result.done());
        return dialogMessage();
    }

    @Test
    public void accountLoginChecksItsFields() {
        View page = page(loginCenter(0), AccountLoginFragment.class).getView();
        // Each step fixes the field that just failed, so the checks must run in this order:
        // account given, account 5 to 20 characters, password given, password 6 to 20 characters.
        type(page, R.id.et_account, "");
        assertEquals("請輸入帳號", submit(page, R.id.btn_login));
        // Four characters, one under the account minimum of five.
        type(page, R.id.et_account, "abcd");
        assertEquals("帳號必須為 5 ~ 20 個字", submit(page, R.id.btn_login));
        // Five characters is the shortest accepted account, so the next message is about the
        // still-empty password.
        type(page, R.id.et_account, "abcde");
        assertEquals("請輸入密碼", submit(page, R.id.btn_login));
        // Five characters, one short of the password minimum of six.
        type(page, R.id.et_pwd, "12345");
        assertEquals("密碼必須為 6 ~ 20 個字", submit(page, R.id.btn_login));
    }

    @Test
    public void registerChecksItsFields() {
        View page = page(loginCenter(2), AccountRegisterFragment.class).getView();
        // With every field empty, the account message comes first.
        assertEquals("請輸入帳號", submit(page, R.id.btnregister));
        type(page, R.id.et_account, "abcde");
        type(page, R.id.et_pwd, "secret1");
        type(page, R.id.et_pwd2, "secret2");
        assertEquals("兩次密碼輸入不一樣", submit(page, R.id.btnregister));
        type(page, R.id.et_pwd2, "secret1");
        // The click toggles the terms box; since the terms message follows, the box is off after
        // this click.
        click(page, R.id.checkBox);
        assertEquals("必須同意服務條款", submit(page, R.id.btnregister));
    }

    @Test
    public void mobileLoginChecksItsFields() {
        View page = page(loginCenter(1), MobileLoginFragment.class).getView();
        // Region is checked before the phone number, even with every field empty.
        assertEquals("請選擇地區", submit(page, R.id.btn_login));
        ((TextView) page.findViewById(R.id.tv_country)).setText("香港/852");
        assertEquals("請輸入手機號碼", submit(page, R.id.btn_login));
        type(page, R.id.telenumber, "61234567");
        // The number passes its check, so the password length is reported next.
        type(page, R.id.pwd, "12345");
        assertEquals("密碼必須為 6 ~ 20 個字", submit(page, R.id.btn_login));
    }

    @Test
    public void bindingScreensCheckTheirFields() {
        // showGuestBinding refuses any type but Guest (see the last test), so the type is saved
        // first.
        prefs().setLoginType("Guest");
        sdk.showGuestBinding(game, result);
        GuestBindingActivity guest = next(GuestBindingActivity.class);
        View root = guest.getWindow().getDecorView();
        type(root, R.id.et_account, "abcde");
        type(root, R.id.et_pwd, "secret1");
        type(root, R.id.et_pwd2, "secret1");
        // No click was needed to get the terms message here, so on this screen the box starts
        // unchecked.
        assertEquals("必須同意服務條款", submit(root, R.id.btnregister));

        // Built directly because showMobileBinding refuses the Guest type that is still saved.
        MobileBindingActivity mobile = Robolectric.buildActivity(MobileBindingActivity.class).setup().get();
        root = mobile.getWindow().getDecorView();
        // Sending a verification code runs the same region check as confirming.
        assertEquals("請選擇地區", submit(root, R.id.btn_send_verification_code));
        ((TextView) root.findViewById(R.id.tv_country)).setText("台灣/886");
        assertEquals("請輸入電話", submit(root, R.id.btn_ok));
        type(root, R.id.telenumber, "912345678");
        assertEquals("請輸入手機驗證碼", submit(root, R.id.btn_ok));
    }

    @Test
    public void serverFailuresReachOnFail() throws Exception {
        PlatformServer.Account account = server.addAccount(unique("fail"), "secret1", null);
        View page = page(loginCenter(0), AccountLoginFragment.class).getView();
        type(page, R.id.et_account, account.memberAccount);
        // Seven characters passes the local checks, so the wrong password reaches the server.
        type(page, R.id.et_pwd, "wrong99");
        click(page, R.id.btn_login);
        awaitResult();
        assertEquals(PlatformServer.BAD_LOGIN, result.error.getErrorCode());
        // The dialog shows the same text the callback received.
        assertEquals(result.error.getErrorString(), dialogMessage());

        result.reset();
        page = page(loginCenter(2), AccountRegisterFragment.class).getView();
        // Registering the name the server already holds is refused with ACCOUNT_EXISTS.
        type(page, R.id.et_account, account.memberAccount);
        type(page, R.id.et_pwd, "secret1");
        type(page, R.id.et_pwd2, "secret1");
        click(page, R.id.btnregister);
        awaitResult();
        assertEquals(PlatformServer.ACCOUNT_EXISTS, result.error.getErrorCode());

        result.reset();
        prefs().setPlatformAccount(account.memberAccount);
        MobileBindingActivity mobile = Robolectric.buildActivity(MobileBindingActivity.class).setup().get();
        View root = mobile.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.tv_country)).setText("台灣/886");
        type(root, R.id.telenumber, "911111111");
        type(root, R.id.edt_verification_code, "000000x");
        click(root, R.id.btn_ok);
        awaitResult();
        // The local checks pass, so the server judges the code and refuses it with BAD_CODE.
        assertEquals(PlatformServer.BAD_CODE, result.error.getErrorCode());

        result.reset();
        // With a key that does not match the server's, verification of the product-list request
        // fails.
        SuperSDKManager.gameKey = "not-the-key";
        sdk.getProductList(result);
        awaitResult();
        assertEquals(PlatformServer.BAD_VERIFY, result.error.getErrorCode());

        result.reset();
        // The wecan type gets the purchase past the login-type gate. The wrong key set above is
        // still in place, so the server fails verification again.
        prefs().setLoginType("wecan");
        IabModel model = new IabModel();
        model.setProductId("gem");
        model.setStandAlone("0");
        sdk.startPurchase(game, model, result);
        awaitResult();
        assertEquals(PlatformServer.BAD_VERIFY, result.error.getErrorCode());

        // The shared Retrofit instance's call factory is read as OkHttpClient. Each of its three
        // timeouts must be at most 60 000 ms.
        OkHttpClient client = (OkHttpClient) RetrofitComponent.getInstance().callFactory();
        assertTrue(client.connectTimeoutMillis() <= 60_000 && client.readTimeoutMillis() <= 60_000
                && client.writeTimeoutMillis() <= 60_000);
    }

    /**
     * Saves the type with the auto-login flag on, so startLogin logs in by itself. The result is
     * cleared first so the next awaitResult sees only this attempt.
     */
    private void autoLogin(String type) {
        prefs().setLoginType(type);
        prefs().setIsAutoLogin(true);
        result.reset();
        sdk.startLogin(game, result);
    }

    @Test
    public void autoLoginPerLoginType() throws Exception {
        SharedPreferencesUtils p = prefs();
        p.setUuid(WecanUtil.googleAAID);
        autoLogin("Guest");
        // A Guest auto-login first shows a dialog; its right button goes on as a guest.
        await(() -> ShadowDialog.getLatestDialog() != null);
        latestDialog().findViewById(R.id.btn_right).performClick();
        awaitResult();
        assertEquals("Guest", result.info.getCallbackType());

        autoLogin("Facebook");
        awaitResult();
        // No current Facebook token is set yet, so this attempt fails with code -1.
        assertEquals(-1, result.error.getErrorCode());

        // A token whose id matches the saved Facebook id lets the next attempt succeed.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-tok", new JSONObject().put("id", "fb-5")));
        p.setFacebookId("fb-5");
        autoLogin("Facebook");
        awaitResult();
        assertEquals("Facebook", result.info.getCallbackType());

        // The shadow AccountManager gets an account named like the saved game account, with a
        // token for the audience:server:client_id scope built from client_id.
        Account google = new Account("p@gmail.example", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(google);
        AccountManager.get(app).setAuthToken(google, "audience:server:client_id:"
                + app.getString(R.string.client_id), "g-tok");
        p.setGoogleId("g-5");
        p.setGameAccount("p@gmail.example");
        autoLogin("Google");
        awaitResult();
        assertEquals("Google", result.info.getCallbackType());

        p.setMid("player-5");
        autoLogin("google_play_game");
        awaitResult();
        assertEquals("google_play_game", result.info.getCallbackType());

        // The saved password differs from the account's secret1, so the server refuses the wecan
        // auto-login. The failure also clears the saved login type to "".
        p.setPassword("not-saved-one");
        p.setPlatformAccount(server.addAccount(unique("auto"), "secret1", null).memberAccount);
        autoLogin("wecan");
        awaitResult();
        assertEquals(PlatformServer.BAD_LOGIN, result.error.getErrorCode());
        assertEquals("", prefs().getLoginType());
    }

    @Test
    public void entryPointsRefuseTheWrongLoginType() {
        // Nothing has been saved as the login type in this test, so the purchase is refused as not
        // logged in.
        sdk.startPurchase(game, new IabModel(), result);
        assertEquals("請先登入", result.error.getErrorString());
        prefs().setLoginType("Guest");
        sdk.startPurchase(game, new IabModel(), result);
        assertEquals("遊客不可內購", result.error.getErrorString());
        sdk.showMobileBinding(game, result);
        assertEquals("只有Wecan帳號需要手機認證", result.error.getErrorString());
        prefs().setLoginType("wecan");
        sdk.showGuestBinding(game, result);
        assertEquals("只有遊客需要綁定", result.error.getErrorString());
        // None of the refused calls started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
