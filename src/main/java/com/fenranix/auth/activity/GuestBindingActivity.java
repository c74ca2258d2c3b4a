/*
 * Form that sends a new account and password, together with the device identifier, to the reg-bind
 * API. The register button runs startBinding, which validates the three text fields and the terms
 * checkbox through checkAccountValid. That method also stores the account and password fields that
 * callWecanRegisterApi then sends, so the check must run before the call. On success,
 * "GuestBinding" is reported to the shared SuperSDKCallback and the screen finishes. On failure,
 * the error is reported and the base error dialog is shown, leaving the form open.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

public class GuestBindingActivity extends BaseActivity {
    /**
     * Inclusive bounds: accounts may be 5 to 20 characters long and passwords 6 to 20;
     * MAXIMUM_LENGTH caps both.
     */
    private static final int ACCOUNT_MINIMUM_LENGTH = 5;
    private static final int PASSWORD_MINIMUM_LENGTH = 6;
    private static final int MAXIMUM_LENGTH = 20;
    /**
     * Read only when the bind button is pressed; nothing is validated while the user types.
     */
    private EditText etAccount, etPwd, etCheckPwd;
    private CheckBox checkBox;
    private Logger mLogger;
    private SuperSDKCallback mSuperSDKCallback;
    /**
     * Extra key for the address passed to MemberArticleActivity.
     */
    private static final String INTENT_URL = "INTENT_URL";
    private static final String COPYRIGHT_URL = "https://www.gameportal.example/copyright.html";
    /**
     * Filled by checkAccountValid on each bind attempt, even when validation fails, and read by
     * callWecanRegisterApi.
     */
    private String account;
    private String password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bindguestaccount);
        mLogger = SuperSDKManager.mLogger;
        mSuperSDKCallback = SuperSDKManager.mSuperSDKCallback;
        initView();
    }

    private void initView() {
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView questionIcon = (ImageView) findViewById(R.id.questionicon);
        questionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click question icon");
                showAlertMessage();
            }
        });
        etAccount = (EditText) findViewById(R.id.et_account);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etCheckPwd = (EditText) findViewById(R.id.et_pwd2);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        Button btnRegister = (Button) findViewById(R.id.btnregister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click bind");
                startBinding();
            }
        });
        TextView member = (TextView) findViewById(R.id.member);
        member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click member");
                Intent intent = new Intent(GuestBindingActivity.this, MemberArticleActivity.class);
                intent.putExtra(INTENT_URL, COPYRIGHT_URL);
                startActivity(intent);
            }
        });
        ImageView eye = (ImageView) findViewById(R.id.eyea2);
        // Show the password in plain text only while the eye icon is held down
        eye.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked strips the pointer index bits, so ACTION_DOWN and ACTION_UP
                // compare correctly.
                int action = event.getActionMasked();
                mLogger.showLog(Logger.LogLevel.DEBUG, "Action event : " + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mLogger.showLog(Logger.LogLevel.DEBUG, "ACTION_DOWN");
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    case MotionEvent.ACTION_UP:
                        mLogger.showLog(Logger.LogLevel.DEBUG, "ACTION_UP");
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                    // Moving the finger keeps the current state, so the text stays visible while
                    // the icon is held.
                    case MotionEvent.ACTION_MOVE:
                        break;
                    // Any other action, such as ACTION_CANCEL, masks the password again so it does
                    // not stay visible.
                    default:
                        mLogger.showLog(Logger.LogLevel.DEBUG, "DEFAULT");
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;

                }
                // Returning true consumes the event, so this view keeps receiving the rest of the
                // gesture, including ACTION_UP.
                return true;
            }
        });
    }
    private void startBinding() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "startBinding method");
        final String validMsg = checkAccountValid();
        // An empty message means every check passed.
        if (StringUtils.isEmpty(validMsg)) {
            callWecanRegisterApi();
        } else {
            showErrorMessage(validMsg, this);
        }
    }

    /**
     * Returns the message of the first failing rule, or "" when all rules pass. The order is:
     * empty account, empty password, account length, password length, confirmation match, then the
     * checkbox. For example, a 4-character account fails with the account length message even if
     * the password is also wrong.
     */
    private String checkAccountValid() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "checkAccountValid method");
        String checkPwd = etCheckPwd.getText().toString();
        account = etAccount.getText().toString();
        password = etPwd.getText().toString();
        final String badAccountMsg = "帳號必須為 " + ACCOUNT_MINIMUM_LENGTH + " ~ " + MAXIMUM_LENGTH + " 個字";
        final String badPasswordMsg = "密碼必須為 " + PASSWORD_MINIMUM_LENGTH + " ~ " + MAXIMUM_LENGTH + " 個字";
        final String twoPasswordMismatch = "兩次密碼輸入不一樣";
        final String mustAgreeServiceTerm = "必須同意服務條款";
        final String isEmptyMsgEmail = "請輸入帳號";
        final String isEmptyMsgPassword = "請輸入密碼";
        if (StringUtils.isEmpty(account)) {
            return isEmptyMsgEmail;
        }
        if (StringUtils.isEmpty(password)) {
            return isEmptyMsgPassword;
        }
        // Lengths count UTF-16 chars as String.length does, not visible characters.
        if (account.length() < ACCOUNT_MINIMUM_LENGTH || account.length() > MAXIMUM_LENGTH) {
            return badAccountMsg;
        }
        if (password.length() < PASSWORD_MINIMUM_LENGTH || password.length() > MAXIMUM_LENGTH) {
            return badPasswordMsg;
        }
        // Exact, case-sensitive comparison with the confirmation field.
        if (!password.equals(checkPwd)) {
            return twoPasswordMismatch;
        }
        if (!checkBox.isChecked()) {
            return mustAgreeServiceTerm;
        }
        return "";
    }

    /**
     * The uuid and the device ID both take WecanUtil.googleAAID, so the two carry the same value.
     */
    private void callWecanRegisterApi() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "callWecanRegisterApi method");
        final String uuid = WecanUtil.googleAAID;
        final MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(account);
        mapCommponent.setPassword(password);
        mapCommponent.setUuid(uuid);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // Computed from the map as filled so far, so any new field must be set above this line.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
        final ApiComponent apiComponent = new ApiComponent();
        apiComponent.regBindApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API bind success ");
                // Success reports only the tag "GuestBinding", with no session, and closes the
                // form.
                mSuperSDKCallback.onSuccess(new Info("GuestBinding"));
                finish();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan bind fail : " + errorMsg);
                mSuperSDKCallback.onFail(new ErrorInfo(errorCode, errorMsg));
                // The base dialog only dismisses itself, so the form stays open for corrections.
                showErrorMessage(errorMsg, GuestBindingActivity.this);
            }
        });
    }

    /**
     * Shows the account rules text, read by name through WecanUtil.getStringFromXml.
     */
    private void showAlertMessage() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "showAlertMessage method");
        new AlertDialog.Builder(this).setTitle("帳號規則").
                setMessage(WecanUtil.getStringFromXml(this, "alertMessage")).
                setPositiveButton("確認", null)
                .show();
    }
}
