/*
 * Shows one article page in a WebView. onCreate reads the id, title and content extras, then
 * builds a share link and a load URL that carries the local access token. It then sets up the
 * toolbar and WebView settings and loads the page; initWebView must run before initView, because
 * initView uses the webView field it assigns. After each page finishes, injected JavaScript makes
 * matching images clickable, and a click calls JavascriptOpenImageInterface to open
 * ImagePreviewActivity. The share menu item shows a ShareDialog through the managed-dialog calls
 * showDialog and onCreateDialog.
 */
package com.dorlerio.dorlerio.market.fashion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.imkit.ReceivePushActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.multi_image_preview.ImagePreviewActivity;
import com.melrovia.dorlerio.share.ShareDialog;

public class ArticleProfileActivity extends BaseActivity {
    public static final String ID_FLAG = "id_flag";
    public static final String TITLE_FLAG = "title_flag";
    public static final String CONTENT_FLAG = "content_flag";
    /**
     * Managed-dialog id; onCreateDialog builds the dialog on the first showDialog call only, and
     * later calls reuse it.
     */
    private final int DIALOG_SHARE = 1;
    private ProgressWebView webView;
    private String id;
    private String title;
    private String content;
    private String shareLink;
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_profile);

        // A missing extra is null, and string concatenation turns it into the text "null" inside
        // both URLs.
        id = getIntent().getStringExtra(ID_FLAG);
        title = getIntent().getStringExtra(TITLE_FLAG);
        content = getIntent().getStringExtra(CONTENT_FLAG);
        shareLink = "http://news.shop.example/details/" + id;
        // The news host, the article path and the local access token as a query parameter.
        link = Client.getNewsHostName() + "/details/" + id + "?accessToken=" + Token.getLocalAccessToken(this);
        initToolbar();
        initWebView();
        initView();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The parameter id hides the field of the same name here.
        switch (id) {
            case DIALOG_SHARE:
                ShareDialog dialog = new ShareDialog(this, title, content, shareLink);
                dialog.setCanceledOnTouchOutside(true);
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }


    private void initWebView() {
        webView = (ProgressWebView) findViewById(R.id.article_profile_container);
        WebSettings settings = webView.getSettings();

        String oldUa = webView.getSettings().getUserAgentString();
        // The server sees the default user agent string with the app tag appended directly.
        String newUa = oldUa + "ShopApp-Android-1.1.0";
        settings.setUserAgentString(newUa);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        //设置 缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        settings.setDatabaseEnabled(true);
        //开启 Application Caches 功能
        settings.setAppCacheEnabled(true);

        // This replaces the earlier cache mode. Offline, cached pages are used when present. The
        // choice is made once at setup, not when connectivity changes.
        if (DeviceUtils.isNetConnected(this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Images load automatically from KitKat on; on older versions automatic image loading is
        // off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and the field is then nulled so the
        // activity no longer references it.
        webView.destroy();
        super.onDestroy();
        webView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // The share dialog opens and super is still called.
            showDialog(DIALOG_SHARE);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log(AppManager.getInstance().getStackSize() + "数量");
                // Back from the toolbar also finishes any ReceivePushActivity still in
                // AppManager's stack before finishing this one.
                if (AppManager.getInstance().containActivity(ReceivePushActivity.class)) {
                    AppManager.getInstance().finishActivity(ReceivePushActivity.class);
                }
                finish();
            }
        });
    }

    //初始Webview
    private void initView() {
        //设置Web视图
        webView.addJavascriptInterface(new JavascriptOpenImageInterface(),"imagelistner");

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //添加图片点击事件
                addImageClickListner();
            }
        });
        webView.loadUrl(link);

    }


    //获取网页中全部图片的URL
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        webView.loadUrl("javascript:(function() {"+
                "        var img = document.getElementsByTagName(\"img\");"+
                "        var arr = [];"+
                "        var index;"+
                "        for (var i = 0, length = img.length; i < length; i++) {"+
                "            if(img[i].src.match(/blogpicture/)!=null){"+

                "            img[i].index = arr.length;"+
                "            arr.push(img[i].src);"+
                "            img[i].onclick = function() {"+
                "                window.imagelistner.openImage(arr, this.index);"+
                "            }}"+
                "        }"+
                "    })()");
    }
    private class JavascriptOpenImageInterface {
        public JavascriptOpenImageInterface() {
        }

        @JavascriptInterface
        public void openImage(String [] imgs, int position) {
            Intent intent = new Intent(ArticleProfileActivity.this, ImagePreviewActivity.class);
            intent.putExtra("extra_url", imgs[position]);
            startActivity(intent);
        }
    }
}
