/*
 * Shows an agreement page in a web view and lets the user go on to fill in the agreement for the
 * order named by the oid extra. The toast in onCreate tells the user to read the page and tap the
 * top-right menu button, which opens the write screen with the same oid.
 */
package com.dorlerio.dorlerio.order.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.utils.UIUtils;

public class EmptyAgreementActivity extends BaseActivity {

    WebView activity_empty_agreement_webview;
    private static String AGREEMENT_URL="http://h5.agreement.example/special/contractl/";
    public static String OID="oid";

    private String oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_agreement);

        oid=getIntent().getStringExtra(OID);

        initToolbar();
        initWebView();
        Toast.makeText(this,"请阅读协议并点击右上角按钮填写协议",Toast.LENGTH_SHORT).show();
    }

    private void initToolbar() {
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmptyAgreementActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty_agreement, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the agreement item is consumed here, and returning true ends its handling; other
        // items go to the base class.
        if(item.getItemId()==R.id.empty_agrument_menu)
        {
            UIUtils.showWriteAgreementActivity(this,oid);
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initWebView() {
        activity_empty_agreement_webview =(WebView)findViewById(R.id.activity_empty_agreement_webview);
        // LOAD_NO_CACHE makes the page load from the network rather than the web view's cache, so
        // each open shows the current text.
        activity_empty_agreement_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        activity_empty_agreement_webview.loadUrl(AGREEMENT_URL);
    }
}
