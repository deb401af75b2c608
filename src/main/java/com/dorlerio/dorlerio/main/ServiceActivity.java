/*
 * Hosts a WebView that loads a page URL passed in the launching intent, adds the locally stored
 * access token as a query parameter, and titles the toolbar from the page once it loads. Links
 * using the "dorlerio:" scheme are caught by the WebViewClient and split by the nested
 * DorleRioURLParser into an action and query pairs. These open native goods, seller-profile or
 * news screens, sometimes after an API lookup. When the page asks for a file, its callback is
 * stored in one of two fields and a system content chooser is launched; onActivityResult hands the
 * picked URI or URIs back to whichever callback is pending and then clears it. Back navigation
 * walks the WebView history before leaving the screen.
 */
package com.dorlerio.dorlerio.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.imkit.ReceivePushActivity;
import com.dorlerio.dorlerio.market.fashion.FashionNewsActivity;
import com.dorlerio.dorlerio.market.mall.GoodsListActivity;
import com.dorlerio.dorlerio.market.mall.OtherGoodsProfileActivity;
import com.dorlerio.dorlerio.market.seller.SellerProfileActivity;
import com.dorlerio.dorlerio.model.market.GoodsProfile;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.view.PulsateLoadingView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServiceActivity extends BaseActivity {

    /**
     * Extra key under which callers put the page URL; onCreate reads it once.
     */
    public final static String URL_FLAG = "url_flag";
    private String serviceUrl;
    /**
     * One request code is shared by every file-chooser launch; onActivityResult and
     * onActivityResultAboveL only act on results carrying it.
     */
    private int REQUEST_CODE = 0;

    private PulsateLoadingView loadingView;
    private Toolbar toolbar;
    private WebView webView;

    /**
     * Pending single-URI callback from the openFileChooser overloads; it is set before the chooser
     * opens and nulled once a result is delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-URI callback from onShowFileChooser; onActivityResult checks this one before
     * mUploadMessage.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        // The URL must be read before initView runs, because initView ends by loading it.
        serviceUrl = getIntent().getStringExtra(URL_FLAG);
        // The toolbar must be assigned before initView starts loading, since onPageFinished writes
        // the page title into it.
        initToolbar();
        initView();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: step back through page history first, and leave the
                // screen only when none is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    //如果是从消息过来，则销毁消息界面
                    if (AppManager.getInstance().containActivity(ReceivePushActivity.class)) {
                        AppManager.getInstance().finishActivity(ReceivePushActivity.class);
                    }
                    finish();
                }
            }
        });
    }

    private void initView() {
        webView = (WebView) this.findViewById(R.id.service_web);
        loadingView = (PulsateLoadingView) this.findViewById(R.id.service_loading);

        // The hosted page gets JavaScript, script-opened windows and file access.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);

        String ua = webView.getSettings().getUserAgentString();
        // The app tag is appended directly to the default agent string, with no separating space.
        webView.getSettings().setUserAgentString(ua + "DorleRio-Android-3.2.3");

        //网页选择文件时打开文件管理器
        webView.setWebChromeClient(new WebChromeClient() {
            // These overloads carry no @Override because they match methods that older WebView
            // versions call by signature. This one builds the same chooser intent as pickFile
            // inline.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_CODE);

            }

            // acceptType is ignored; the chooser always asks for any type.
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                pickFile();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                pickFile();
            }

            // Returning true tells WebView the app owns valueCallback and will call onReceiveValue
            // itself, which happens in onActivityResultAboveL.
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> valueCallback,
                                             FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = valueCallback;
                pickFile();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A page with no title gets a fixed fallback label in the toolbar.
                String title = view.getTitle();
                if (title == null) {
                    title = "活动";
                }

                toolbar.setTitle(title);
                super.onPageFinished(view, url);
                // The loading view is swapped for the WebView only once a page finishes, so
                // nothing half-rendered shows; later page loads repeat this with no effect.
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isParseSuccess = false;
                // A fresh parser is built per URL because it collects query pairs into its own
                // list.
                DorleRioURLParser parser = new DorleRioURLParser(url);
                if (parser.isDorleRioURL()) {  //是否为自定义格式的URL
                    isParseSuccess = true;
                    // Example: "dorlerio:shop?id=12" gives action "shop" and one pair id=12, so
                    // the first branch below runs.
                    switch (parser.getAction()) {
                        case "shop":  //根据商品ID查看商品详情
                            if (parser.contains("id")) {
                                String id = parser.getString("id");
                                // A non-numeric id such as "abc" sets id to null, which leads to
                                // the error toast rather than a request with goodsId 0.
                                int goodsId = 0;
                                try {
                                    goodsId = Integer.parseInt(id);
                                } catch (NumberFormatException e) {
                                    id = null;
                                }
                                if (id != null) {
                                    // The detail screen gets the id and photo from the server's
                                    // goods record, not the id taken from the URL.
                                    MarketApi.getGoodsProfile(ServiceActivity.this, Token.getLocalAccessToken(ServiceActivity.this), goodsId, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            String result = new String(responseBody);
                                            GoodsProfile goods = new Gson().fromJson(result, GoodsProfile.class);
                                            Intent intent = new Intent(ServiceActivity.this, OtherGoodsProfileActivity.class);
                                            intent.putExtra("id_flag", goods.getId());
                                            intent.putExtra("photo_flag", goods.getPhoto());
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            // Status 0 means no response arrived. Codes of 500 and
                                            // up show the code. Other failures, such as 4xx, show
                                            // nothing.
                                            if (statusCode == 0) {
                                                Toast.makeText(ServiceActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                                            } else if (statusCode >= 500) {
                                                Toast.makeText(ServiceActivity.this, "内部服务器错误：" + statusCode, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(ServiceActivity.this, "数据错误：找不到商品ID", Toast.LENGTH_SHORT).show();
                                }
                            } else if (parser.contains("time")) {//根据时间查看商品列表
                                Intent intent = new Intent(ServiceActivity.this, GoodsListActivity.class);
                                intent.putExtra("market_flag", "design");
                                intent.putExtra("country_flag", "kr");
                                intent.putExtra("time_flag", parser.getString("time"));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ServiceActivity.this, GoodsListActivity.class);
                                intent.putExtra("market_flag", "design");
                                intent.putExtra("country_flag", "kr");
                                startActivity(intent);
                            }
                            break;
                        case "userInfo":
                            if (parser.contains("uid")) {
                                //获取用户信息
                                String userId = parser.getString("uid");
                                // A bare "uid" with no "=" passes contains but parses to a null
                                // value, and this check skips it.
                                if (userId != null) {
                                    if (!DeviceUtils.isNetConnected(ServiceActivity.this)) {
                                        Toast.makeText(ServiceActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
                                    } else {
                                        UserApi.getUserProfile(ServiceActivity.this, Token.getLocalAccessToken(ServiceActivity.this), userId, new JsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                super.onSuccess(statusCode, headers, response);
                                                Gson gson = new Gson();
                                                Profile sellerProfile = gson.fromJson(response.toString(), Profile.class);
                                                String userRole = sellerProfile.getRole();
                                                Intent intent = new Intent(ServiceActivity.this, SellerProfileActivity.class);
                                                // The seller id is re-read from the URL and parsed
                                                // to int, while the role comes from the fetched
                                                // profile.
                                                intent.putExtra("id_flag", Integer.parseInt(parser.getString("uid")));
                                                intent.putExtra("role_flag", userRole);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                                if (statusCode == 0) {
                                                    Toast.makeText(ServiceActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        });

                                    }
                                }
                            }
                            break;
                        case "news":
                            if (parser.contains("position")) {
                                String position = parser.getString("position");
                                if (position != null) {
                                    // The offline toast does not stop the next check, so an
                                    // "index" position still opens the news screen.
                                    if (!DeviceUtils.isNetConnected(ServiceActivity.this)) {
                                        Toast.makeText(ServiceActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
                                    }
                                    if (position.equals("index")) {
                                        startActivity(new Intent(ServiceActivity.this, FashionNewsActivity.class));
                                    }

                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // True for every dorlerio: URL, even one with an unknown action that does nothing,
                // so WebView never tries to load the custom scheme; any other URL returns false
                // and loads normally.
                return isParseSuccess;
            }
        });

        LogUtil.log(serviceUrl);
        // The token is joined with "?", so this assumes serviceUrl carries no query string of its
        // own.
        webView.loadUrl(serviceUrl + "?access_token=" + Token.getLocal(this).getAccessToken());
    }

    /**
     * Shared chooser launch for the callback-based overloads and onShowFileChooser; the result
     * comes back through onActivityResult by REQUEST_CODE.
     */
    public void pickFile() {
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooserIntent.setType("*/*");
        startActivityForResult(Intent.createChooser(chooserIntent, "File Browser"), REQUEST_CODE);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE) {
            // A chooser result with no pending callback is dropped.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                return;
            }
            // Cancelling, or returning no intent, yields null. The null must still be passed to
            // the callback, because WebView waits for an answer before it can open another
            // chooser.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // When the Lollipop callback is pending it takes precedence, and the single result
            // computed above goes unused.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }


    }


    /**
     * Turns the chooser result into a URI array for onShowFileChooser's callback. It always
     * delivers a value, null on cancel, and then clears the field so a later result is ignored.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE
                || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK
                && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // A multi-selection arrives as ClipData, giving one URI per item in order.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];

                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // If the intent also has a data URI, it replaces the ClipData array with a
            // single-element array.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }


    /**
     * Parses "dorlerio:" links into an action and a list of query name/value pairs. Parsing
     * happens inside isDorleRioURL, so that call must come before getAction, getString, getArray
     * or contains. Calling it twice appends the pairs again.
     */
    public static class DorleRioURLParser {
        private String urlStr;
        private String actionStr;
        private String queryStr;
        private List<NameValuePair> nameValuePairList = new ArrayList<>();

        public DorleRioURLParser(String urlStr) {
            this.urlStr = urlStr;
        }

        public boolean isDorleRioURL() {
            boolean isDorleRioURLScheme = false;
            // The assignment inside the condition both stores and tests the scheme check; a
            // non-matching URL leaves action and query null.
            if (isDorleRioURLScheme = this.urlStr.startsWith("dorlerio:")) {
                String[] strings = this.urlStr.replaceFirst("dorlerio:", "").split("\\?");
                if (strings.length == 1) {
                    this.actionStr = strings[0];
                } else {
                    this.actionStr = strings[0];
                    this.queryStr = strings[1];
                    // URLEncodedUtils splits the query on '&' and decodes percent escapes as
                    // UTF-8; a name with no '=' gets a null value.
                    this.nameValuePairList.addAll(URLEncodedUtils.parse(this.queryStr, Charset.forName("UTF-8")));
                }
            }
            return isDorleRioURLScheme;
        }

        public String getAction() {
            return this.actionStr;
        }

        public String getQuery() {
            return this.queryStr;
        }

        public List<NameValuePair> getNameValuePair() {
            return this.nameValuePairList;
        }

        /**
         * Returns the first pair's value for a name, so duplicates after it are ignored; null if
         * the name is absent.
         */
        private String getString(String argumentKey) {
            for (NameValuePair nameValuePair : nameValuePairList) {
                if (nameValuePair.getName().equals(argumentKey)) {
                    return nameValuePair.getValue();
                }
            }
            return null;
        }

        /**
         * Collects every value for a repeated name in query order; the list is empty, not null,
         * when none match.
         */
        private ArrayList<String> getArray(String argumentKey) {
            ArrayList<String> argumentArray = new ArrayList<>();
            for (NameValuePair nameValuePair : nameValuePairList) {
                if (nameValuePair.getName().equals(argumentKey)) {
                    argumentArray.add(nameValuePair.getValue());
                }
            }
            return argumentArray;
        }

        /**
         * True as soon as any pair has the name; an empty list or no match returns false. The
         * last-index check returns the same false the loop end would.
         */
        private boolean contains(String argumentKey) {

            if (nameValuePairList.size() != 0) {
                for (int i = 0; i < nameValuePairList.size(); i++) {
                    NameValuePair nameValuePair = nameValuePairList.get(i);
                    if (nameValuePair.getName().equals(argumentKey)) {
                        return true;
                    }
                    if (i == nameValuePairList.size() - 1) {
                        return false;
                    }
                }
            }
            return false;
        }
    }
}
