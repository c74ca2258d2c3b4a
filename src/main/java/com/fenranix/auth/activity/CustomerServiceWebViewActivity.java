package com.fenranix.auth.activity;

import android.net.Uri;

/**
 * The customer service page of the member portal, titled by extra_title, for the server id given
 * as extra_sid (left out when null).
 */
public class CustomerServiceWebViewActivity extends MemberArticleActivity {

    private static final String EXTRA_SID = "extra_sid";
    private static final String SERVICE_URL = "https://www.member-portal.example/site/member/service";

    @Override
    protected String getUrl() {
        Uri.Builder builder = Uri.parse(SERVICE_URL).buildUpon();
        String sid = getIntent().getStringExtra(EXTRA_SID);
        if (sid != null) {
            builder.appendQueryParameter("sid", sid);
        }
        return builder.build().toString();
    }
}
