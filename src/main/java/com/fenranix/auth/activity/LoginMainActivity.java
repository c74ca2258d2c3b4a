/*
 * Runs the SDK's login screen, offering Facebook, Google, platform-account and guest sign-in, plus
 * a link to the member article page. Facebook and Google first sign in through their own SDKs. The
 * resulting ids and tokens are packed with the game id and device id into a signed map and sent
 * through ApiComponent.loginApi. On success, each of the three API paths reports the session to
 * the shared SuperSDKCallback, stores the account and login type in SharedPreferences with auto
 * login on, and finishes the activity. Sign-in results for both Google and Facebook come back
 * through onActivityResult, which routes them by request code.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.utils.BaseDialog;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginMainActivity extends BaseActivity {

    /**
     * Extra keys and URL handed to MemberArticleActivity when the article text is tapped.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String INTENT_URL = "INTENT_URL";
    private static final String COPYRIGHT_URL = "http://www.member-portal.example/m_services";
    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result; any other
     * code is forwarded to the Facebook callback manager.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 1000;

    /**
     * The logger and callback are taken from static fields of SuperSDKManager in initData, so they
     * are shared with the rest of the SDK rather than created here.
     */
    private Logger mLogger;
    private SuperSDKCallback mSuperSDKCallback;
    /**
     * Receives Facebook login results only when onActivityResult forwards them to it.
     */
    private CallbackManager callbackManager;
    private LoginManager mLoginManager;

    private ApiComponent mApiComponent;
    /**
     * Built once in initData and reused by every tap on the Google button.
     */
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protraitfragment_loginchannel);

        // initData runs before initView so every field the click handlers use is set before any
        // button can be pressed.
        initData();

        initView();
    }

    private void initData() {
        mLogger = SuperSDKManager.mLogger;
        mLogger.showLog(Logger.LogLevel.VERBOSE, "initData method");
        mSuperSDKCallback = SuperSDKManager.mSuperSDKCallback;

        /*Facebook SDK Set*/
        mLoginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        mApiComponent = new ApiComponent();

        mLogger.showLog(Logger.LogLevel.VERBOSE, "init Facebook SDK");

        /*Google SDK Set*/
        String webClientId = WecanUtil.getStringFromXml(this, "client_id");

        // The value found under the name client_id goes to requestIdToken, so the signed-in
        // account carries an ID token that is later sent to the platform as the Google token;
        // requestEmail makes getEmail available for the stored game account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(webClientId)
                        .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mLogger.showLog(Logger.LogLevel.VERBOSE, "init Google SDK");
    }

    private void initView() {
        /*登入頁面中的文章*/
        TextView txtViewArticle=  findViewById(R.id.article);
        txtViewArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click COPYRIGHT URL");
                // Opens the member article page with a localized title and the fixed service URL;
                // this activity is not finished, so it stays underneath.
                Intent intent = new Intent(LoginMainActivity.this, MemberArticleActivity.class);
                String title = getResources().getString(R.string.member_article);
                intent.putExtra(EXTRA_TITLE, title);
                intent.putExtra(INTENT_URL, COPYRIGHT_URL);
                startActivity(intent);
            }
        });

        /*透過Facebook SDK登入*/
        Button btnFbLogin = (Button)findViewById(R.id.FBlogin);
        btnFbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click Facebook login");
                facebookLogin();
            }
        });

        /*透過Google SDK登入*/
        Button btnGoogleLogin = findViewById(R.id.googlelogin);
        btnGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click Google login");
                // The result of this intent comes back to onActivityResult under
                // REQUEST_GOOGLE_SIGN_IN.
                Intent intent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(intent, REQUEST_GOOGLE_SIGN_IN);
            }
        });

        /*透過平台帳號登入*/
        Button iCanLogin = (Button)findViewById(R.id.iCanLogin);
        iCanLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click Platform login");
                // Platform-account login is handed over entirely to WecanLoginCenterActivity, and
                // finishing here removes this screen from the back stack.
                startActivity(new Intent(LoginMainActivity.this, WecanLoginCenterActivity.class));
                finish();
            }
        });

        /*透過遊客身份登入*/
        Button btnGuestLogin = (Button)findViewById(R.id.guestlogin);
        btnGuestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click Guest login");
                guestLogin();
            }
        });
    }

    /**
     * Starts Facebook login asking for email and public_profile, then registers the callback that
     * turns a successful login into a Graph "me" request and from there into a platform login. The
     * callback only fires after onActivityResult forwards the result through callbackManager.
     */
    private void facebookLogin() {
        mLogger.showLog(Logger.LogLevel.DEBUG, "Call Facebook SDK login");
        // Logging out first drops any existing Facebook session, so the user always goes through
        // Facebook login again.
        LoginManager.getInstance().logOut();  //強制登出facebook

        mLoginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));

        //callback registration
        mLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Facebook SDK login success");

                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // The token comes from the LoginResult captured by the outer
                                // callback, not from the Graph response, and is sent to the
                                // platform together with the Graph id.
                                String fbToken = loginResult.getAccessToken().getToken();
                                callWecanFBLoginApi(object, fbToken);
                                mLogger.showLog(Logger.LogLevel.DEBUG, "Facebook Login onCompleted");
                            }
                        });

                Bundle parameters = new Bundle();
                // Of these fields, callWecanFBLoginApi reads only id and email.
                parameters.putString("fields", "id,name,email,picture");
                request.setParameters(parameters);
                // Runs asynchronously; onCompleted above fires later with the user's JSON.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error both report code -1 with the same message, so the game cannot
                // tell them apart from the ErrorInfo.
                mSuperSDKCallback.onFail(new ErrorInfo("-1", "Facebook SDK 登入失敗"));
                mLogger.showLog(Logger.LogLevel.INFO,"Facebook login cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                mSuperSDKCallback.onFail(new ErrorInfo("-1", "Facebook SDK 登入失敗"));
                mLogger.showLog(Logger.LogLevel.ERROR,"FacebookException :" + exception.toString());
                // On an authorization error, any remaining access token is logged out so the next
                // attempt starts without a session.
                if (exception instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        mLoginManager.logOut();
                        mLogger.showLog(Logger.LogLevel.DEBUG, "Facebook error logout");
                    }
                }
            }
        });
    }

    /*以FB SDK Login拿到的 FB value call 平台 Api*/
    private void callWecanFBLoginApi(@NonNull JSONObject object, String fbToken) {
        // Sends the Facebook id and token to the platform login API. When the response carries
        // info data, it hands the session to the game and stores the Facebook credentials for auto
        // login.
        mLogger.showLog(Logger.LogLevel.VERBOSE, "callWecanFBLoginApi method");
        String fbId = "";
        String fbEmail = "";

        try {
            // getString throws when a key is absent, so a profile without an email lands in the
            // catch and is reported to the game as a failed login.
            fbId = object.getString("id");
            fbEmail = object.getString("email");
        } catch (Exception ex) {
            mSuperSDKCallback.onFail(new ErrorInfo("-1", "Facebook SDK 登入失敗"));
            mLogger.showLog(Logger.LogLevel.ERROR, "Facebook SDK json parser error");
        }

        mLogger.showLog(Logger.LogLevel.DEBUG, "Facebook id " + fbId
                        + " Facebook Email " + fbEmail);

        // fbId and fbEmail are reassigned inside the try block, so they are not effectively final;
        // these final copies let the anonymous HttpCallBack read them.
        final String fbIdForSave = fbId;
        final String fbEmailForSave = fbEmail;

        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setFbId(fbId);
        mapCommponent.setFbToken(fbToken);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // The verify code is derived from the map after game id, Facebook id, token and device id
        // are set, so it must be computed last; a field set after this line would not be covered
        // by it.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        mApiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Platform API Facebook login success ");
                LoginResponse loginResponse = (LoginResponse)data;
                // A success response without info data is still treated as a failed login, because
                // there is no member account to store.
                if (loginResponse.getInfoData() == null) {
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "Facebook SDK 登入失敗"));
                    mLogger.showLog(Logger.LogLevel.ERROR,"Json info data is null !!");
                } else {
                    String session = loginResponse.getResponseSession();
                    Info info = loginResponse.getInfoData();
                    String account = info.getMemberAccount();

                    /*回傳遊戲端Session與Account*/
                    mSuperSDKCallback.onSuccess(new com.fenranix.auth.model.callback.Info("Facebook", session));

                    /*將資訊存在SharedPreferences*/
                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                    // The Facebook id, token and login type are written together with auto login
                    // on, and the email from Graph is saved as the game account.
                    sharedPreferencesUtils.setPlatformAccount(account);
                    sharedPreferencesUtils.setFacebookId(fbIdForSave);
                    sharedPreferencesUtils.setFacebookToken(fbToken);
                    sharedPreferencesUtils.setGameAccount(fbEmailForSave);
                    sharedPreferencesUtils.setLoginType("Facebook");
                    sharedPreferencesUtils.setIsAutoLogin(true);

                    // The screen closes only on full success, so after any failure it stays open
                    // for another attempt.
                    finish();
                }
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Platform API Facebook login fail : " + errorMsg);
                mSuperSDKCallback.onFail(new ErrorInfo(errorCode, errorMsg));
                // Besides notifying the game, the error text is shown to the user on this screen.
                showErrorMessage(errorMsg, LoginMainActivity.this);
            }
        });
    }

    /*以Google SDK Login拿到的 Google value call 平台 Api*/
    private void callWecanGoogleLoginAPI(@NonNull GoogleSignInAccount acct) {
        // Builds the same kind of signed login map as the Facebook path, using the Google account
        // id and ID token instead, and on success stores the Google credentials with login type
        // Google.
        mLogger.showLog(Logger.LogLevel.VERBOSE, "callGoogleLoginApi method");
        final String googleId = acct.getId();
        final String googleIdToken = acct.getIdToken();
        final String gameAccount = acct.getEmail();

        JsonComponent mJsonComponent = new JsonComponent();

        String content = "game_id=" + SuperSDKManager.gameID
                        + "&google_id=" + googleId
                        + "&google_token=" + googleIdToken
                        + "&platform=" + "G"
                        + "&time=" + mJsonComponent.getCurrentTime()
                        + SuperSDKManager.gameKey;

        String md5 = EncryptionUtils.md5(content);
        mLogger.showLog(Logger.LogLevel.DEBUG, "md5 : " + md5);

        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setGoogleId(googleId);
        mapCommponent.setGoogleToken(googleIdToken);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // As in the Facebook path, the verify code is computed only after every other field is in
        // the map.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        mApiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Platform API Google login success ");
                LoginResponse loginResponse = (LoginResponse)data;
                if (loginResponse.getInfoData() == null) {
                    // Unlike the Facebook path, missing info data is reported with a server-error
                    // message rather than an SDK-login message.
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "伺服器錯誤"));
                    mLogger.showLog(Logger.LogLevel.ERROR,"Json info data is null !!");
                } else {
                    String session = loginResponse.getResponseSession();
                    Info info = loginResponse.getInfoData();
                    String account = info.getMemberAccount();

                    /*回傳遊戲端Session與Account*/
                    mSuperSDKCallback.onSuccess(new com.fenranix.auth.model.callback.Info("Google", session));

                    /*將資訊存在SharedPreferences*/
                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                    sharedPreferencesUtils.setPlatformAccount(account);
                    sharedPreferencesUtils.setGoogleId(googleId);
                    sharedPreferencesUtils.setGoogleToken(googleIdToken);
                    sharedPreferencesUtils.setGameAccount(gameAccount);
                    sharedPreferencesUtils.setLoginType("Google");
                    sharedPreferencesUtils.setIsAutoLogin(true);

                    // Finishing only after the callback and the stored values means a failed
                    // response leaves the user on the login choices.
                    finish();
                }
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Platform API Google login fail : " + errorMsg);
                mSuperSDKCallback.onFail(new ErrorInfo(errorCode, errorMsg));
                showErrorMessage(errorMsg, LoginMainActivity.this);
            }
        });
    }

    /*遊客身份登入*/
    private void guestLogin() {
        // Chooses the guest path by whether a uuid has been stored. With none, this is a first
        // visit and the guest prompt opens. Otherwise a dialog warns that the guest account is
        // unbound and offers binding or continuing as a guest.
        mLogger.showLog(Logger.LogLevel.VERBOSE, "guestLogin method");
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
        String uuid = sharedPreferencesUtils.getUuid();
        // callGuestLoginApi stores the uuid after a successful guest login, so an empty value here
        // means no guest login has succeeded yet on this install.
        if (StringUtils.isEmpty(uuid)) {
            mLogger.showLog(Logger.LogLevel.DEBUG, "Guest is first login");
            startActivity(new Intent(LoginMainActivity.this, GuestLoginPromptActivity.class));
            finish();
        } else {
            mLogger.showLog(Logger.LogLevel.DEBUG, "Guest is not login");
            new BaseDialog.Builder(this)
                    .setTitle("注意!")
                    .setMessage("注意!這組帳號尚未綁定\n請立即升級以維護自身權益")
                    .setRightButton("取消", new View.OnClickListener() {
                        // The right button, labelled cancel, dismisses the binding suggestion and
                        // continues with the guest login API.
                        @Override
                        public void onClick(View view) {
                            mLogger.showLog(Logger.LogLevel.VERBOSE, "Click Cancel");
                            callGuestLoginApi();
                        }
                    })
                    .setLeftButton("綁定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mLogger.showLog(Logger.LogLevel.VERBOSE, "Click Bind");
                            // The bind choice leaves this screen for GuestBindingActivity instead
                            // of logging in.
                            startActivity(new Intent(LoginMainActivity.this, GuestBindingActivity.class));
                            finish();
                        }
                    })
                    .show();
        }
    }

    /*呼叫登入遊客API*/
    private void callGuestLoginApi() {
        // The device id value doubles as the guest uuid, so the same value is sent in both fields
        // and later stored as the uuid.
        String uuid = WecanUtil.googleAAID;

        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setUuid(uuid);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        ApiComponent apiComponent = new ApiComponent();
        apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Platform API Guest login success");
                LoginResponse loginResponse = (LoginResponse)data;
                // Missing info data ends the call early with a server-error failure; nothing is
                // stored and the screen stays open.
                if (loginResponse.getInfoData() == null) {
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "伺服器錯誤"));
                    mLogger.showLog(Logger.LogLevel.ERROR,"Json info data is null !!");
                    return;
                }
                String session = loginResponse.getResponseSession();
                Info infoData = loginResponse.getInfoData();
                String account = infoData.getMemberAccount();

                /*回傳遊戲端Session與Account*/
                mSuperSDKCallback.onSuccess(new com.fenranix.auth.model.callback.Info("Guest", session));

                /*將資訊存在SharedPreferences*/
                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                sharedPreferencesUtils.setPlatformAccount(account);
                sharedPreferencesUtils.setIsAutoLogin(true);
                // Saving the uuid makes the next guestLogin call take the dialog path instead of
                // the first-login prompt.
                sharedPreferencesUtils.setUuid(uuid);
                sharedPreferencesUtils.setLoginType("Guest");

                finish();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Platform API guest login fail : " + errorMsg);
                // Unlike the Facebook and Google paths, a failed guest login shows no message on
                // screen; only the game callback hears of it.
                mSuperSDKCallback.onFail(new ErrorInfo(errorCode, errorMsg));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google sign-in is recognised by its request code. Every other result is passed to
        // callbackManager, which drives the callback registered in facebookLogin.
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            mLogger.showLog(Logger.LogLevel.VERBOSE, "onActivityResult REQUEST GOOGLE SIGN IN");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Google SDK login success !!");
                // The account is read back as the last signed-in account rather than taken from
                // the result; a null here is reported as a Google login failure.
                GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(getBaseContext());
                if (acct == null) {
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "Google SDK 登入失敗"));
                    mLogger.showLog(Logger.LogLevel.ERROR,"Google SDK GoogleSignInAccount object is null and can't get info !!");
                } else {
                    callWecanGoogleLoginAPI(acct);
                }
            } else {
                mSuperSDKCallback.onFail(new ErrorInfo("-1", "Google SDK 登入失敗"));
                mLogger.showLog(Logger.LogLevel.ERROR,"Google SDK sign in fail !!");
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Runs for every request code, after the routing above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The body is empty and super is not called, so the back button does nothing and the user must
     * leave through one of the login choices.
     */
    @Override
    public void onBackPressed() {
    }
}
