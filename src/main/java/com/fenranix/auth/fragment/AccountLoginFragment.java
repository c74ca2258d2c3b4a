/*
 * Account-and-password login screen. onAttach stores the context as both Context and Activity, and
 * onCreateView picks a landscape or portrait layout from SuperSDKManager.screenOrientation.
 * onViewCreated prefills the last account and wires up the help icon, the password-reveal eye, the
 * login button and the forgot-password link. The login button runs startAccountLogIn, which checks
 * lengths locally before callLoginApi sends a signed request. On success the session goes to the
 * global SuperSDKCallback, the login state is written to shared preferences and the host activity
 * finishes.
 */
package com.fenranix.auth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

public class AccountLoginFragment extends BaseFragment {

    private static final String FIND_PW_URL = "https://www.member-portal.example/site/member/findpwd";
    /**
     * Shared upper bound for both fields; accounts need at least 5 characters and passwords at
     * least 6, inclusive at both ends.
     */
    private static final int MAXIMUM_LENGTH = 20;
    private static final int MINIMUM_LENGTH_BY_ACCOUNT = 5;
    private static final int MINIMUM_LENGTH_BY_PW = 6;
    /**
     * Extra keys under which the page title and URL are passed to MemberArticleActivity.
     */
    private static final String INTENT_URL = "INTENT_URL";
    private static final String EXTRA_TITLE = "extra_title";

    private CheckBox checkBox;
    private EditText etAccount;
    private EditText etPwd;
    private Context mContext;
    private Activity mActivity;
    private Logger mLogger;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read from the SDK-wide static on every attach, so SuperSDKManager must have set it
        // before this fragment is shown.
        mLogger = SuperSDKManager.mLogger;

        this.mContext = context;
        // The cast requires the host to be an Activity; any other context throws
        // ClassCastException here. This activity is finished after a successful login.
        this.mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            return inflater.inflate(R.layout.fragment_first, container, false);
        } else {
            return inflater.inflate(R.layout.protaitfragment_first, container, false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
        String lastAccount = sharedPreferencesUtils.getLastLoginAccount();

        checkBox = view.findViewById(R.id.checkBox);
        // Auto-login defaults to checked; its state is saved as the auto-login flag only after a
        // successful login.
        checkBox.setChecked(true);

        etAccount = view.findViewById(R.id.et_account);
        // Prefills the account saved by the last successful login; the field stays blank when none
        // is stored.
        if (!StringUtils.isEmpty(lastAccount)) {
            etAccount.setText(lastAccount);
        }

        etPwd = view.findViewById(R.id.et_pwd);

        // alert account icon click.
        ImageView questionIcon = (ImageView) view.findViewById(R.id.questionicon);
        questionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertMessage();
            }
        });

        // set eye onTouch
        ImageView eye = (ImageView) view.findViewById(R.id.eyea2);
        eye.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN and UP change the field: the password is shown while the eye is held
                // and masked again on release. Returning true consumes the gesture.
                int action = event.getActionMasked();
                mLogger.showLog(Logger.LogLevel.DEBUG, "Action event : " + action);
                switch (action) {
                    // Display password text
                    case MotionEvent.ACTION_DOWN:
                        mLogger.showLog(Logger.LogLevel.DEBUG, "ACTION_DOWN");
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    // Hide password text
                    case MotionEvent.ACTION_UP:
                        mLogger.showLog(Logger.LogLevel.DEBUG, "ACTION_UP");
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // 遊戲帳號登入
        Button btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click login");
                startAccountLogIn();
            }
        });

        // 忘記密碼 Intent
        TextView forgetPwd = view.findViewById(R.id.forget_pwd);
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click Forget password");

                // Opens the forgot-password page in MemberArticleActivity, passing the screen
                // title and the fixed URL as extras.
                Intent intent = new Intent(mActivity, MemberArticleActivity.class);
                String title = getResources().getString(R.string.title_forgot_pw);
                intent.putExtra(EXTRA_TITLE , title);
                intent.putExtra(INTENT_URL , FIND_PW_URL);
                startActivity(intent);
            }
        });
    }

    /**
     **  Pre-detection account format
     **/
    private void startAccountLogIn() {
        mLogger.showLog(Logger.LogLevel.VERBOSE,"startAccountLogIn method");

        // The checks run in order and only the first failure is shown: empty account, account
        // length, empty password, then password length. Example: the account abcd (4 characters)
        // shows the account-length message even when the password is empty.
        String account = etAccount.getText().toString();
        String pwd = etPwd.getText().toString();

        if (StringUtils.isEmpty(account)) {
            showErrorMessage("請輸入帳號");
        } else if (account.length() < MINIMUM_LENGTH_BY_ACCOUNT || account.length() > MAXIMUM_LENGTH) {
            showErrorMessage("帳號必須為 " + MINIMUM_LENGTH_BY_ACCOUNT + " ~ " + MAXIMUM_LENGTH + " 個字");
        } else if (StringUtils.isEmpty(pwd)) {
            showErrorMessage("請輸入密碼");
        } else if (pwd.length() < MINIMUM_LENGTH_BY_PW || pwd.length() > MAXIMUM_LENGTH) {
            showErrorMessage("密碼必須為 " + MINIMUM_LENGTH_BY_PW + " ~ " + MAXIMUM_LENGTH + " 個字");
        } else {
            callLoginApi(account, pwd);
        }
    }

    /**
     **  Call API
     **/
    private void callLoginApi(String inputAccount,final String password) {
        mLogger.showLog(Logger.LogLevel.VERBOSE,"callLoginApi method");

        // Read once before the request, so both callbacks report to the callback that was
        // registered when login started.
        final SuperSDKCallback superSDKCallback = SuperSDKManager.mSuperSDKCallback;

        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(inputAccount);
        mapCommponent.setPassword(password);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // The verify code is computed from the map as filled so far (game id, account, password,
        // device id), so it is set after those fields.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        ApiComponent apiComponent = new ApiComponent();

        apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                mLogger.showLog(Logger.LogLevel.DEBUG,"Call Wecan API Wecan login success");

                // A null info block is reported to the game as error -1; the session is not read
                // and the activity stays open.
                LoginResponse loginResponse = (LoginResponse) obj;
                // A response without info data is treated as a server error

                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(
                            new ErrorInfo("-1", "伺服器錯誤"));
                    mLogger.showLog(Logger.LogLevel.ERROR, "Json info data is null !!");
                } else {
                    String session = loginResponse.getResponseSession();
                    Info info = loginResponse.getInfoData();
                    String account = info.getMemberAccount();

                    // The host is notified with the session before any preference is written; this
                    // callback Info is a different class from the response Info read above.
                    superSDKCallback.onSuccess(
                            new com.fenranix.auth.model.callback.Info("Wecan", session));

                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
                    // Stores the server's account, the typed password and account, the login type
                    // and the auto-login choice. The server's account, not the typed one, becomes
                    // next time's prefill.
                    sharedPreferencesUtils.setPlatformAccount(account);

                    // 輸入的密碼
                    sharedPreferencesUtils.setPassword(password);

                    // 輸入的遊戲帳號
                    sharedPreferencesUtils.setGameAccount(inputAccount);

                    sharedPreferencesUtils.setLoginType("wecan");

                    // 紀錄 checkBox 選擇 (自動登入狀態)
                    sharedPreferencesUtils.setIsAutoLogin(checkBox.isChecked());

                    // 紀錄上一次登入帳號
                    sharedPreferencesUtils.setLastLoginAccount(account);

                    // Closing the host activity ends the login flow; this is reached only when the
                    // response carries info data.
                    mActivity.finish();
                }
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                // Failures go both to the global callback and to an on-screen message, and the
                // activity stays open for another attempt.
                mLogger.showLog(Logger.LogLevel.ERROR,"Call Wecan API Wecan login fail : " + errorMsg);
                superSDKCallback.onFail(
                        new ErrorInfo(errorCode, errorMsg));

                showErrorMessage(errorMsg);
            }
        });
    }

    /**
     ** Show Alert Message
     **/
    private void showAlertMessage() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "showAlertMessage method");

        // The body text is read through WecanUtil.getStringFromXml under the name alertMessage;
        // the confirm button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle("帳號規則")
                .setMessage(WecanUtil.getStringFromXml(mActivity, "alertMessage"))
                .setPositiveButton("確認", null)
                .show();
    }
}
