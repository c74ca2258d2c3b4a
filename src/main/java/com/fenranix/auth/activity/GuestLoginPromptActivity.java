/*
 * Prompt shown before a guest login, with three choices. The register image opens
 * WecanLoginCenterActivity with EXTRA_REGISTER_PAGE set to true. Cancel opens LoginMainActivity
 * and closes this screen. OK logs in as a guest, sending only the game ID and the device
 * identifier, signed with md5VerifyCode2, to the login API. On success a "Guest" session goes to
 * the shared SuperSDKCallback, and the account, login type, uuid and auto-login flag are saved
 * before the screen finishes. On failure the error is reported, and the base dialog is shown if
 * the activity is still running.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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

public class GuestLoginPromptActivity extends BaseActivity {
    /**
     * Key of the boolean extra sent with the register intent.
     */
    private static final String EXTRA_REGISTER_PAGE = "extra_register_pge";
    private Logger mLogger;

    @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guset_loginprompt_fragment);
        mLogger = SuperSDKManager.mLogger;
        initView();
    }

    private void initView(){
        ImageView accountRegist=(ImageView)findViewById(R.id.accountregist);
        accountRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays open underneath, unlike the cancel path, which finishes it.
                Intent intent = new Intent(GuestLoginPromptActivity.this, WecanLoginCenterActivity.class);
                intent.putExtra(EXTRA_REGISTER_PAGE, true);
                startActivity(intent);
            }
        });
        Button buttonCancel = (Button) findViewById(R.id.btn_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.LogLevel.VERBOSE,"Click cancel");
                startActivity(new Intent(GuestLoginPromptActivity.this, LoginMainActivity.class));
                finish();
            }
        });
        Button buttonOk=(Button)findViewById(R.id.btn_ok);
        buttonOk.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The callback and uuid are read once per click and captured by the HTTP callback
                // below.
                final SuperSDKCallback superSDKCallback=SuperSDKManager.mSuperSDKCallback;
                final String uuid=WecanUtil.googleAAID;
                MapCommponent mapCommponent=new MapCommponent();
                mapCommponent.setGameId(SuperSDKManager.gameID);
                mapCommponent.setUuid(uuid);
                // The verify value covers only the game ID and the uuid, so it must be computed
                // after both are set.
                mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
                ApiComponent apiComponent=new ApiComponent();
                apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        mLogger.showLog(Logger.LogLevel.DEBUG,"Call Wecan API Wecan login success");
                        final LoginResponse loginResponse=(LoginResponse)obj;
                        // Missing info data is reported with code "-1", and the prompt stays open
                        // with no dialog.
                        if(loginResponse.getInfoData() == null){
                            final String errorMsg="伺服器錯誤";
                            superSDKCallback.onFail(new ErrorInfo("-1",errorMsg));
                            mLogger.showLog(Logger.LogLevel.ERROR,"Json info data is null !!");
                        }else {
                            final String session=loginResponse.getResponseSession();
                            final Info info=loginResponse.getInfoData();
                            final String account=info.getMemberAccount();
                            // The callback receives the session before the preferences are
                            // written.
                            superSDKCallback.onSuccess(new com.fenranix.auth.model.callback.Info("Guest",session));
                            final SharedPreferencesUtils sharedPreferencesUtils=new SharedPreferencesUtils(getBaseContext());
                            sharedPreferencesUtils.setPlatformAccount(account);
                            sharedPreferencesUtils.setLoginType("Guest");
                            // Stores the same uuid that was sent in the request, the device
                            // identifier.
                            sharedPreferencesUtils.setUuid(uuid);
                            sharedPreferencesUtils.setIsAutoLogin(true);
                            finish();
                        }
                    }
                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        mLogger.showLog(Logger.LogLevel.ERROR,"Call Wecan API guest login fail : "+errorMsg);
                        superSDKCallback.onFail(new ErrorInfo(errorCode,errorMsg));
                        // Skips the dialog once the activity is finishing; the base method checks
                        // this as well.
                        if (!isFinishing()){
                            showErrorMessage(errorMsg, GuestLoginPromptActivity.this);
                        }
                    }
                });
            }
        });
    }
}
