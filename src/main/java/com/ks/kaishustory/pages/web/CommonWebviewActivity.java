/*
 * Opens a url either inside this activity's WebView or, with OUT_FLAG_BROWSER, in whatever app
 * handles the url. The static starters build the intent, and the activity reads the title and url
 * back from its extras when the base activity asks for its title and view. Back navigates the
 * WebView's history before leaving, and the WebView is destroyed with the activity.
 */
package com.ks.kaishustory.pages.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;

/**
 * 通用网页: shows a url with a title. outFlag 1 sends the page to the system browser instead.
 */
public class CommonWebviewActivity extends KSAbstractActivity {

    private static final String KEY_TITLE = "web_title";
    private static final String KEY_URL = "web_url";
    public static final int OUT_FLAG_BROWSER = 1;

    private WebView webView;

    public static void startActivity(Context context, String title, String url) {
        startActivity(context, title, url, 0);
    }

    public static void startActivity(Context context, String title, String url, int outFlag) {
        // An empty url starts nothing, in either mode.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent;
        if (outFlag == OUT_FLAG_BROWSER) {
            // In browser mode the title is dropped; the system picks the app that views the url.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent(context, CommonWebviewActivity.class);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_URL, url);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as an application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_common_webview;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        String title = getIntent().getStringExtra(KEY_TITLE);
        // A missing title extra shows an empty title instead of null.
        return title == null ? "" : title;
    }

    @Override
    protected String getUmPageName() {
        return "网页";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is on, so pages that need scripts work inside the app.
        webView.getSettings().setJavaScriptEnabled(true);
        // 页内链接留在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the pages visited inside the WebView and closes the activity only when
        // there is no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before super so the WebView's resources are freed while the activity still
            // exists.
            webView.destroy();
        }
        super.onDestroy();
    }
}
