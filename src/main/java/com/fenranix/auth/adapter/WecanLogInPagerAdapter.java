package com.fenranix.auth.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenranix.auth.fragment.AccountLoginFragment;
import com.fenranix.auth.fragment.AccountRegisterFragment;
import com.fenranix.auth.fragment.BaseFragment;
import com.fenranix.auth.fragment.MobileLoginFragment;

/**
 * There are three pages: login at index 0, mobile login at index 1 and register at index 2.
 * Titles come from the same array by index.
 */
public class WecanLogInPagerAdapter extends FragmentPagerAdapter {

    private static final String[] titles = new String[]{"帳號登入", "手機登入", "帳號註冊"};

    public WecanLogInPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any index other than 0 to 2 returns null. getCount keeps the pager within 0 to 2, so the
        // array and this switch must change together.
        BaseFragment fragment = null;

        switch (position) {
            case 0:
                fragment = new AccountLoginFragment();
                break;
            case 1:
                fragment = new MobileLoginFragment();
                break;
            case 2:
                fragment = new AccountRegisterFragment();
                break;
            default:
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public String getPageTitle(int position) {
        return titles[position];
    }
}
