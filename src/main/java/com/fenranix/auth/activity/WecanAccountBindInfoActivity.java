/*
 * Shows the phone number saved in shared preferences for the bound account; the OK button only
 * closes the screen.
 */
package com.fenranix.auth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenranix.auth.R;
import com.fenranix.auth.utils.SharedPreferencesUtils;

public class WecanAccountBindInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bind_phone);
        initView();
    }

    private void initView() {
        final SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtPhoneNumber = (TextView) findViewById(R.id.phone_number);
        // Read once at creation, so a number saved while the screen is open is not shown until the
        // screen is recreated.
        txtPhoneNumber.setText(sharedPreferencesUtils.getPhone());
    }

}
