/*
 * Signs a player in with Google Play Games and exchanges the player ID for a session from the SDK
 * login API. onCreate starts the Google sign-in screen at once, and onActivityResult hands the
 * account to onConnected. onConnected fetches the current player and passes its ID to
 * callSuperGooglePlayApi. Results go through the shared SuperSDKCallback from SuperSDKManager. On
 * success the account, player ID and login type are stored in shared preferences and the activity
 * finishes. Failure paths call onFail and then finish the activity, either directly or from a
 * dialog's button.
 */
package com.fenranix.auth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

public class GooglePlayServiceActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult; onActivityResult handles only results that
     * carry this code.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Set in onConnected and cleared by onDisconnected; only the getCurrentPlayer call reads it.
     */
    private PlayersClient mPlayersClient;
    private GoogleSignInClient mGoogleSignInClient;
    private SuperSDKCallback mSuperSDKCallback;
    /**
     * Shadows the private logger in BaseActivity. Both come from SuperSDKManager.mLogger, and
     * every method here uses this copy.
     */
    private Logger mLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_service);
        // DEFAULT_GAMES_SIGN_IN requests the games sign-in, so the returned account can build the
        // PlayersClient in onConnected.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        mLogger = SuperSDKManager.mLogger;
        mSuperSDKCallback = SuperSDKManager.mSuperSDKCallback;
        // Runs on every onCreate, including when the activity is recreated, and needs no user
        // action.
        startSignInIntent();
    }

    private void startSignInIntent() {
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLogger.showLog(Logger.LogLevel.DEBUG, "onActivityResult  requestCode = " + requestCode);
        // Results with other request codes are left to the super call alone.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult(ApiException.class) rethrows a failed or cancelled sign-in as
                // ApiException, so those cases land in the catch block.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                // Falls back to a resource string when the exception has no message, so the
                // callback and dialog never receive null or empty text.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                onDisconnected();
                // The Google status code becomes the error code as a string; for example, a status
                // of 4 reaches the callback as "4".
                mSuperSDKCallback.onFail(new ErrorInfo(String.valueOf(apiException.getStatusCode()), message));
                // Touching outside does not dismiss this dialog; its OK button finishes the
                // activity.
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GooglePlayServiceActivity.this.finish();
                            }
                        }).show().setCanceledOnTouchOutside(false);
            }
        }
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        mLogger.showLog(Logger.LogLevel.DEBUG, "onConnected(): connected to Google APIs");
        // Builds a players client bound to the signed-in account. The player lookup completes
        // asynchronously in the listener below.
        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);
        mPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        if (task.isSuccessful()) {
                            // A successful task with no player counts as a failure with code "-1",
                            // and the activity finishes without a dialog.
                            if (task.getResult() == null) {
                                mLogger.showLog(Logger.LogLevel.ERROR, "result is null");
                                mSuperSDKCallback.onFail(new ErrorInfo("-1", getString(R.string.players_exception)));
                                GooglePlayServiceActivity.this.finish();
                            } else {
                                // The player ID is sent as mid to the login API and is later
                                // stored in preferences.
                                String googlePlayId = task.getResult().getPlayerId();
                                callSuperGooglePlayApi(googlePlayId);
                            }
                        } else {
                            Exception e = task.getException();
                            // A failed lookup goes to handleException, which reports it and shows
                            // a dialog that finishes the activity.
                            handleException(e, getString(R.string.players_exception));
                        }

                    }
                });

    }

    /**
     * Called only from the sign-in failure path, before the callback is notified; it drops the
     * players client reference.
     */
    private void onDisconnected() {
        mLogger.showLog(Logger.LogLevel.DEBUG, "onDisconnected()");
        mPlayersClient = null;
    }

    private void callSuperGooglePlayApi(final String googlePlayId) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "callGooglePlayServiceLogin method");
        final MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setMid(googlePlayId);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // The verify value is computed from the map as it stands, so a field added after this line
        // is not covered by it. Keep this the last setter.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
        final ApiComponent apiComponent = new ApiComponent();
        // onSuccess casts the result to LoginResponse, so the login API must deliver that type.
        apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Call GooglePlayService API login success ");
                LoginResponse loginResponse = (LoginResponse) obj;
                // A response without info data counts as a failure: the callback gets code "-1"
                // and the activity closes without a dialog.
                if (loginResponse.getInfoData() == null) {
                    final String errorMsg = "GooglePlayService SDK API 錯誤";
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", errorMsg));
                    mLogger.showLog(Logger.LogLevel.ERROR, "Json info data is null !!");
                    finish();
                } else {
                    String session = loginResponse.getResponseSession();
                    Info info = loginResponse.getInfoData();
                    String account = info.getMemberAccount();
                    mLogger.showLog(Logger.LogLevel.INFO, "account = " + account);
                    // The success callback fires before the preferences are written, with login
                    // type "google_play_game" and the server session.
                    mSuperSDKCallback.onSuccess(new com.fenranix.auth.model.callback.Info("google_play_game", session));
                    // Persists the account, player ID, login type and auto-login flag; the type
                    // string matches the one passed to the callback.
                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                    sharedPreferencesUtils.setPlatformAccount(account);
                    sharedPreferencesUtils.setMid(googlePlayId);
                    sharedPreferencesUtils.setLoginType("google_play_game");
                    sharedPreferencesUtils.setIsAutoLogin(true);
                    finish();
                }
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call GooglePlayService API login fail : " + errorMsg);
                mSuperSDKCallback.onFail(new ErrorInfo(errorCode, errorMsg));
                showErrorMessage(errorMsg, GooglePlayServiceActivity.this);
            }
        });
    }

    @Override
    protected void showErrorMessage(String errorMsg, @NonNull Context context) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "showErrorMessage method");
        if (!((Activity) context).isFinishing()) {
            final String errorMessageTitle = "錯誤";
            final String confirmText = "確認";
            new AlertDialog.Builder(context).setTitle(errorMessageTitle).
                    setMessage(errorMsg).
                    setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Reports a failed player lookup. An error that is not an ApiException keeps status 0, so the
     * callback gets code "0". The message is formatted from the status_exception_error resource
     * with the details, the status and the exception.
     */
    private void handleException(Exception e, String details) {
        int status = 0;
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }
        String message = getString(R.string.status_exception_error, details, status, e);
        mSuperSDKCallback.onFail(new ErrorInfo(String.valueOf(status), message));
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
        // Set on the dialog that show() returns; only OK finishes the activity.
        alertDialog.setCanceledOnTouchOutside(false);
    }

}
