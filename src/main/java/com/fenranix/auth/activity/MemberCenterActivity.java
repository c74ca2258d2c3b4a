/*
 * Shows the member center. The stored platform account fills the account field and the back icon
 * closes the screen. Logout ends the session through SuperSDKManager, then reports success with an
 * empty Info to the shared SDK callback. The service button opens the customer-service web view,
 * passing on the sid this activity was started with plus a localized title.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.SharedPreferencesUtils;

public class MemberCenterActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "extra_title";
    /**
     * Key under which the caller's sid arrives; it is forwarded unchanged under the same key to
     * CustomerServiceWebViewActivity.
     */
    private static final String EXTRA_SID = "extra_sid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);

        final SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(this);
        EditText edtAccount = (EditText)findViewById(R.id.edtAccount);
        final Button btnLogout = (Button)findViewById(R.id.btnLogout);
        Button btnServiceQuestion = (Button)findViewById(R.id.btnServicerQuestion);
        final ImageView btnBack = (ImageView)findViewById(R.id.btn_back);


        // Filled from SharedPreferences, which the login paths write after a successful platform
        // login.
        edtAccount.setText(sharedPreferencesUtils.getPlatAccount());

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuperSDKManager superSDKManager = SuperSDKManager.instance(MemberCenterActivity.this);
                // logout is called before the callback fires, so the game is notified only after
                // it returns; an empty Info is what signals the logout as a success.
                superSDKManager.logout();
                SuperSDKCallback superSDKCallback = SuperSDKManager.mSuperSDKCallback;
                superSDKCallback.onSuccess(new Info());
                finish();
            }
        });

        btnServiceQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sid is read at click time from the intent that started this activity, so a
                // missing extra is forwarded as null.
                String sid = getIntent().getStringExtra(EXTRA_SID);
                String title = getResources().getString(R.string.customer_service);
                Intent intent = new Intent(MemberCenterActivity.this, CustomerServiceWebViewActivity.class);
                intent.putExtra(EXTRA_TITLE, title);
                intent.putExtra(EXTRA_SID, sid);
                startActivity(intent);
            }
        });
    }
}
