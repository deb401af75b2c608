/*
 * Shows one goods item in detail: the photos passed in by the caller page through a
 * WrapContentViewPager, while name, prices, stock and description are fetched from MarketApi by id
 * and filled in when the response arrives. onCreate reads the id and photo extras, then sets up
 * the toolbar and views before loadData starts the request, so the text views exist by the time a
 * response is handled. A progress dialog and three CategoryDialog variants go through the
 * showDialog/removeDialog mechanism keyed by the DIALOG_ constants. onHide removes all three
 * category dialogs, so each later show builds a new one from the current goods.
 */
package com.dorlerio.dorlerio.market.mall;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.market.ConfirmPurchaseActivity;
import com.dorlerio.dorlerio.market.buy.CategoryDialog;
import com.dorlerio.dorlerio.market.buy.ShoppingCartActivity;
import com.dorlerio.dorlerio.model.market.GoodsProfile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.custom.utils.StringUtil;
import com.dorlerio.custom.view.WrapContentViewPager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class OtherGoodsProfileActivity extends BaseActivity implements
        View.OnClickListener, CategoryDialog.OnController {

    /**
     * Intent extra keys; UserGoodsListAdapter also uses ID_FLAG when it opens
     * UserGoodsProfileActivity.
     */
    public static final String ID_FLAG = "id_flag";
    public static final String PHOTO_FLAG = "photo_flag";
    /**
     * Ids passed to showDialog and resolved in onCreateDialog; each must be distinct.
     */
    private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_CATEGORY_NULL = 1;
    private static final int DIALOG_CATEGORY_ADD = 2;
    private static final int DIALOG_CATEGORY_BUY = 3;

    /**
     * Stays -1 when the intent carries no id, and that value is then sent as is in the profile
     * request.
     */
    private int id = -1;
    /**
     * Shared with PhotoAdapter as its data; it is filled in onCreate before initView sets the
     * adapter, so the first layout already sees every page.
     */
    private ArrayList<String> photo = new ArrayList<>();
    /**
     * Filled from each successful response with addAll, so it accumulates rather than replaces.
     */
    private ArrayList<String> category = new ArrayList<>();
    private WrapContentViewPager photoView;
    private PhotoAdapter photoAdapter;
    private ProgressDialog progressDialog;
    private TextView nameView;
    private TextView priceView;
    private TextView marketPriceView;
    private TextView amountView;
    private TextView descriptionView;
    private TextView categoryView;
    private TextView addCartView, buyImmediatelyView;
    /**
     * Set only by a successful response; each category dialog is constructed from whatever value
     * this holds when that dialog is first shown.
     */
    private GoodsProfile goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_goods_profile);
        id = getIntent().getIntExtra(ID_FLAG, -1);
        // getStringArrayListExtra returns null when the extra is absent, and
        // ArrayList.addAll(null) throws, so every caller must supply PHOTO_FLAG.
        photo.addAll(getIntent().getStringArrayListExtra(PHOTO_FLAG));

        // Views must exist before loadData, because the response handler writes straight into
        // them.
        initToolbar();
        initView();
        loadData();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // The progress dialog cannot be cancelled by back or by an outside touch, so it stays
        // until a response handler removes it. Its reference is kept so the failure handler can
        // change its message.
        if (id == DIALOG_PROGRESS) {
            progressDialog = new ProgressDialog(this, R.style.GooeyMenuDialogTheme);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("数据加载中，请稍后");
            dialog = progressDialog;
        } else if (id == DIALOG_CATEGORY_NULL) {
            // The three category variants differ only in the class given as the third argument:
            // null for the category row, ShoppingCartActivity for add-to-cart and
            // ConfirmPurchaseActivity for buy-now.
            dialog = new CategoryDialog(this, goods, null, R.style.GooeyMenuDialogTheme);
            ((CategoryDialog) dialog).setOnController(this);
        } else if (id == DIALOG_CATEGORY_ADD) {
            dialog = new CategoryDialog(this, goods, ShoppingCartActivity.class, R.style.GooeyMenuDialogTheme);
            ((CategoryDialog) dialog).setOnController(this);
        } else if (id == DIALOG_CATEGORY_BUY) {
            dialog = new CategoryDialog(this, goods, ConfirmPurchaseActivity.class, R.style.GooeyMenuDialogTheme);
            ((CategoryDialog) dialog).setOnController(this);
        } else {
            // Any other id is left to the base class.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is cleared so the toolbar shows no text, and navigation simply closes this
        // screen.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        photoView = (WrapContentViewPager) findViewById(R.id.other_goods_profile_photos);
        photoAdapter = new PhotoAdapter();
        photoView.setAdapter(photoAdapter);
        nameView = (TextView) findViewById(R.id.other_goods_profile_name);
        priceView = (TextView) findViewById(R.id.other_goods_profile_price);
        marketPriceView = (TextView) findViewById(R.id.other_goods_profile_market_price);
        // setFlags replaces every paint flag with these two, so the market price is drawn
        // anti-aliased and struck through.
        marketPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
        amountView = (TextView) findViewById(R.id.other_goods_profile_amount);
        descriptionView = (TextView) findViewById(R.id.other_goods_profile_description);
        categoryView = (TextView) findViewById(R.id.other_goods_profile_category);
        addCartView = (TextView) findViewById(R.id.other_goods_profile_add_cart);
        buyImmediatelyView = (TextView) findViewById(R.id.other_goods_profile_buy_immediately);

        // All three buttons route to onClick below, which tells them apart by view id.
        categoryView.setOnClickListener(this);
        addCartView.setOnClickListener(this);
        buyImmediatelyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // showDialog reuses a cached dialog for an id until removeDialog drops it; onHide does
        // that for the category dialogs.
        switch (v.getId()) {
            case R.id.other_goods_profile_category:
                showDialog(DIALOG_CATEGORY_NULL);
                break;
            case R.id.other_goods_profile_add_cart:
                showDialog(DIALOG_CATEGORY_ADD);
                break;
            case R.id.other_goods_profile_buy_immediately:
                showDialog(DIALOG_CATEGORY_BUY);
                break;
        }
    }

    private void loadData() {
        // Requests the profile with the locally stored access token and the id from the intent;
        // the handler's callbacks update the UI.
        MarketApi.getGoodsProfile(
                OtherGoodsProfileActivity.this, Token.getLocalAccessToken(OtherGoodsProfileActivity.this),
                id, new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress dialog is shown from onStart, before any result can arrive.
                        showDialog(DIALOG_PROGRESS);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Gson maps the response JSON straight onto GoodsProfile fields.
                        goods = new Gson().fromJson(response.toString(), GoodsProfile.class);

                        // Each text is written only when valid, so an invalid field keeps whatever
                        // the layout shows.
                        if (StringUtil.isDataValid(goods.getName()))
                            nameView.setText(goods.getName());
                        if (StringUtil.isDataValid(goods.getPrice()))
                            priceView.setText("¥ " + goods.getPrice());
                        if (StringUtil.isDataValid(goods.getMarketPrice()))
                            marketPriceView.setText("¥ " + goods.getMarketPrice());
                        // getCategory() must be non-null here, since addAll(null) throws.
                        category.addAll(goods.getCategory());
                        // A valid amount gets 件 appended, e.g. "5" shows as "5件"; anything else
                        // shows "0 件".
                        if (StringUtil.isDataValid(goods.getAmount()))
                            amountView.setText(goods.getAmount() + "件");
                        else
                            amountView.setText("0 件");
                        if (StringUtil.isDataValid(goods.getDescription()))
                            descriptionView.setText(goods.getDescription());
                        // removeDialog dismisses the dialog and drops the cached instance, so a
                        // later showDialog(DIALOG_PROGRESS) builds it again through
                        // onCreateDialog.
                        progressDialog = null;
                        removeDialog(DIALOG_PROGRESS);
                        System.gc();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        progressDialog.setMessage("数据加载失败");
                        // The error is shown as a short toast, and the progress dialog is removed
                        // as on success.
                        Toast.makeText(OtherGoodsProfileActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                        progressDialog = null;
                        removeDialog(DIALOG_PROGRESS);
                        System.gc();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The text-body failure forwards to the JSON overload with a null body, so
                        // both failure paths share one cleanup; the cast selects that overload.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                }
        );
    }

    /**
     * Nothing has to happen when a category dialog appears.
     */
    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        // Dropping all three cached category dialogs makes the next show build a new one from the
        // current goods.
        removeDialog(DIALOG_CATEGORY_BUY);
        removeDialog(DIALOG_CATEGORY_ADD);
        removeDialog(DIALOG_CATEGORY_NULL);
    }

    /**
     * Pages over the shared photo list, one banner_item view per photo; its count changes only
     * when that list does.
     */
    private class PhotoAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return photo.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The inflater is created on first use and reused for later pages.
            if (inflater == null) {
                inflater = LayoutInflater.from(OtherGoodsProfileActivity.this);
            }
            final View rootView = inflater.inflate(R.layout.banner_item, container, false);
            SimpleDraweeView imgView = (SimpleDraweeView) rootView.findViewById(R.id.layout_banner_item_img);
            // A ratio of 2.0 makes each image twice as wide as it is tall.
            imgView.setAspectRatio(2.0f);
            // Pages load the "!medium" form of each path from the CDN host.
            imgView.setImageURI(Uri.parse(
                    Client.getCDNHostName() + photo.get(position) + "!medium"));
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final and captured, so each page opens its own photo; the zoom
                    // gets the raw path rather than the CDN URL.
                    UIUtils.showSinglePicZoom(OtherGoodsProfileActivity.this, photo.get(position));
                }
            });
            // The page must be added to the container here; destroyItem removes the same view when
            // it leaves the pager.
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
