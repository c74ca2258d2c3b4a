/*
 * End-to-end tests of the account jobs, built on AuthTestBase's sdk, game, result, server and app.
 * Each test starts an SDK call and drives the activity it opens through click, type and next. It
 * waits with await or awaitResult, then checks the callback, the server's records and the stored
 * preferences. result is reset between phases, so each wait sees only the phase it follows.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.fenranix.auth.activity.CustomerServiceWebViewActivity;
import com.fenranix.auth.activity.GuestBindingActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.MemberCenterActivity;
import com.fenranix.auth.activity.MobileBindingActivity;
import com.fenranix.auth.activity.WecanAccountBindInfoActivity;
import com.fenranix.auth.api.response.ProductItem;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import standin.PlatformServer;

/** Binding, member centre, logout, products, sid and events, end to end. */
public class AccountJobsTest extends AuthTestBase {

    /** Logs in with a registered account as the account page does, and returns it. */
    private PlatformServer.Account wecanLogin() throws Exception {
        // The account is set up as a returning player first, so startLogin can finish without any
        // screen being clicked.
        PlatformServer.Account account = returningPlayer(server, app);
        sdk.startLogin(game, result);
        awaitResult();
        // The login result is cleared here, so the caller starts from an empty result.
        result.reset();
        return account;
    }

    @Test
    public void guestBindingKeepsTheGuestUid() throws Exception {
        sdk.startLogin(game, result);
        // A guest login goes through the guest button, then the right-hand button of the
        // confirmation dialog.
        click(next(LoginMainActivity.class), R.id.guestlogin);
        latestDialog().findViewById(R.id.btn_right).performClick();
        awaitResult();
        // The guest's uid is taken from the session before the reset, so it can later be compared
        // with the bound account.
        String uid = uid(result.info.getSession());
        result.reset();
        // unique gives a name that differs from the accounts made by other tests on the same
        // server.
        String name = unique("bound");
        sdk.showGuestBinding(game, result);
        GuestBindingActivity binding = next(GuestBindingActivity.class);
        type(binding.getWindow().getDecorView(), R.id.et_account, name);
        type(binding.getWindow().getDecorView(), R.id.et_pwd, "secret1");
        type(binding.getWindow().getDecorView(), R.id.et_pwd2, "secret1");
        // The checkbox is ticked before register is clicked.
        click(binding, R.id.checkBox);
        click(binding, R.id.btnregister);
        awaitResult();
        assertEquals("GuestBinding", result.info.getCallbackType());
        // Binding keeps the guest's uid while the account stops being a guest, and the binding
        // screen closes.
        assertEquals(uid, server.account(name).uid);
        assertFalse(server.account(name).guest);
        assertTrue(binding.isFinishing());
    }

    @Test
    public void mobileBindingSendsAndConfirmsTheCode() throws Exception {
        PlatformServer.Account account = wecanLogin();
        sdk.showMobileBinding(game, result);
        // The binding activity is started asynchronously, so the test waits until an activity has
        // been recorded before calling next.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        MobileBindingActivity binding = next(MobileBindingActivity.class);
        click(binding, R.id.tv_country);
        PopupWindow regions = (PopupWindow) field(binding, "mSpinerPopWindow");
        ((ListView) regions.getContentView().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        type(binding.getWindow().getDecorView(), R.id.telenumber, "61234567");
        click(binding, R.id.btn_send_verification_code);
        // The code is sent in the background; the test waits until the server has recorded it,
        // then types that same code.
        await(() -> server.sentCode("852", "61234567") != null);
        type(binding.getWindow().getDecorView(), R.id.edt_verification_code, server.sentCode("852", "61234567"));
        click(binding, R.id.btn_ok);
        awaitResult();
        assertEquals("WecanMobileBinding", result.info.getCallbackType());
        // A bound phone is stored as region and number joined by a slash.
        assertEquals("852/61234567", account.phone);

        sdk.showMobileBinding(game, result); // now bound: the bound number is shown
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        WecanAccountBindInfoActivity info = next(WecanAccountBindInfoActivity.class);
        assertEquals("852/61234567", ((TextView) info.findViewById(R.id.phone_number)).getText().toString());
        assertEquals("852/61234567", prefs().getPhone());
    }

    @Test
    public void memberCentreShowsAccountOpensServiceAndLogsOut() throws Exception {
        PlatformServer.Account account = wecanLogin();
        // With sid 7 saved, the customer service page URL is expected to end in "?sid=7".
        prefs().setSid("7");
        sdk.showMemberCenter(game, result);
        MemberCenterActivity centre = next(MemberCenterActivity.class);
        assertEquals(account.memberAccount, ((TextView) centre.findViewById(R.id.edtAccount)).getText().toString());
        click(centre, R.id.btnServicerQuestion);
        CustomerServiceWebViewActivity service = next(CustomerServiceWebViewActivity.class);
        assertEquals(app.getString(R.string.customer_service), ((TextView) service.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf((WebView) service.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("?sid=7"));
        // Logging out from the centre finishes the result with a null callback type, clears the
        // login type to an empty string and closes the centre.
        click(centre, R.id.btnLogout);
        assertTrue(result.done());
        assertNull(result.info.getCallbackType());
        assertEquals("", prefs().getLoginType());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void logoutEndsAutoLoginAndLogSettingsApply() throws Exception {
        wecanLogin();
        // Auto-login is on after the login and off after logout, so the next startLogin shows the
        // login screen.
        assertTrue(sdk.isAutoLogin());
        sdk.logout();
        assertFalse(sdk.isAutoLogin());
        sdk.startLogin(game, result);
        next(LoginMainActivity.class);

        // The log is cleared so that only the lines below are counted. ERROR level hides the INFO
        // line, and disabling logging hides even the last ERROR line, leaving exactly one entry.
        ShadowLog.clear();
        sdk.setLogLevel(Logger.LogLevel.ERROR);
        SuperSDKManager.mLogger.showLog(Logger.LogLevel.INFO, "hidden");
        SuperSDKManager.mLogger.showLog(Logger.LogLevel.ERROR, "shown");
        sdk.setLogEnable(false);
        SuperSDKManager.mLogger.showLog(Logger.LogLevel.ERROR, "off");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SuperSDK");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertTrue(logs.get(0).msg.endsWith("shown"));
    }

    @Test
    public void productListComesFromTheServer() {
        // The product id includes GAME and is added last, so it is expected to be the last item in
        // the list.
        server.addProduct(GAME, "gem_" + GAME, "30");
        sdk.getProductList(result);
        awaitResult();
        ProductItem item = result.info.getData().get(result.info.getData().size() - 1);
        assertEquals("gem_" + GAME, item.getProductId());
        assertEquals("30", item.getRealMoney());
    }

    @Test
    public void sidIsSentAndSaved() {
        // The server should record sid 12 for account 100042, and prefs should keep both the sid
        // and the account.
        sdk.sendSidToServer("100042", "12", result);
        awaitResult();
        assertTrue(result.info != null);
        assertEquals("12", server.sid("100042"));
        assertEquals("12", prefs().getSid());
        assertEquals("100042", prefs().getDecryptAccount());
    }

    @Test
    public void eventsGoToEveryTracker() {
        // The platform account set here becomes AppsFlyer's customer user id.
        prefs().setPlatformAccount("acct1");
        Bundle pay = new Bundle();
        pay.putString("ican_pay", "150");
        // One ican_pay event goes to all three trackers: AppsFlyer records it as af_purchase with
        // currency TWD, Firebase keeps the name, and Facebook gets the value in its bundle. Each
        // check reads only that tracker's last entry.
        sdk.logEvent(game, "ican_pay", pay);
        Map.Entry<String, Map<String, Object>> tracked = AppsFlyerLib.TRACKED.get(AppsFlyerLib.TRACKED.size() - 1);
        assertEquals("af_purchase", tracked.getKey());
        assertEquals("150", tracked.getValue().get("ican_pay"));
        assertEquals("TWD", tracked.getValue().get("af_currency"));
        assertEquals("acct1", AppsFlyerLib.getInstance().getCustomerUserId());
        assertEquals("ican_pay", FirebaseAnalytics.LOGGED.get(FirebaseAnalytics.LOGGED.size() - 1).getKey());
        assertEquals("150", AppEventsLogger.LOGGED.get(AppEventsLogger.LOGGED.size() - 1).getValue().getString("ican_pay"));
    }
}
