/*
 * Binds a phone number to the stored platform account in two steps. The user picks a region from a
 * popup list, enters a number and requests a verification code, then submits that code. initData
 * loads the account, logger, API component and region labels, and must run before initView, which
 * wires the views and relies on those fields. Both requests build a parameter map with the same
 * account, game ID, mobile and country code, sign it with EncryptionUtils and send it through
 * ApiComponent. Only a successful bind reports to the SDK callback and closes the screen; a
 * failure of either request shows the server message.
 */
package com.fenranix.auth.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.SpinerPopWindow;
import com.fenranix.auth.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MobileBindingActivity extends BaseActivity {

    private SpinerPopWindow mSpinerPopWindow;
    private Logger mLogger;
    private List<String> list;
    private TextView tvCountry;
    private EditText teleNumber;
    private Button btnSendVerificationCode;
    private EditText edtVerificationCode;
    private Button btnOk;
    /**
     * Platform account read from shared preferences once in initData; every request sends this
     * value, so an account changed elsewhere while the screen is open is not picked up.
     */
    private String account;
    private ApiComponent apiComponent;
    /**
     * Region code last derived from the label. Both request methods overwrite it from the current
     * selection, so if the region changes between sending and binding, the bind uses the new one.
     */
    private String countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protaitfragment_guestunbindphone);
        initData();
        initView();
    }

    private void initData() {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(this);
        mLogger = SuperSDKManager.mLogger;
        apiComponent = new ApiComponent();
        account = sharedPreferencesUtils.getPlatAccount();
        // Labels take the form name/code, e.g. "香港/852"; the selected label is shown in tvCountry
        // and later handed to StringUtils.getCountryCode.
        list = new ArrayList<String>();
        list.add("台灣/886");
        list.add("香港/852");
        list.add("澳門/853");
        list.add("新加坡/65");
        list.add("馬來西亞/60");
    }

    private void initView() {
        // onItemClickListener is a field initializer, so it already exists when this runs during
        // onCreate.
        mSpinerPopWindow = new SpinerPopWindow<String>(this, list, onItemClickListener);
        ImageView imgBack = (ImageView) findViewById(R.id.btn_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvCountry = (TextView) findViewById(R.id.tv_country);
        tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click county view");
                // Matches the popup's width to the region field each time it opens, since the
                // field's width is only known after layout.
                mSpinerPopWindow.setWidth(tvCountry.getWidth());
                mSpinerPopWindow.showAsDropDown(tvCountry);
                // Swaps the arrow icon and background of the region field while the list is shown.
                setTextImage(R.drawable.blueicon_down);
            }
        });
        teleNumber = (EditText) findViewById(R.id.telenumber);
        btnSendVerificationCode = (Button) findViewById(R.id.btn_send_verification_code);
        btnSendVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "click send verification code");
                String phoneNumber = teleNumber.getText().toString();
                // The field still showing the placeholder prompt is taken to mean no region was
                // chosen; picking from the list replaces that text.
                if ("請選擇國碼".equals(tvCountry.getText().toString())) {
                    showErrorMessage("請選擇地區", MobileBindingActivity.this);
                } else if (StringUtils.isEmpty(phoneNumber)) {
                    showErrorMessage("請輸入電話", MobileBindingActivity.this);
                } else
                    callVerificationApi(phoneNumber);
            }
        });
        edtVerificationCode = (EditText) findViewById(R.id.edt_verification_code);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "click bind phone");
                String verificationCode = edtVerificationCode.getText().toString();
                String phoneNumber = teleNumber.getText().toString();
                // Repeats the send-button checks and adds the code check; the number typed now is
                // sent, which may differ from the one the code was requested for.
                if ("請選擇國碼".equals(tvCountry.getText().toString())) {
                    showErrorMessage("請選擇地區", MobileBindingActivity.this);
                } else if (StringUtils.isEmpty(phoneNumber)) {
                    showErrorMessage("請輸入電話", MobileBindingActivity.this);
                } else if (StringUtils.isEmpty(verificationCode)) {
                    showErrorMessage("請輸入手機驗證碼", MobileBindingActivity.this);
                } else {
                    callAuthCodeApi(verificationCode);
                }
            }
        });
    }

    private void callVerificationApi(String phoneNumber) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "phoneNumber method");
        countryCode = StringUtils.getCountryCode(tvCountry.getText().toString());
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setAccount(account);
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setMobile(phoneNumber);
        mapCommponent.setCountryCode(countryCode);
        // The verify value is computed from the map after all other fields are set, so a field
        // added after this line would not be covered by it.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
        apiComponent.authSendApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API verification api success ");
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API verification api : " + errorMsg);
                showErrorMessage(errorMsg, MobileBindingActivity.this);
            }
        });
    }

    private void callAuthCodeApi(String verificationCode) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "verificationCode method");
        // Read once here and captured by the callback, so the listener registered at this moment
        // receives the result.
        final SuperSDKCallback superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        String phoneNumber = teleNumber.getText().toString();
        countryCode = StringUtils.getCountryCode(tvCountry.getText().toString());

        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setAccount(account);
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setMobile(phoneNumber);
        mapCommponent.setCountryCode(countryCode);
        // Unlike the send request, this map also carries the code the user typed.
        mapCommponent.setCode(verificationCode);
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
        apiComponent.callAuthCodeApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API Auth code api success");
                // Reports success to the game with an Info tagged "WecanMobileBinding" before
                // closing the screen.
                superSDKCallback.onSuccess(new Info("WecanMobileBinding"));
                finish();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API Auth code api : " + errorMsg);
                showErrorMessage(errorMsg, MobileBindingActivity.this);
                // Failure both shows the message and forwards the error code to the SDK callback,
                // but the screen stays open so the user can retry.
                superSDKCallback.onFail(new ErrorInfo(errorCode, errorMsg));
            }
        });
    }

    private void setTextImage(int resId) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "setTextImage method");
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvCountry.setCompoundDrawables(null, null, drawable, null);
        tvCountry.setBackground(getResources().getDrawable(R.drawable.textarea_focused));
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mLogger.showLog(Logger.LogLevel.VERBOSE, "select county");
            // Dismisses the popup before updating the field; e.g. position 1 sets the text to
            // "香港/852".
            mSpinerPopWindow.dismiss();
            tvCountry.setText(list.get(position));
        }
    };
}
