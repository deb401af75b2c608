/*
 * Shows one trade record that the caller passes as a JSON string in the intent extra keyed by
 * RECORD_PROFILE. onCreate parses it with Gson, and only when both the extra and the parsed object
 * are non-null does it set up the toolbar and fill the views, so otherwise the inflated layout
 * stays as it is. initView reads product fields from the first product of the record only, and
 * takes fee, address, creation time and id from the record itself. Each text view is written only
 * when StringUtil.isDataValid accepts the value, so a rejected field keeps the layout's own text.
 */
package com.dorlerio.dorlerio.market.record;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.market.TradeRecord;
import com.dorlerio.custom.utils.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class TradeRecordProfileActivity extends BaseActivity {

    /**
     * Intent extra key; the value must be a TradeRecord serialized to JSON, since onCreate feeds
     * it straight to Gson.
     */
    public static final String RECORD_PROFILE = "record_profile";

    /**
     * Dialog id that onCreateDialog maps to a themed ProgressDialog.
     */
    private static final int DIALOG_PROCESS = 1;

    /**
     * Set once in onCreate before initView runs; initView dereferences it without a null check, so
     * that order must hold.
     */
    private TradeRecord record;

    private ImageView productPhotoView;
    private TextView productNameView;
    private TextView productPriceView;
    private TextView productCategoryView;
    private TextView productAmountNumView;
    private TextView productAmountDisplayView;
    private TextView productFeeView;
    private TextView buyerNameView;
    private TextView buyerPhoneView;
    private TextView buyerAddressView;
    private TextView tradeTimeView;
    private TextView tradeIdView;
    private TextView tradeMethodView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_record_profile);
        // A missing extra skips parsing entirely, leaving record null and the toolbar and views
        // unset.
        String json = getIntent().getStringExtra(RECORD_PROFILE);
        if (json != null) {
            record = new Gson().fromJson(json, TradeRecord.class);
            if (record != null) {
                initToolbar();
                initView();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PROCESS:
                // Only this id gets the custom theme; any other id is left to the superclass.
                return new ProgressDialog(this, R.style.GooeyMenuDialogTheme);
            default:
                return super.onCreateDialog(id);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation icon just finishes the activity, with no result set for the caller.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        productPhotoView = (ImageView) findViewById(R.id.trade_record_profile_photo);
        productNameView = (TextView) findViewById(R.id.trade_record_profile_name);
        productPriceView = (TextView) findViewById(R.id.trade_record_profile_price);
        productCategoryView = (TextView) findViewById(R.id.trade_record_profile_category);
        productAmountNumView = (TextView) findViewById(R.id.trade_record_profile_amount_num);
        productAmountDisplayView = (TextView) findViewById(R.id.trade_record_profile_amount_display);
        productFeeView = (TextView) findViewById(R.id.trade_record_profile_fee);
        buyerNameView = (TextView) findViewById(R.id.trade_record_profile_buyer_name);
        buyerPhoneView = (TextView) findViewById(R.id.trade_record_profile_buyer_phone);
        buyerAddressView = (TextView) findViewById(R.id.trade_record_profile_buyer_address);
        tradeTimeView = (TextView) findViewById(R.id.trade_record_profile_trade_time);
        tradeIdView = (TextView) findViewById(R.id.trade_record_profile_trade_id);
        tradeMethodView = (TextView) findViewById(R.id.trade_record_profile_trade_method);

        // Hidden every time, and no code below writes tradeMethodView, so the trade method row
        // never appears.
        tradeMethodView.setVisibility(View.GONE);

        // Every product field below reads element 0, so the list must be non-null and non-empty or
        // get(0) throws; later products are never shown.
        ArrayList<TradeRecord.Product> productList = record.getProducts();

        //  物品照片
        if (productList.get(0).getPhoto().size() > 0) {
            // The URL is the CDN host concatenated with the first photo path, with no separator
            // added. The placeholder and the error image are the same drawable. With no photos the
            // view keeps its layout image.
            Glide.with(this).load(Client.getCDNHostName() + productList.get(0).getPhoto().get(0))
                    .placeholder(R.drawable.ic_picture_null)
                    .error(R.drawable.ic_picture_null)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(productPhotoView);
        }

        //  物品名称
        if (StringUtil.isDataValid(productList.get(0).getName())) {
            productNameView.setText(productList.get(0).getName());
        }

        //  物品价格
        if (StringUtil.isDataValid(productList.get(0).getPrice())) {
            // Prefixes the yuan sign and a space, e.g. price "12.5" becomes "¥ 12.5".
            productPriceView.setText("¥ " + productList.get(0).getPrice());
        }

        //  物品分类
        if (StringUtil.isDataValid(productList.get(0).getCategory())) {
            productCategoryView.setText("分类：" + productList.get(0).getCategory());
        }

        //  购买数量
        if (StringUtil.isDataValid(productList.get(0).getAmount())) {
            // The first product's amount is shown twice, here as "x3" for amount 3 and below as
            // "共3件商品".
            productAmountNumView.setText("x" + productList.get(0).getAmount());
        }

        //  合计
        if (StringUtil.isDataValid(record.getFee())) {
            // The fee comes from the record, not the product, e.g. fee "30" gives "合计：30元".
            productFeeView.setText("合计：" + record.getFee() + "元");
        }

        //  订单的商品数量
        if (StringUtil.isDataValid(productList.get(0).getAmount())) {
            // The count is the first product's amount, not a sum over all products in the order.
            productAmountDisplayView.setText("共" + productList.get(0).getAmount() + "件商品");
        }

        //  收货人
        if (StringUtil.isDataValid(record.getAddress().getName())) {
            buyerNameView.setText("收货人：" + record.getAddress().getName());
        }

        //  收货手机
        if (StringUtil.isDataValid(record.getAddress().getPhone())) {
            buyerPhoneView.setText("手机：" + record.getAddress().getPhone());
        }

        //  收货地址
        if (StringUtil.isDataValid(record.getAddress().getAddress())) {
            buyerAddressView.setText("收货地址：" + record.getAddress().getAddress());
        }

        //  创建时间
        if (StringUtil.isDataValid(record.getCreatedTime())) {
            tradeTimeView.setText("创建时间：" + record.getCreatedTime());
        }

        //  订单编号
        if (StringUtil.isDataValid(record.get_id())) {
            // The order number shown is the record's _id.
            tradeIdView.setText("订单编号：" + record.get_id());
        }


    }
}
