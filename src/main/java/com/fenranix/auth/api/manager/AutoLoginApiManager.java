/*
 * Re-logs a user in from values saved on the device, with one public entry method per login type:
 * Google, Google Play, Facebook, platform account, mobile number and guest. Each entry reads
 * stored values through SharedPreferencesUtils and builds a request map with MapCommponent, adding
 * a verify value that EncryptionUtils.md5VerifyCode2 computes from that map. It then passes the
 * map to a private call method that posts it through ApiComponent.loginApi. Every call method
 * handles the reply the same way: a reply without info data gives onFail with code -1, otherwise
 * onSuccess gets an Info tagged with the login type and the response session, and an HTTP failure
 * shows a dialog, reports onFail and calls clear() on the preferences helper. The Google path
 * first fetches an ID token on a background AsyncTask, and the Facebook path first refreshes its
 * access token.
 */
package com.fenranix.auth.api.manager;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.GuestBindingActivity;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.utils.BaseDialog;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.io.IOException;
import java.util.Map;

/**
 * Keeps no per-login state beyond its three helpers. Every entry method reads its inputs from
 * preferences when it is called, so one instance can serve several login types in turn.
 */
public class AutoLoginApiManager {

    private ApiComponent mApiComponent;
    /**
     * Source of every stored credential and identifier read below; each server-failure handler
     * calls clear() on it, as does the Facebook token-refresh failure.
     */
    private SharedPreferencesUtils mSharedPreferencesUtils;
    /**
     * Copied from the static SuperSDKManager.mLogger when the constructor runs. The methods here
     * call it with no null check, so that logger has to be set before this class is built.
     */
    private Logger mLogger;

    /**
     * This context is used only to build the preferences helper; each login method takes its own
     * context, which it uses for dialogs and for starting activities.
     */
    public AutoLoginApiManager(Context mContext) {
        mSharedPreferencesUtils = new SharedPreferencesUtils(mContext);
        mApiComponent = new ApiComponent();
        mLogger = SuperSDKManager.mLogger;
    }


    /**
     * Returns at once. The token fetch and the server call run later in RefreshToken, which
     * receives this context as params[0], so the result reaches the caller only through
     * superSDKCallback.
     */
    public void googleLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        new RefreshToken(superSDKCallback).execute(context);
    }

    /**
     * Reached only from RefreshToken.doInBackground. On failure it reports onFail before it shows
     * the dialog, while the other call methods show the dialog first.
     */
    private void callGoogleLoginApi(@NonNull final Context context, @NonNull Map<String, String> requestParam, @NonNull final SuperSDKCallback mSuperSDKCallback) {
        mApiComponent.loginApi(requestParam, new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API Google login success ");
                LoginResponse loginResponse = (LoginResponse) data;
                // A successful HTTP call can still carry no info object. That case is reported as
                // code -1 and, unlike onFail below, leaves the stored preferences untouched.
                if (loginResponse.getInfoData() == null) {
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "Wecan SDK API 錯誤"));
                    mLogger.showLog(Logger.LogLevel.ERROR, "Json info data is null !!");
                } else {
                    String responseSession = loginResponse.getResponseSession();
                    Info loginInfoData = loginResponse.getInfoData();
                    String account = loginInfoData.getMemberAccount();
                    // The first field tells the caller which login type succeeded, here "Google";
                    // the second is the session string from the server reply.
                    mSuperSDKCallback.onSuccess(new com.fenranix.auth.model.callback.Info("Google", responseSession));
                    mLogger.showLog(Logger.LogLevel.DEBUG, "Account : " + account);
                }
            }

            @Override
            public void onFail(String errCode, String errMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API Google login fail : " + errMsg);
                mSuperSDKCallback.onFail(new ErrorInfo(errCode, errMsg));
                showErrorMessage(errMsg, context);
                // Clearing comes last, after the caller has been told of the failure, so a
                // listener that reads preferences inside onFail still sees the values used for
                // this attempt.
                mSharedPreferencesUtils.clear();
            }
        });
    }

    /**
     * Sends only the game id, the stored mid and the device id, and fetches no token first, unlike
     * the Google and Facebook paths.
     */
    public void googlePlayLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        String mid = mSharedPreferencesUtils.getMid();
        MapCommponent mMapCommponent = new MapCommponent();
        mMapCommponent.setGameId(SuperSDKManager.gameID);
        mMapCommponent.setMid(mid);
        mMapCommponent.setDeviceId(WecanUtil.googleAAID);
        // Verify is set after every other field, so md5VerifyCode2 covers all of them. Any field
        // added after this line would be left out of the value that has already been computed.
        mMapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mMapCommponent.getMap()));
        callGooglePlayLoginApi(context, mMapCommponent.getMap(), superSDKCallback);
    }

    /**
     * Same handling as the other call methods; success is tagged "google_play_game", and on
     * failure the dialog is shown before onFail.
     */
    private void callGooglePlayLoginApi(@NonNull final Context context, @NonNull Map<String, String> requestParam, @NonNull final SuperSDKCallback mSuperSDKCallback) {
        mApiComponent.loginApi(requestParam, new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Call Wecan API GooglePlayService login success ");
                LoginResponse loginResponse = (LoginResponse) data;
                if (loginResponse.getInfoData() == null) {
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "Google Play SDK API 錯誤"));
                    mLogger.showLog(Logger.LogLevel.ERROR, "Json info data is null !!");
                } else {
                    String responseSession = loginResponse.getResponseSession();
                    mSuperSDKCallback.onSuccess(new com.fenranix.auth.model.callback.Info("google_play_game", responseSession));
                }
            }

            @Override
            public void onFail(String errCode, String errMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API GooglePlayService login fail : " + errMsg);
                showErrorMessage(errMsg, context);
                mSuperSDKCallback.onFail(new ErrorInfo(errCode, errMsg));
                mSharedPreferencesUtils.clear();
            }
        });
    }

    public void facebookLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        // The Facebook id is read before the asynchronous refresh starts and is captured as final,
        // so the refresh callback sends the id that was stored when this method was called.
        final String fbId = mSharedPreferencesUtils.getFacebookId();
        // The login request is built only inside OnTokenRefreshed. A token that cannot be
        // refreshed never reaches the server.
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "refresh facebook token success : " + accessToken);
                // The token sent comes from the refreshed AccessToken, not from preferences; only
                // the Facebook id is taken from storage.
                String fbToken = accessToken.getToken();
                mLogger.showLog(Logger.LogLevel.DEBUG, "fbId= " + fbId);
                MapCommponent mMapCommponent = new MapCommponent();
                mMapCommponent.setGameId(SuperSDKManager.gameID);
                mMapCommponent.setFbId(fbId);
                mMapCommponent.setFbToken(fbToken);
                mMapCommponent.setDeviceId(WecanUtil.googleAAID);
                mMapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mMapCommponent.getMap()));
                callFacebookLoginApi(context, mMapCommponent.getMap(), superSDKCallback);
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "refresh facebook token fail : " + exception);
                // Refresh failure is handled here: preferences are cleared and a fixed -1 error is
                // reported, with no error dialog and no server call.
                mSharedPreferencesUtils.clear();
                superSDKCallback.onFail(new ErrorInfo("-1", "Facebook SDK 登入失敗"));
            }
        });
    }

    private void callFacebookLoginApi(@NonNull final Context context, @NonNull Map<String, String> requestParam, @NonNull final SuperSDKCallback mSuperSDKCallback) {
        mApiComponent.loginApi(requestParam, new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API Facebook login success ");
                LoginResponse loginResponse = (LoginResponse) data;
                if (loginResponse.getInfoData() == null) {
                    // This message is the same text as the refresh-failure message above, so a
                    // caller can tell the two cases apart only by where they occur, not by the
                    // ErrorInfo text.
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "Facebook SDK 登入失敗"));
                    mLogger.showLog(Logger.LogLevel.ERROR, "Json info data is null !!");
                } else {
                    String responseSession = loginResponse.getResponseSession();
                    Info loginInfoData = loginResponse.getInfoData();
                    String account = loginInfoData.getMemberAccount();
                    mSuperSDKCallback.onSuccess(new com.fenranix.auth.model.callback.Info("Facebook", responseSession));
                    mLogger.showLog(Logger.LogLevel.DEBUG, "Account : " + account);
                }
            }


            @Override
            public void onFail(String errCode, String errMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API Facebook login fail : " + errMsg);
                showErrorMessage(errMsg, context);
                mSuperSDKCallback.onFail(new ErrorInfo(errCode, errMsg));
                mSharedPreferencesUtils.clear();
            }
        });
    }

    /**
     * Sends the stored platform account and password as request fields, along with the game id and
     * device id.
     */
    public void wecanLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "wecanLogin method");
        String account = mSharedPreferencesUtils.getPlatAccount();
        String password = mSharedPreferencesUtils.getPassword();
        MapCommponent mMapCommponent = new MapCommponent();
        mMapCommponent.setGameId(SuperSDKManager.gameID);
        mMapCommponent.setAccount(account);
        mMapCommponent.setPassword(password);
        mMapCommponent.setDeviceId(WecanUtil.googleAAID);
        mMapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mMapCommponent.getMap()));
        callWecanLoginApi(context, mMapCommponent.getMap(), superSDKCallback);
    }

    /**
     * Same response handling as the other call methods; only the success tag differs.
     */
    private void callWecanLoginApi(@NonNull final Context context, @NonNull Map<String, String> requestParam, @NonNull final SuperSDKCallback mSuperSDKCallback) {
        mApiComponent.loginApi(requestParam, new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API Wecan login success");
                LoginResponse loginResponse = (LoginResponse) data;
                if (loginResponse.getInfoData() == null) {
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "Wecan SDK API 錯誤"));
                    mLogger.showLog(Logger.LogLevel.ERROR, "Json info data is null !!");
                } else {
                    String responseSession = loginResponse.getResponseSession();
                    mSuperSDKCallback.onSuccess(new com.fenranix.auth.model.callback.Info("Wecan", responseSession));

                }
            }

            @Override
            public void onFail(String errCode, String errMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API Wecan login fail : " + errMsg);
                showErrorMessage(errMsg, context);
                mSuperSDKCallback.onFail(new ErrorInfo(errCode, errMsg));
                mSharedPreferencesUtils.clear();
            }
        });
    }

    /**
     * The stored game account is sent as the mobile number, together with the stored country code
     * and password.
     */
    public void mobileLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "callPhoneLoginApi method");
        String mobile = mSharedPreferencesUtils.getGameAccount();
        String countryCode = mSharedPreferencesUtils.getCountryCode();
        String password = mSharedPreferencesUtils.getPassword();
        String time = String.valueOf(System.currentTimeMillis());
        String verifyCode = "country=" + countryCode + "&game_id=" + SuperSDKManager.gameID + "&mobile=" + mobile + "&password=" + password + "&platform=G&time=" + time;
        String md5VerifyCode = EncryptionUtils.md5(verifyCode);
        mLogger.showLog(Logger.LogLevel.DEBUG, "md5 : " + md5VerifyCode);
        MapCommponent mMapCommponent = new MapCommponent();
        mMapCommponent.setGameId(SuperSDKManager.gameID);
        mMapCommponent.setMobile(mobile);
        mMapCommponent.setCountryCode(countryCode);
        mMapCommponent.setPassword(password);
        mMapCommponent.setDeviceId(WecanUtil.googleAAID);
        // As in the other entry methods, verify is computed over the map only after mobile,
        // country code, password and device id have been put in.
        mMapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mMapCommponent.getMap()));
        callMobileLoginApi(context, mMapCommponent.getMap(), superSDKCallback);
    }

    private void callMobileLoginApi(@NonNull final Context context, @NonNull Map<String, String> requestParam, @NonNull final SuperSDKCallback mSuperSDKCallback) {
        mApiComponent.loginApi(requestParam, new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API Phone login success ");
                LoginResponse loginResponse = (LoginResponse) data;
                if (loginResponse.getInfoData() == null) {
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "Wecan SDK API 錯誤"));
                    mLogger.showLog(Logger.LogLevel.ERROR, "Json info data is null !!");
                } else {
                    String responseSession = loginResponse.getResponseSession();
                    mSuperSDKCallback.onSuccess(new com.fenranix.auth.model.callback.Info("Mobile", responseSession));

                }
            }

            @Override
            public void onFail(String errCode, String errMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API Phone login fail : " + errMsg);
                showErrorMessage(errMsg, context);
                mSuperSDKCallback.onFail(new ErrorInfo(errCode, errMsg));
                mSharedPreferencesUtils.clear();
            }
        });
    }

    /**
     * Sends only the stored uuid with the game id and device id; on success the user must answer a
     * dialog before the login is reported as finished.
     */
    public void guestLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "callGuestLoginApi method");
        String uuid = mSharedPreferencesUtils.getUuid();
        MapCommponent mMapCommponent = new MapCommponent();
        mMapCommponent.setGameId(SuperSDKManager.gameID);
        mMapCommponent.setUuid(uuid);
        mMapCommponent.setDeviceId(WecanUtil.googleAAID);
        mMapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mMapCommponent.getMap()));
        callGuestLogin(context, mMapCommponent.getMap(), superSDKCallback);
    }

    private void callGuestLogin(@NonNull final Context context, @NonNull Map<String, String> requestParam, @NonNull final SuperSDKCallback mSuperSDKCallback) {
        mApiComponent.loginApi(requestParam, new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API Guest login success");
                LoginResponse loginResponse = (LoginResponse) data;
                if (loginResponse.getInfoData() == null) {
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "Wecan SDK API 錯誤"));
                    mLogger.showLog(Logger.LogLevel.ERROR, "Json info data is null !!");
                    // Returning here keeps the bind prompt from appearing when the reply has no
                    // info data.
                    return;
                }
                // Declared final so that the button listeners can capture the session after this
                // callback returns.
                final String responseSession = loginResponse.getResponseSession();
                // Guest accounts are prompted to bind before continuing
                new BaseDialog.Builder(context).
                        setTitle("注意!").
                        setMessage("注意!這組帳號尚未綁定\n請立即升級以維護自身權益").
                        setRightButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click Cancel");
                                // Cancel finishes the login with a "Guest" Info carrying the
                                // session captured above; onSuccess runs only when this button is
                                // tapped.
                                mSuperSDKCallback.onSuccess(new com.fenranix.auth.model.callback.Info("Guest", responseSession));
                            }
                        }).
                        setLeftButton("綁定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click Bind");
                                // Bind starts GuestBindingActivity and does not call
                                // mSuperSDKCallback, so on this path the caller gets no result
                                // from this method.
                                Intent intent = new Intent(context, GuestBindingActivity.class);
                                context.startActivity(intent);
                            }
                        }).show();

            }

            @Override
            public void onFail(String errCode, String errMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API guest login fail : " + errMsg);
                showErrorMessage(errMsg, context);
                mSuperSDKCallback.onFail(new ErrorInfo(errCode, errMsg));
                mSharedPreferencesUtils.clear();
            }
        });
    }

    /**
     * Builds an AlertDialog from the caller's context, so that context has to be able to host a
     * dialog, for example an Activity. The positive button has a null listener, so tapping it only
     * closes the dialog.
     */
    private void showErrorMessage(String errMsg, @NonNull Context context) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "showErrorMessage method");
        new AlertDialog.
                Builder(context).
                setTitle("錯誤").
                setMessage(errMsg).
                setPositiveButton("確認", null).
                show();
    }

    /**
     * Fetches a Google ID token off the main thread and starts the server login from
     * doInBackground itself. The returned token is not read anywhere, because no onPostExecute is
     * defined.
     */
    private class RefreshToken extends AsyncTask<Context, Void, String> {

        private SuperSDKCallback mSuperSDKCallback;

        private RefreshToken(@NonNull SuperSDKCallback superSDKCallback) {
            this.mSuperSDKCallback = superSDKCallback;
        }

        @Override
        protected String doInBackground(Context... params) {
            String googleId = mSharedPreferencesUtils.getGoogleId();
            // The scope "audience:server:client_id:" plus the client_id resource asks
            // GoogleAuthUtil for an ID token whose audience is that server client id.
            String serverClientId = WecanUtil.getStringFromXml(params[0], "client_id");
            String scopes = "audience:server:client_id:" + serverClientId;
            String email = mSharedPreferencesUtils.getGameAccount();
            // The stored game account is used as the email of a "com.google" account, and
            // GoogleAuthUtil requests the token for that account on the device.
            Account mAccount = new Account(email, "com.google");
            String token = null;
            // If either exception occurs, onFail is called with the exception text and null is
            // returned, so callGoogleLoginApi is never reached and preferences are left as they
            // are.
            try {
                token = GoogleAuthUtil.getToken(params[0], mAccount, scopes);
            } catch (IOException transientEx) {
                transientEx.printStackTrace();
                mSuperSDKCallback.onFail(new ErrorInfo("-1", transientEx.toString()));
                return null;
            } catch (GoogleAuthException authEx) {
                authEx.printStackTrace();
                mSuperSDKCallback.onFail(new ErrorInfo("-1", authEx.toString()));
                return null;
            }
            MapCommponent mMapCommponent = new MapCommponent();
            mMapCommponent.setGameId(SuperSDKManager.gameID);
            mMapCommponent.setGoogleId(googleId);
            mMapCommponent.setGoogleToken(token);
            mMapCommponent.setDeviceId(WecanUtil.googleAAID);
            mMapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mMapCommponent.getMap()));
            // params[0] is the context given to execute in googleLogin. The server call and its
            // callbacks are started from the AsyncTask worker thread.
            callGoogleLoginApi(params[0], mMapCommponent.getMap(), mSuperSDKCallback);
            return token;
        }
    }
}
