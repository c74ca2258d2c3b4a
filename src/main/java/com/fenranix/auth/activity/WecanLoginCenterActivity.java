/*
 * Hosts the login pages in a ViewPager with tabs supplied by WecanLogInPagerAdapter. An intent
 * flag decides whether it opens on page index 2 and where the back icon leads: from that entry the
 * icon just closes, otherwise it reopens LoginMainActivity. The system back key always reopens
 * LoginMainActivity.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.adapter.WecanLogInPagerAdapter;

public class WecanLoginCenterActivity extends AppCompatActivity {
    private static final String EXTRA_REGISTER_PAGE = "extra_register_pge";
    private Logger mLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogger = SuperSDKManager.mLogger;
        setContentView(R.layout.protaitactivity_wecanlogin);
        WecanLogInPagerAdapter myPagerAdapter = new WecanLogInPagerAdapter(getSupportFragmentManager());
        mLogger.showLog(Logger.LogLevel.VERBOSE, "Init PagerAdapter");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_main);
        viewPager.setAdapter(myPagerAdapter);
        // Defaults to false when the extra is absent; declared final because the back-icon
        // listener reads it.
        final boolean isRegister = getIntent().getBooleanExtra(EXTRA_REGISTER_PAGE, false);
        // Set before setupWithViewPager so the TabLayout selects the matching tab when it
        // attaches.
        if (isRegister)
            viewPager.setCurrentItem(2);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_main);
        tabLayout.setupWithViewPager(viewPager);
        mLogger.showLog(Logger.LogLevel.VERBOSE, "Set view pager");

        ImageView imageView = (ImageView) findViewById(R.id.btn_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click back button");
                if (isRegister) {
                    mLogger.showLog(Logger.LogLevel.VERBOSE, "Is form register");
                    finish();
                } else {
                    mLogger.showLog(Logger.LogLevel.VERBOSE, "Is form Login view");
                    // Starts LoginMainActivity and then finishes, so this screen is replaced
                    // rather than left beneath it.
                    Intent intent = new Intent(WecanLoginCenterActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Ignores the register flag, unlike the back icon, so both entry paths return to
        // LoginMainActivity here.
        Intent intent = new Intent(WecanLoginCenterActivity.this, LoginMainActivity.class);
        startActivity(intent);
        finish();
    }
}
