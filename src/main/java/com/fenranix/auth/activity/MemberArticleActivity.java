package com.fenranix.auth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenranix.auth.R;

/**
 * Shows the web page given as INTENT_URL, under the title given as extra_title when there is one.
 */
public class MemberArticleActivity extends Activity {

    private static final String INTENT_URL = "INTENT_URL";
    private static final String EXTRA_TITLE = "extra_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_article);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getUrl());
    }

    protected String getUrl() {
        return getIntent().getStringExtra(INTENT_URL);
    }
}
