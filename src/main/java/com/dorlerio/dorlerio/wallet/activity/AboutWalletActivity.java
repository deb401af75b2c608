/*
 * Shows the wallet help page in a WebView, with a toolbar whose back arrow closes the screen.
 * onCreate sets the layout, then wires the toolbar and starts the page load. The WebView is shown,
 * and the pulsing loading view hidden, only once the page reports that it has finished.
 */
package com.dorlerio.dorlerio.wallet.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.custom.view.PulsateLoadingView;
import com.dorlerio.solib.DorlerioAPI;

/**
 * desc: 钱包帮助中心
 */
public class AboutWalletActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_wallet);

        // Both init calls need the layout set on the line above, since each looks up its views by
        // id.
        initToolbar();
        initWebView();

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initWebView() {
        final WebView webView = (WebView) findViewById(R.id.about_wallet_web_view);
        final PulsateLoadingView loadingView = (PulsateLoadingView) findViewById(R.id.about_wallet_loading_view);

        //添加useragent
        String ua = webView.getSettings().getUserAgentString();
        // The suffix is appended straight onto the device's default string with no separator, so
        // the server receives both parts joined together.
        webView.getSettings().setUserAgentString(ua + "ShopApp-Android-3.2.3");

        //webView完成加载后，显示webView,隐藏加载页面
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished load in this WebView, so later navigations also show the
                // page and hide the loader again.
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        });

        webView.loadUrl(DorlerioAPI.RELEASE_API_URL + "/h5/wallet");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
