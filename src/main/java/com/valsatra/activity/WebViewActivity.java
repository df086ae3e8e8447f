/*
 * Shows one web page in a WebView. The title and the address come from the two intent extras that
 * startWebViewActivity writes.
 */
package com.valsatra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsatra.R;
import com.valsatra.base.CustomActionBarActivity;

/**
 * 网页：标题显示在自定义标题栏，WebView 加载传入的地址
 */
public class WebViewActivity extends CustomActionBarActivity {

    /**
     * Intent extra keys. startWebViewActivity writes them and onCreate reads them, so the two
     * places must use the same keys.
     */
    private static final String TITLE = "TITLE";
    private static final String URL = "URL";

    public static void startWebViewActivity(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initCustomActionBar(getIntent().getStringExtra(TITLE));
        WebView webView = (WebView) findViewById(R.id.webView);
        // 页面内的跳转留在本页打开
        webView.setWebViewClient(new WebViewClient());
        // The address is read from the intent once, in onCreate, and passed to the WebView
        // unchanged.
        webView.loadUrl(getIntent().getStringExtra(URL));
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

}
