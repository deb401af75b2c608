/*
 * Shows another user's seller profile from the role and id passed in the Intent. onCreate fills
 * matching lists of tab titles and fragments, then sets up the toolbar and a tabbed pager, and
 * loads the avatar. It then requests the profile, whose callback fills the header views and sets
 * up the chat and call buttons. Each chat or call tap first posts a statistics report through
 * postReport, and the chat or dialer opens only when that report succeeds. Tapping the enterprise
 * icon opens ServiceActivity on an H5 page built from the same id.
 */
package com.dorlerio.dorlerio.market.seller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.main.ServiceActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.utils.StringUtil;
import com.dorlerio.solib.DorlerioAPI;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 该类  卖家页面
 */
public class SellerProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys callers must set; the role extra is required, since onCreate calls equals
     * on it directly.
     */
    public static final String ID_FLAG = "id_flag";
    public static final String ROLE_FLAG = "role_flag";

    private ImageView avatarView;
    private ImageView accountView;
    private ImageView enterpriseView;
    private TextView nameView;
    private TextView roleView;
    private TextView scaleView;
    private TextView addressView;
    private TextView descriptionView;
    private TextView chatView;
    private TextView callView;


    /**
     * Role from the Intent, not from the server; it decides both which tabs exist and, in
     * loadData, whether the scale line is shown.
     */
    private String role;
    /**
     * Seller id from the Intent, -1 if the extra is absent; it is used for every fragment, the
     * avatar URL, the profile request and the enterprise page.
     */
    private int id = -1;

    private TabLayout pagerTitle;
    private ViewPager pagerContainer;

    /**
     * Matching lists: titles.get(i) labels pagers.get(i); both are filled only in onCreate, before
     * the adapter reads them.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> pagers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_profile);

        role = getIntent().getStringExtra(ROLE_FLAG);
        id = getIntent().getIntExtra(ID_FLAG, -1);
        // Designers and suppliers get a shop tab first, so they show 3 tabs; any other role shows
        // 2 (album, comments).
        if (role.equals("designer") || role.equals("supplier")) {
            titles.add("个人店铺");
            pagers.add(OtherShopFragment.newInstance(id));
        }
        titles.add("个人相册");
        pagers.add(OtherAlbumFragment.newInstance(id));
        titles.add("交易评论");
        pagers.add(OtherCommentFragment.newInstance(id));

        // Order matters: the adapter reads the lists filled above, and loadData's callback writes
        // into views that initView looks up.
        initToolbar();
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees Fresco's in-memory image caches when this screen is destroyed.
        Fresco.getImagePipeline().clearMemoryCaches();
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

    private void initView() {

        /*User Profile*/
        avatarView = (ImageView) findViewById(R.id.seller_profile_avatar);
        accountView = (ImageView) findViewById(R.id.seller_profile_account);
        enterpriseView = (ImageView) findViewById(R.id.seller_profile_enterprise);
        enterpriseView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.seller_profile_name);
        roleView = (TextView) findViewById(R.id.seller_profile_role);
        scaleView = (TextView) findViewById(R.id.seller_profile_scale);
        addressView = (TextView) findViewById(R.id.seller_profile_address);
        descriptionView = (TextView) findViewById(R.id.seller_profile_description);
        chatView = (TextView) findViewById(R.id.seller_profile_chat);
        callView = (TextView) findViewById(R.id.seller_profile_pager_call);

        /*Pager content*/
        pagerTitle = (TabLayout) findViewById(R.id.seller_profile_pager_title);
        pagerContainer = (ViewPager) findViewById(R.id.seller_profile_pager_container);
        // With at most 3 tabs, a limit of 2 keeps every fragment alive while swiping between them.
        pagerContainer.setOffscreenPageLimit(2);
        pagerContainer.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pagers.get(position);
            }

            @Override
            public int getCount() {
                // Taking the smaller size keeps getItem and getPageTitle in range even if the two
                // lists ever differ in length.
                return Math.min(pagers.size(), titles.size());
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

        });
        // Creates one tab per page using getPageTitle; the avatar is then loaded from the CDN path
        // /factory/<id>.png without disk caching, showing the placeholder while loading and on
        // error.
        pagerTitle.setupWithViewPager(pagerContainer);

        /*Load Image*/
        Glide.with(this)
                .load(Client.getCDNHostName() + "/factory/" + id + ".png")
                .placeholder(R.drawable.ic_picture_null)
                .error(R.drawable.ic_picture_null)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .centerCrop()
                .into(avatarView);
    }

    /**
     * Reports a contact action, then performs it. key picks the action ("IMChat" or "phoneCall"),
     * value is the seller uid, and name is the chat display name or, for calls, the phone number.
     */
    private void postReport(final String key, final String value, final String name) {

        RequestParams params = new RequestParams();
        // The report carries the locally stored access token along with the key/value pair.
        params.put("access_token", Token.getLocal(this).getAccessToken());
        params.put("key", key);
        params.put("value", value);

        Client.post(Client.getAppClient(), SellerProfileActivity.this, "/stat/report", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The chat opens only after the report succeeds and only if RongIM has an
                // instance.
                if (key.equals("IMChat") && RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(SellerProfileActivity.this, value, name);
                }
                if (key.equals("phoneCall")) {
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + name)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the action is not performed; the status, body and error message are
                // only logged, with a null body or error adding nothing.
                LogUtil.log(statusCode + (responseBody == null ? "" : new String(responseBody))
                        + (error == null ? "" : error.getMessage()));
            }
        });
    }

    private void loadData() {

        // Requests the profile of the seller id, sent as a string, with the locally stored access
        // token.
        UserApi.getUserProfile(this, Token.getLocalAccessToken(this), String.valueOf(id), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Maps the whole JSON response onto Profile with Gson.
                final Profile seller = new Gson().fromJson(response.toString(), Profile.class);

                // Badge precedence: an enterprise value wins and also reveals the enterprise icon;
                // otherwise a verified value of "true" (any case) shows the certification badge;
                // otherwise the registered badge.
                if (StringUtil.isDataValid(seller.getEnterprise())) {
                    accountView.setImageResource(R.drawable.ic_seller_account_business);
                    enterpriseView.setVisibility(View.VISIBLE);
                } else if (StringUtil.isDataValid(seller.getVerified()) && seller.getVerified().equalsIgnoreCase("true")) {
                    accountView.setImageResource(R.drawable.ic_seller_account_cetifcation);
                } else {
                    accountView.setImageResource(R.drawable.ic_seller_account_register);
                }

                if (StringUtil.isDataValid(seller.getName())) {
                    nameView.setText(seller.getName());
                }

                // The label uses the server's role. For every role but clothing, a non-empty
                // sub-role replaces the default label; an unlisted role leaves the text as laid
                // out.
                switch (seller.getRole()) {
                    case "clothing":
                        roleView.setText("服装企业");
                        break;
                    case "facilitator":
                        if (StringUtil.isDataValid(seller.getSubRole())) {
                            roleView.setText(seller.getSubRole());
                        } else {
                            roleView.setText("服务商");
                        }
                        break;
                    case "supplier":
                        if (StringUtil.isDataValid(seller.getSubRole())) {
                            roleView.setText(seller.getSubRole());
                        } else {
                            roleView.setText("供应商");
                        }
                        break;
                    case "processing":
                        if (StringUtil.isDataValid(seller.getSubRole())) {
                            roleView.setText(seller.getSubRole());
                        } else {
                            roleView.setText("加工配套企业");
                        }
                        break;
                    case "designer":
                        if (StringUtil.isDataValid(seller.getSubRole())) {
                            roleView.setText(seller.getSubRole());
                        } else {
                            roleView.setText("设计者");
                        }
                        break;
                }

                // Maps the Intent role to 0 (clothing) or 1 (processing); any other role keeps -1
                // and hides the scale line.
                int roleInt = -1;
                switch (role) {
                    case "clothing":
                        roleInt = 0;
                        break;
                    case "processing":
                        roleInt = 1;
                        break;
                }
                switch (roleInt) {
                    case 0:
                        scaleView.setVisibility(View.VISIBLE);
                        if (StringUtil.isDataValid(seller.getScale())) {
                            // Scale is a 1-based number in a string. For example, scale "3" reads
                            // index 2 of SIZE_CLOTH.
                            scaleView.setText("公司规模 " + AppConfig.SIZE_CLOTH.get(Integer.parseInt(seller.getScale()) - 1));
                        }
                        break;
                    case 1:
                        scaleView.setVisibility(View.VISIBLE);
                        if (StringUtil.isDataValid(seller.getScale())) {
                            // Same 1-based lookup, using the processing size list.
                            scaleView.setText("公司规模 " + AppConfig.SIZE_PROCESS.get(Integer.parseInt(seller.getScale()) - 1));
                        }
                        break;
                    default:
                        scaleView.setVisibility(View.GONE);
                        break;
                }

                if (StringUtil.isDataValid(seller.getAddress())) {
                    addressView.setText("地址 " + seller.getAddress());
                }

                if (StringUtil.isDataValid(seller.getDescription())) {
                    descriptionView.setText(seller.getDescription());
                }

                // Listeners are set only once the profile has loaded; each captures the final
                // seller object and passes its uid and name.
                chatView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postReport("IMChat", String.valueOf(seller.getUid()), seller.getName());
                    }
                });

                callView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The phone number travels as postReport's name argument and becomes the
                        // tel: URI.
                        postReport("phoneCall", String.valueOf(seller.getUid()), seller.getPhone());
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only the default handling runs, so the views keep their layout contents and the
                // chat and call buttons get no listeners.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // This local id is the clicked view's id and hides the seller id field, which is why the
        // URL below uses this.id.
        int id = v.getId();

        if (id == R.id.seller_profile_enterprise) {
            Intent intent = new Intent(this, ServiceActivity.class);
            // ServiceActivity receives the enterprise H5 page URL for this seller through the
            // "url_flag" extra.
            intent.putExtra("url_flag", DorlerioAPI.RELEASE_API_URL + "/h5/enterprise/" + this.id);
            startActivity(intent);

        }
    }
}
