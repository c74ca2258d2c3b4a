/*
 * Registration screen where the user enters an account and the password twice and ticks a checkbox
 * before a signed regBindApi request is sent. onAttach caches the context and activity, and
 * onCreateView picks a landscape or portrait layout. onViewCreated sets a colored title and wires
 * up the rules dialog, the password-reveal eye, the register button and the terms link.
 * startRegister validates through checkAccountValid, which also copies the typed account and
 * password into the fields that callRegistApi then receives. On success the session goes to
 * SuperSDKCallback, the login is saved to shared preferences with auto-login on, and the host
 * activity finishes.
 */
package com.fenranix.auth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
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

public class AccountRegisterFragment extends BaseFragment {

    private static final String COPYRIGHT_URL = "https://www.member-portal.example/copyright.html";
    /**
     * Same bounds as the login screen: accounts 5 to 20 characters, passwords 6 to 20, inclusive.
     */
    private static final int PASSWORD_MINIMUM_LENGTH = 6;
    private static final int ACCOUNT_MINIMUM_LENGTH = 5;
    private static final int MAXIMUM_LENGTH = 20;
    private static final String INTENT_URL = "INTENT_URL";
    private static final String EXTRA_TITLE = "extra_title";

    private EditText etAccount;
    private EditText etPwd;
    private EditText etCheckPwd;
    private CheckBox checkBox;
    private Context mContext;
    /**
     * Filled as a side effect of checkAccountValid; startRegister passes them on only after that
     * method returns an empty string.
     */
    private String account;
    private String password;
    private Logger mLogger;
    private Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mLogger = SuperSDKManager.mLogger;
        this.mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            return inflater.inflate(R.layout.fragment_third, container, false);
        } else {
            return inflater.inflate( R.layout.protaitfragment_third, container, false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        checkBox = view.findViewById(R.id.checkBox);
        // Starts checked; registration is refused while it is unchecked.
        checkBox.setChecked(true);

        etAccount = view.findViewById(R.id.et_account);
        etPwd = view.findViewById(R.id.et_pwd);
        etCheckPwd = view.findViewById(R.id.et_pwd2);

        // The colors are resolved per API level by getAdjustColor and passed to
        // StringUtils.matcherSearchText along with the full text and the two substrings to
        // highlight.
        TextView title = (TextView) view.findViewById(R.id.titleTextView);
        // Set the specified text color of the text
        SpannableString titleText = StringUtils.matcherSearchText(
                getAdjustColor(R.color.lightBlue),
                getAdjustColor(R.color.dirtygreen),
                "已有「wecan」或「艾肯娛樂」會員帳號者，可直接輸入帳號密碼登入",
                "艾肯娛樂",
                "wecan");

        title.setText(titleText);

        // alert account icon click.
        ImageView questionIcon = view.findViewById(R.id.questionicon);
        questionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.LogLevel.VERBOSE,"Click question icon");
                showAlertMessage();
            }
        });

        // set eye onTouch
        ImageView eye = view.findViewById(R.id.eyea2);
        eye.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reveals only the first password field while held; the confirmation field stays
                // masked. Returning true consumes the touch.
                int action = event.getActionMasked();
                mLogger.showLog(Logger.LogLevel.DEBUG,"Action event : " + action);
                switch (action) {
                    // Display password text
                    case MotionEvent.ACTION_DOWN:
                        mLogger.showLog(Logger.LogLevel.DEBUG,"ACTION_DOWN");
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    // Hide password text
                    case MotionEvent.ACTION_UP:
                        mLogger.showLog(Logger.LogLevel.DEBUG,"ACTION_UP");
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // 註冊帳號
        Button btnRegister = view.findViewById(R.id.btnregister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE,"Click register");
                startRegister();
            }
        });

        // 會員文章
        TextView member = view.findViewById(R.id.member);
        member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE,"Click member");

                // Opens the member terms page in MemberArticleActivity, passing its title and the
                // fixed URL as extras.
                Intent intent = new Intent(getActivity(), MemberArticleActivity.class);
                String title = getResources().getString(R.string.member_article);
                intent.putExtra(EXTRA_TITLE, title);
                intent.putExtra(INTENT_URL, COPYRIGHT_URL);
                startActivity(intent);
            }
        });
    }

    private void startRegister() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "startRegister method");

        // On failure checkAccountValid is called again to get the message; it rereads the
        // unchanged fields and so returns the same text.
        if (StringUtils.isEmpty(checkAccountValid())) {
            callRegistApi(account, password);
        } else {
            showErrorMessage(checkAccountValid());
        }
    }


    /**
     * Returns the message for the first rule that fails, or an empty string when all pass, which
     * startRegister treats as valid. The order is: empty account, empty password, account length,
     * password length, mismatch with the confirmation field, unticked checkbox. Example: account
     * abcdef, password 123456 and confirmation 12345 pass the length checks and return the
     * mismatch message.
     */
    private String checkAccountValid() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "checkAccountValid method");

        String checkPwd = etCheckPwd.getText().toString();
        account = etAccount.getText().toString();
        password = etPwd.getText().toString();

        return (StringUtils.isEmpty(account))?"請輸入帳號":
               (StringUtils.isEmpty(password))?"請輸入密碼":
               (account.length() < ACCOUNT_MINIMUM_LENGTH || account.length() > MAXIMUM_LENGTH)?"帳號必須為 " + ACCOUNT_MINIMUM_LENGTH + " ~ " + MAXIMUM_LENGTH + " 個字":
               (password.length() < PASSWORD_MINIMUM_LENGTH || password.length() > MAXIMUM_LENGTH)?"密碼必須為 " + PASSWORD_MINIMUM_LENGTH + " ~ " + MAXIMUM_LENGTH + " 個字":
               (!password.equals(checkPwd))?"兩次密碼輸入不一樣":
               (!checkBox.isChecked())?"必須同意服務條款":
                "";
    }

    private void callRegistApi(String inputAccount, final String password) {
        mLogger.showLog(Logger.LogLevel.VERBOSE,"callRegistApi method");

        // Read once here, so both HTTP callbacks report to the callback that was set when the
        // request started.
        final SuperSDKCallback superSDKCallback = SuperSDKManager.mSuperSDKCallback;

        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(inputAccount);
        mapCommponent.setPassword(password);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // Computed from the map once game id, account, password and device id are in it, so it
        // must follow those four setters.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        ApiComponent apiComponent = new ApiComponent();

        apiComponent.regBindApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {

                mLogger.showLog(Logger.LogLevel.DEBUG,"Call Wecan API Register success ");

                // No info block means there is no account to save: error -1 goes to the game and
                // the screen stays open.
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

                    // Reported with the tag Register and the session before anything is saved.
                    superSDKCallback.onSuccess(
                            new com.fenranix.auth.model.callback.Info("Register", session));

                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
                    // Saves the server's account name as both the platform and last-login account,
                    // which later prefills the login screen, along with the typed password and
                    // account. Auto-login is always stored as on regardless of the checkbox, which
                    // here only gates registration.
                    sharedPreferencesUtils.setPlatformAccount(account);

                    // 輸入的密碼
                    sharedPreferencesUtils.setPassword(password);

                    // 輸入的遊戲帳號
                    sharedPreferencesUtils.setGameAccount(inputAccount);

                    // 預設註冊完為自動登入狀態
                    sharedPreferencesUtils.setIsAutoLogin(true);

                    // 紀錄上一次登入帳號
                    sharedPreferencesUtils.setLastLoginAccount(account);

                    // 登入方式
                    sharedPreferencesUtils.setLoginType("wecan");

                    // Finishing the host activity closes the flow; this is reached only when info
                    // data is present.
                    mActivity.finish();

                }
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                // Errors reach both the game callback and the screen; the typed fields are kept so
                // the user can retry.
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan APIRegister fail : " + errorMsg);
                superSDKCallback.onFail(
                        new ErrorInfo(errorCode, errorMsg));

                showErrorMessage(errorMsg);
            }
        });
    }

    private void showAlertMessage() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "showAlertMessage method");

        // Same rules dialog as on the login screen, with text read via WecanUtil.getStringFromXml
        // under alertMessage; this one uses getActivity() instead of the cached mActivity.
        new AlertDialog.Builder(mContext)
                .setTitle("帳號規則")
                .setMessage(WecanUtil.getStringFromXml(getActivity(), "alertMessage"))
                .setPositiveButton("確認", null)
                .show();
    }

    /**
     * Resolves a color resource to an int. API 23 and later use the theme-aware Context.getColor
     * on the activity, while older versions use Resources.getColor. getActivity() must be
     * non-null, so call this only while the fragment is attached.
     */
    private int getAdjustColor(@ColorRes int id) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "getAdjustColor method");

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                getActivity().getColor(id):
                getResources().getColor(id);
    }
}
