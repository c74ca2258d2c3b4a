/*
 * End-to-end tests of the login flows. Each test starts from the state startSdk leaves, calls
 * startLogin or startGooglePlayService, walks the started activities and pager pages by hand, and
 * answers the Facebook and Google sign-in requests through receiveResult. Each then checks the
 * callback type, that the session's uid belongs to an account the PlatformServer holds, and what
 * SharedPreferencesUtils saved. Tests that log in twice call result.reset between the rounds, so
 * that awaitResult waits for the second callback.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.fenranix.auth.activity.GooglePlayServiceActivity;
import com.fenranix.auth.activity.GuestLoginPromptActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.activity.WecanLoginCenterActivity;
import com.fenranix.auth.fragment.AccountLoginFragment;
import com.fenranix.auth.fragment.AccountRegisterFragment;
import com.fenranix.auth.fragment.MobileLoginFragment;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;

import standin.PlatformServer;

/** Initialise, the login screens, auto-login and Play Games login, end to end. */
public class LoginJobsTest extends AuthTestBase {

    @Test
    public void initialiseKeepsGameArgumentsAndAdvertisingId() {
        // startSdk initialised the SDK with GAME, and the advertising id it waited for is also
        // saved as the uuid.
        assertEquals(GAME, SuperSDKManager.gameID);
        assertEquals(WecanUtil.googleAAID, prefs().getUuid());
        // With the key cleared, startLogin must fail with an error callback; result.error is read
        // without awaiting, so this failure has to arrive synchronously.
        SuperSDKManager.gameKey = null;
        sdk.startLogin(game, result);
        assertEquals("GAME KEY 參數錯誤", result.error.getErrorString());
    }

    @Test
    public void guestLoginFirstTimeThenReturning() throws Exception {
        sdk.logout(); // no uuid saved yet: the first-time prompt
        sdk.startLogin(game, result);
        LoginMainActivity main = next(LoginMainActivity.class);
        click(main, R.id.guestlogin);
        GuestLoginPromptActivity prompt = next(GuestLoginPromptActivity.class);
        click(prompt, R.id.btn_ok);
        // The OK on the prompt starts the guest login; the uid is kept to compare with the
        // returning login below.
        awaitResult();
        assertEquals("Guest", result.info.getCallbackType());
        String uid = uid(result.info.getSession());
        assertEquals("Guest", prefs().getLoginType());
        assertEquals(WecanUtil.googleAAID, prefs().getUuid());
        // The saved platform account is the member account the server holds for that uid.
        assertEquals(server.accountByUid(uid).memberAccount, prefs().getPlatAccount());
        assertTrue(prompt.isFinishing());

        prefs().setIsAutoLogin(false); // the returning guest gets the bind-or-continue dialog
        result.reset();
        sdk.startLogin(game, result);
        click(next(LoginMainActivity.class), R.id.guestlogin);
        // btn_right continues as the same guest: the second session must carry the first uid, so
        // no new guest account is made.
        latestDialog().findViewById(R.id.btn_right).performClick();
        awaitResult();
        assertEquals(uid, uid(result.info.getSession()));
    }

    @Test
    public void registerThenLogInAfterLogout() throws Exception {
        String name = unique("player");
        sdk.logout(); // the register page is reached from the first-time guest prompt
        sdk.startLogin(game, result);
        click(next(LoginMainActivity.class), R.id.guestlogin);
        click(next(GuestLoginPromptActivity.class), R.id.accountregist);
        WecanLoginCenterActivity center = next(WecanLoginCenterActivity.class);
        View page = page(center, AccountRegisterFragment.class).getView();
        // Index 2 of the center's pager is the register page, which the prompt's register button
        // opens directly.
        assertEquals(2, ((ViewPager) center.findViewById(R.id.viewpager_main)).getCurrentItem());
        type(page, R.id.et_account, name);
        type(page, R.id.et_pwd, "secret1");
        type(page, R.id.et_pwd2, "secret1");
        click(page, R.id.btnregister);
        awaitResult();
        assertEquals("Register", result.info.getCallbackType());
        String uid = uid(result.info.getSession());
        // The server account stored under the typed name has the same uid as the session.
        assertEquals(uid, server.account(name).uid);
        assertEquals("wecan", prefs().getLoginType());
        assertTrue(prefs().isAutoLogin());

        // After logout, the login page must prefill the account name saved by the registration, so
        // only the password is typed.
        sdk.logout();
        result.reset();
        sdk.startLogin(game, result);
        click(next(LoginMainActivity.class), R.id.iCanLogin);
        WecanLoginCenterActivity login = next(WecanLoginCenterActivity.class);
        page = page(login, AccountLoginFragment.class).getView();
        assertEquals(name, ((TextView) page.findViewById(R.id.et_account)).getText().toString());
        type(page, R.id.et_pwd, "secret1");
        click(page, R.id.btn_login);
        awaitResult();
        assertEquals("Wecan", result.info.getCallbackType());
        assertEquals(uid, uid(result.info.getSession()));
        assertEquals(name, prefs().getPlatAccount());
        assertTrue(login.isFinishing());
    }

    @Test
    public void mobileLoginThenAutoLoginWithTheSavedNumber() throws Exception {
        // The phone number is stored as region code and number separated by '/'; the login below
        // must pick region 886 and type 912345678 to match it.
        PlatformServer.Account account = server.addAccount(unique("mobile"), "secret1", "886/912345678");
        sdk.startLogin(game, result);
        click(next(LoginMainActivity.class), R.id.iCanLogin);
        WecanLoginCenterActivity center = next(WecanLoginCenterActivity.class);
        ((ViewPager) center.findViewById(R.id.viewpager_main)).setCurrentItem(1);
        MobileLoginFragment fragment = page(center, MobileLoginFragment.class);
        View page = fragment.getView();
        click(page, R.id.tv_country);
        // The region popup is a private field, read by reflection; clicking row 0 picks the first
        // region, whose label is checked next.
        PopupWindow regions = (PopupWindow) field(fragment, "mSpinerPopWindow");
        assertTrue(regions.isShowing());
        ((ListView) regions.getContentView().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        assertEquals("台灣/886", ((TextView) page.findViewById(R.id.tv_country)).getText().toString());
        type(page, R.id.telenumber, "912345678");
        type(page, R.id.pwd, "secret1");
        click(page, R.id.btn_login);
        awaitResult();
        assertEquals("Mobile", result.info.getCallbackType());
        assertEquals(account.uid, uid(result.info.getSession()));
        SharedPreferencesUtils p = prefs();
        assertEquals("mobile", p.getLoginType());
        // Number and region code are saved separately; the second startLogin below awaits with no
        // clicks, so it must log in with these alone.
        assertEquals("912345678", p.getLastLoginMobile());
        assertEquals("886", p.getCountryCode());

        result.reset();
        sdk.startLogin(game, result);
        awaitResult();
        assertEquals("Mobile", result.info.getCallbackType());
        assertEquals(account.uid, uid(result.info.getSession()));
    }

    @Test
    public void facebookLogin() throws Exception {
        sdk.startLogin(game, result);
        LoginMainActivity main = next(LoginMainActivity.class);
        click(main, R.id.FBlogin);
        // The login request is answered at once with the extras a login result carries;
        // awaitResult then waits for the server round trip.
        Intent request = nextIntent(LoginManager.ACTION_LOGIN);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "fb-token").putExtra("user_id", "fb-77").putExtra("email", "p@fb.example"));
        awaitResult();
        assertEquals("Facebook", result.info.getCallbackType());
        assertEquals(server.accountByUid(uid(result.info.getSession())).memberAccount, prefs().getPlatAccount());
        // The email from the login result is saved as the game account.
        assertEquals("fb-77", prefs().getFacebookId());
        assertEquals("p@fb.example", prefs().getGameAccount());
        assertEquals("Facebook", prefs().getLoginType());
    }

    @Test
    public void googleLogin() throws Exception {
        sdk.startLogin(game, result);
        LoginMainActivity main = next(LoginMainActivity.class);
        click(main, R.id.googlelogin);
        // The same pattern as facebookLogin: the sign-in request is answered with an id, an email
        // and a token.
        Intent request = nextIntent(GoogleSignIn.ACTION_SIGN_IN);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("id", "g-42").putExtra("email", "p@gmail.example").putExtra("idToken", "g-token"));
        awaitResult();
        assertEquals("Google", result.info.getCallbackType());
        assertEquals(server.accountByUid(uid(result.info.getSession())).memberAccount, prefs().getPlatAccount());
        assertEquals("g-42", prefs().getGoogleId());
        assertEquals("Google", prefs().getLoginType());
    }

    @Test
    public void articleLinkOpensThePageWithItsTitle() {
        sdk.startLogin(game, result);
        click(next(LoginMainActivity.class), R.id.article);
        MemberArticleActivity article = next(MemberArticleActivity.class);
        assertEquals(app.getString(R.string.member_article), ((TextView) article.findViewById(R.id.tv_title)).getText().toString());
        // Both the title, taken from the member_article string, and the URL loaded into the
        // WebView are checked.
        assertEquals("http://www.member-portal.example/m_services",
                shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void autoLoginOnLaterStartShowsNoScreen() throws Exception {
        // returningPlayer saves credentials and the auto-login flag, so the login must finish with
        // no activity started, which the null next started activity confirms.
        PlatformServer.Account account = returningPlayer(server, app);
        sdk.startLogin(game, result);
        awaitResult();
        assertEquals("Wecan", result.info.getCallbackType());
        assertEquals(account.uid, uid(result.info.getSession()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void googlePlayGamesLogin() throws Exception {
        sdk.startGooglePlayService(game, result);
        GooglePlayServiceActivity games = next(GooglePlayServiceActivity.class);
        Intent request = nextIntent(GoogleSignIn.ACTION_SIGN_IN);
        // The Play Games flow marks its sign-in request with a games extra set to true.
        assertTrue(request.getBooleanExtra("games", false));
        // A cancelled result must give an error carrying the SIGN_IN_CANCELLED code; it is read
        // without awaiting, so it has to arrive synchronously.
        shadowOf(games).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(GoogleSignIn.SIGN_IN_CANCELLED, result.error.getErrorCode());

        result.reset();
        sdk.startGooglePlayService(game, result);
        games = next(GooglePlayServiceActivity.class);
        request = nextIntent(GoogleSignIn.ACTION_SIGN_IN);
        // Second run: the returned id is saved as mid, and the account the server links to it must
        // not be a guest.
        shadowOf(games).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("id", "player-9"));
        awaitResult();
        assertEquals("google_play_game", result.info.getCallbackType());
        assertEquals("player-9", prefs().getMid());
        assertEquals("google_play_game", prefs().getLoginType());
        assertEquals(server.accountByUid(uid(result.info.getSession())).memberAccount, prefs().getPlatAccount());
        assertTrue(games.isFinishing());
        assertFalse(server.accountByUid(uid(result.info.getSession())).guest);
    }
}
