/*
 * Shows the details of one goods item, fetched by an id passed in the launching intent. onCreate
 * reads the id, builds the toolbar and views, then calls loadData. loadData requests the goods
 * profile with the locally stored access token. Its success callback parses the JSON with Gson and
 * fills each view only when that field passes StringUtil.isDataValid or its list is non-empty;
 * otherwise the view keeps its layout default. Photo paths go into the shared photo list that the
 * inner PhotoAdapter reads. A progress dialog from onCreateDialog is shown when the request starts
 * and is removed in every response callback.
 */
package com.dorlerio.dorlerio.market.mall;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.market.GoodsProfile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.utils.StringUtil;
import com.dorlerio.custom.view.WrapContentLinearView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserGoodsProfileActivity extends BaseActivity {

    /**
     * Intent extra key for the goods id. If the extra is missing, id stays -1 and that -1 is still
     * sent by loadData.
     */
    public static final String ID_FLAG = "id_flag";
    /**
     * Dialog id handled by onCreateDialog. showDialog and removeDialog must use this same value to
     * reach the same managed dialog.
     */
    public static final int DIALOG_PROGRESS = 1;

    private int id = -1;
    /**
     * Assigned only when onCreateDialog builds the dialog, and set back to null in each response
     * callback just before removeDialog.
     */
    private ProgressDialog progressDialog;

    private TextView nameView;
    private RecyclerView photoView;
    private PhotoAdapter photoAdapter;
    private TextView priceView;
    private TextView marketPriceView;
    private TextView amountView;
    private TextView unitView;
    private WrapContentLinearView categoryView;
    private TextView descriptionView;

    /**
     * Holds photo paths relative to the CDN host and backs PhotoAdapter directly, so any change
     * needs notifyDataSetChanged. In this class the list is only appended to and never cleared.
     */
    private ArrayList<String> photo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be set up before inflating a layout that contains its views, so this runs
        // before setContentView.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_user_goods_profile);

        // Read before loadData, which sends this id with the request.
        id = getIntent().getIntExtra(ID_FLAG, -1);

        // The order matters: views must be found before loadData, because the response callbacks
        // write straight into these fields.
        initToolbar();
        initView();
        loadData();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PROGRESS: {
                // Uses a dialog theme and cannot be cancelled by back or by an outside touch, so
                // it stays up until a response callback removes it.
                progressDialog = new ProgressDialog(UserGoodsProfileActivity.this,
                        R.style.GooeyMenuDialogTheme);
                progressDialog.setMessage("数据加载中，请稍后");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("商品详情");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        nameView = (TextView) findViewById(R.id.user_goods_profile_name);

        photoView = (RecyclerView) findViewById(R.id.user_goods_profile_photo);
        // The photos scroll as a horizontal strip, not reversed.
        photoView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        photoAdapter = new PhotoAdapter();
        photoView.setAdapter(photoAdapter);

        priceView = (TextView) findViewById(R.id.user_goods_profile_price);
        marketPriceView = (TextView) findViewById(R.id.user_goods_profile_market_price);
        amountView = (TextView) findViewById(R.id.user_goods_profile_amount);

        unitView = (TextView) findViewById(R.id.user_goods_profile_unit);

        categoryView = (WrapContentLinearView) findViewById(R.id.user_goods_profile_category);
        // The drawable id is handed to the category view before setCategory fills it in the
        // success callback.
        categoryView.setChildResId(R.drawable.ic_goods_category);

        descriptionView = (TextView) findViewById(R.id.user_goods_profile_description);
    }

    private void loadData() {
        MarketApi.getGoodsProfile(UserGoodsProfileActivity.this,
                Token.getLocalAccessToken(UserGoodsProfileActivity.this),
                id, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The first showDialog for this id makes the activity call onCreateDialog,
                        // which is where progressDialog gets assigned.
                        showDialog(DIALOG_PROGRESS);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Gson maps the JSON field names onto GoodsProfile. getPhoto and
                        // getCategory are used below without a null check, so the parsed response
                        // is expected to contain both lists.
                        GoodsProfile goods = new Gson().fromJson(response.toString(),
                                GoodsProfile.class);
                        LogUtil.log("goods : " + goods);
                        if (StringUtil.isDataValid(goods.getName())) {
                            nameView.setText(goods.getName());
                        }
                        if (goods.getPhoto().size() > 0) {
                            // Appended to the adapter's backing list, then one notify redraws the
                            // whole strip.
                            photo.addAll(goods.getPhoto());
                            photoAdapter.notifyDataSetChanged();
                        }
                        if (goods.getCategory().size() > 0) {
                            categoryView.setCategory(goods.getCategory());
                        }
                        if (StringUtil.isDataValid(goods.getPrice())) {
                            // The yuan sign is prefixed, so a price "12.5" displays as "¥ 12.5".
                            // The market price below uses the same format.
                            priceView.setText("¥ " + goods.getPrice());
                        }
                        if (StringUtil.isDataValid(goods.getMarketPrice())) {
                            marketPriceView.setText("¥ " + goods.getMarketPrice());
                        }
                        if (StringUtil.isDataValid(goods.getAmount())) {
                            amountView.setText(goods.getAmount());
                        }
                        // Goods whose market is "design" always show the piece unit and ignore
                        // getUnit. For other goods the unit is shown only when valid, so "kg"
                        // displays as "（单位：kg)".
                        if (goods.getMarket().equals("design")) {
                            unitView.setText("（单位：件)");
                        } else {
                            if (StringUtil.isDataValid(goods.getUnit())) {
                                unitView.setText("（单位："+goods.getUnit()+")");
                            }
                        }
                        if (StringUtil.isDataValid(goods.getDescription())) {
                            descriptionView.setText(goods.getDescription());
                        }

                        // After removeDialog drops the managed dialog, the next showDialog builds
                        // a fresh one through onCreateDialog.
                        progressDialog = null;
                        removeDialog(DIALOG_PROGRESS);
                        System.gc();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // This failure variant, for a JSON error body, changes the dialog text,
                        // shows a toast, and then removes the dialog.
                        progressDialog.setMessage("数据加载失败");
                        Toast.makeText(UserGoodsProfileActivity.this, "数据加载失败",
                                Toast.LENGTH_SHORT).show();
                        progressDialog = null;
                        removeDialog(DIALOG_PROGRESS);
                        System.gc();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        // This failure variant is for a plain-text body. It shows the same toast
                        // and removes the dialog, but leaves the dialog text unchanged.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(UserGoodsProfileActivity.this, "数据加载失败",
                                Toast.LENGTH_SHORT).show();
                        progressDialog = null;
                        removeDialog(DIALOG_PROGRESS);
                    }
                });
    }

    /**
     * Adapter over the outer photo list. Its inflater is created lazily from the parent's context
     * when the first holder is made, and then reused.
     */
    private class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
        private LayoutInflater inflater;

        public PhotoAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            View view = inflater.inflate(R.layout.list_item_square_img, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Loads the CDN host joined with the stored path. The same placeholder image is shown
            // while loading and on error, and every cache variant is kept on disk.
            Glide.with(UserGoodsProfileActivity.this)
                    .load(Client.getCDNHostName() + photo.get(position))
                    .placeholder(R.drawable.ic_picture_null)
                    .error(R.drawable.ic_picture_null)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imgView);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking opens a single-picture zoom of the path at this bound position.
                    UIUtils.showSinglePicZoom(UserGoodsProfileActivity.this, photo.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return photo.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imgView;

            public ViewHolder(View itemView) {
                super(itemView);
                imgView = (ImageView) itemView.findViewById(R.id.list_item_square_img);
            }
        }
    }
}
