/*
 * Shows a web page inside the base page frame, taking the title and URL from intent extras and
 * optionally adding a share button to the title bar. The static starters pack the extras through
 * ActivityStack.start, and onCreate unpacks them before setting up the WebView.
 */
package com.sydalio.daijia.alliance.common;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.util.ShareHelper;

public class WebViewActivity extends BaseActivity {


    @BindView(R.id.web_view) WebView webView;

    private String title;
    private String url;
    private boolean share;
    private String shareContent;

    public static void start(String title, String url) {
        // A null title or URL is skipped by ActivityStack.start, so the matching getStringExtra
        // returns null.
        ActivityStack.start(WebViewActivity.class, "title", title, "url", url);
    }

    public static void startWithShare(String title, String url, boolean share, String shareContent) {
        ActivityStack.start(WebViewActivity.class, "title", title, "url", url, "share", share, "shareContent", shareContent);
    }


    private void readIntentExtras() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        share = getIntent().getBooleanExtra("share", false);
        shareContent = getIntent().getStringExtra("shareContent");
    }

    @Override
    protected void onRightClick() {
        ShareHelper.share(title, shareContent, url);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the base frame must exist before setContentView, the layout must be
        // inflated before ButterKnife.bind looks up web_view, and the extras must be read before
        // initWebView uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        readIntentExtras();
        initWebView();
    }

    protected void initWebView() {
        setTitle(title);
        if (share) {
            setRightText("分享");
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideWaiting();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // The waiting overlay stays up until onPageFinished hides it.
        showWaiting();
        webView.loadUrl(url);
    }

}
