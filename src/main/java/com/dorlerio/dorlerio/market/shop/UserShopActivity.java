/*
 * Runs the user's own shop screen, where a paged two-column goods list and a publish form take
 * turns in the same space. GeneralListView calls onLoadData with a page number, and the results go
 * into goodsList, which the adapter shares. Publishing validates the form and sends the goods.
 * postPhoto then uploads the picked pictures one request at a time with the policy and signature
 * from that reply, and at the end hides the form and reloads the list. The manage button puts the
 * adapter into selection mode. Its second press sends one delete per selected item and counts the
 * replies before reloading.
 */
package com.dorlerio.dorlerio.market.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.market.mall.UserGoodsListAdapter;
import com.dorlerio.dorlerio.model.market.GoodsItem;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.custom.view.GeneralListView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的店铺: the user's own goods, two to a row and paged. "发布宝贝" opens the publish form
 * (MarketApi.publishGoods, then the picked pictures uploaded one by one with the policy of the
 * reply); "管理" switches the list to selection and a second tap deletes the selected goods.
 */
public class UserShopActivity extends BaseActivity implements View.OnClickListener, GeneralListView.OnLoadDataListener {

    /**
     * Request code passed to the picture chooser and checked again in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 1;

    private GeneralListView listView;
    private ArrayList<GoodsItem> goodsList = new ArrayList<>();
    private UserGoodsListAdapter goodsListAdapter;
    /**
     * False while the list is only browsing; true means the next manage tap deletes the selection.
     */
    private boolean isEdit = false;
    /**
     * Delete replies still outstanding; onDeleted counts it down and reloads at zero.
     */
    private int deleteCount;

    private View formView;
    private Spinner kindView;
    private EditText nameView;
    private EditText priceView;
    private EditText marketPriceView;
    private EditText amountView;
    private EditText unitView;
    private EditText categoryView;
    private EditText descriptionView;
    private TextView photoView;
    private TextView editView;
    private Button submitView;

    /**
     * What the user may publish: market, type and part of each kind, and its label. A designer
     * sells designs; anyone else (the shop is shown to designers and suppliers) sells supplies.
     */
    private ArrayList<String[]> kinds = new ArrayList<>();
    /**
     * Local paths from the chooser. A publish uploads them in order, and they are cleared when the
     * chain ends.
     */
    private ArrayList<String> photoPathList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before a layout using its views is inflated, so this comes
        // before setContentView.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_user_shop);
        initToolbar();
        initView();
        // Must follow initView, which assigns the kindView spinner that receives the labels here.
        initKinds();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("我的店铺");
        setSupportActionBar(toolbar);
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        formView = findViewById(R.id.user_shop_form);
        kindView = (Spinner) findViewById(R.id.user_shop_form_kind);
        nameView = (EditText) findViewById(R.id.user_shop_form_name);
        priceView = (EditText) findViewById(R.id.user_shop_form_price);
        marketPriceView = (EditText) findViewById(R.id.user_shop_form_market_price);
        amountView = (EditText) findViewById(R.id.user_shop_form_amount);
        unitView = (EditText) findViewById(R.id.user_shop_form_unit);
        categoryView = (EditText) findViewById(R.id.user_shop_form_category);
        descriptionView = (EditText) findViewById(R.id.user_shop_form_description);
        photoView = (TextView) findViewById(R.id.user_shop_form_photo);
        submitView = (Button) findViewById(R.id.user_shop_form_submit);
        editView = (TextView) findViewById(R.id.user_shop_edit);
        photoView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        editView.setOnClickListener(this);
        findViewById(R.id.user_shop_publish).setOnClickListener(this);

        listView = (GeneralListView) findViewById(R.id.user_shop_list);
        listView.setLayoutManager(new GridLayoutManager(this, 2));
        goodsListAdapter = new UserGoodsListAdapter(this, goodsList);
        listView.setAdapter(goodsListAdapter);
        listView.setOnLoadDataListener(this);
        // Starts the first load through the listener set just above, so that listener has to be in
        // place first.
        listView.startLoadData();
    }

    private void initKinds() {
        // A designer gets every type and part pair, 4 types times 3 parts for 12 entries, such as
        // {"design", "female", "top", "女装上衣"}. Any other role gets the 6 fixed supply entries.
        if (AppConfig.ROLE_DESIGNER.equals(Profile.getLocal(this).getRole())) {
            String[] types = {"male", "female", "boy", "girl"};
            String[] typeNames = {"男装", "女装", "男童", "女童"};
            String[] parts = {"top", "bottom", "suit"};
            String[] partNames = {"上衣", "下衣", "套装"};
            for (int i = 0; i < types.length; i++) {
                for (int j = 0; j < parts.length; j++) {
                    kinds.add(new String[]{"design", types[i], parts[j], typeNames[i] + partNames[j]});
                }
            }
        } else {
            // A null type or part is passed on to publishGoods as null.
            kinds.add(new String[]{"fabric", "knit", null, "针织面料"});
            kinds.add(new String[]{"fabric", "woven", null, "梭织面料"});
            kinds.add(new String[]{"fabric", "special", null, "特种面料"});
            kinds.add(new String[]{"accessory", null, null, "辅料"});
            kinds.add(new String[]{"machine", "machine", null, "机械设备"});
            kinds.add(new String[]{"machine", "part", null, "配件"});
        }
        // Labels are added in the same order as kinds, so the spinner position in publish indexes
        // kinds directly.
        ArrayList<String> labels = new ArrayList<>();
        for (String[] kind : kinds) {
            labels.add(kind[3]);
        }
        kindView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
    }

    @Override
    public void onLoadData(final int page) {
        MarketApi.getShop(this, Token.getLocalAccessToken(this), Profile.getLocal(this).getUid(), page,
                new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                ArrayList<GoodsItem> list = new Gson().fromJson(response.toString(),
                        new TypeToken<ArrayList<GoodsItem>>() {}.getType());
                // Page 1 replaces the list, and the clear is announced through the wrapper adapter
                // before new rows are appended.
                if (page == 1) {
                    goodsList.clear();
                    listView.getWrapper().notifyDataSetChanged();
                }
                // An empty page leaves the list as it is and sets load state 3. A non-empty page
                // is appended and sets load state 4.
                if (list.size() == 0) {
                    listView.setLoadState(3);
                } else {
                    goodsList.addAll(list);
                    listView.setLoadState(4);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listView.setLoadState(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Text failures go to the JSON overload, so both kinds of failure set load state
                // 2.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_shop_publish:
                // A toggle: the form shows when hidden and hides when shown, and the list always
                // takes the opposite state.
                showForm(formView.getVisibility() != View.VISIBLE);
                break;
            case R.id.user_shop_form_photo:
                // The picked paths come back to onActivityResult under REQUEST_IMAGE.
                UIUtils.showChoosePictureActivity(this, 9, REQUEST_IMAGE);
                break;
            case R.id.user_shop_form_submit:
                publish();
                break;
            case R.id.user_shop_edit:
                editOrDelete();
                break;
        }
    }

    private void showForm(boolean show) {
        formView.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // A new pick replaces the earlier one rather than adding to it. The label shows the
            // count, e.g. 已选择3张图片.
            photoPathList.clear();
            photoPathList.addAll(data.getStringArrayListExtra("select_result"));
            photoView.setText("已选择" + photoPathList.size() + "张图片");
        }
    }

    private void publish() {
        String name = nameView.getText().toString().trim();
        String price = priceView.getText().toString().trim();
        String marketPrice = marketPriceView.getText().toString().trim();
        String amount = amountView.getText().toString().trim();
        // Checks run in order and stop at the first problem: name, then price, then an amount that
        // is empty or exactly the text 0.
        if (name.isEmpty()) {
            Toast.makeText(this, "请填写商品名称", Toast.LENGTH_SHORT).show();
        } else if (price.isEmpty()) {
            Toast.makeText(this, "请填写价格", Toast.LENGTH_SHORT).show();
        } else if (amount.isEmpty() || amount.equals("0")) {
            Toast.makeText(this, "请填写库存数量", Toast.LENGTH_SHORT).show();
        } else {
            // kind holds market, type, part and label; kind[0], kind[1] and kind[2] are sent
            // below.
            String[] kind = kinds.get(kindView.getSelectedItemPosition());
            // Specifications are typed comma-separated, e.g. "S，M，L".
            ArrayList<String> category = new ArrayList<>();
            // Splits on both ASCII and full-width commas and drops blank pieces, so "S，M,,L "
            // gives [S, M, L].
            for (String item : categoryView.getText().toString().split("[,，]")) {
                if (!item.trim().isEmpty()) {
                    category.add(item.trim());
                }
            }
            // An empty market price falls back to the selling price.
            MarketApi.publishGoods(this, Token.getLocalAccessToken(this), kind[0], name, price,
                    marketPrice.isEmpty() ? price : marketPrice, category, amount,
                    descriptionView.getText().toString().trim(), kind[1], kind[2],
                    unitView.getText().toString().trim(), new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    // The button stays disabled while the request runs. It is enabled again on
                    // failure or when the upload chain ends.
                    super.onStart();
                    submitView.setText("发布中...");
                    submitView.setClickable(false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        JSONObject data = response.getJSONObject("data");
                        // Starts the upload chain at the first picture; with nothing picked, it
                        // ends at once.
                        postPhoto(data.getString("policy"), data.getString("signature"), 0);
                    } catch (JSONException e) {
                        // published, but without a policy no picture can follow
                        e.printStackTrace();
                        // Passing the list size jumps straight to the finishing branch, so the
                        // form still resets.
                        postPhoto(null, null, photoPathList.size());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Status 0 means no HTTP reply arrived and is shown as a connection problem;
                    // any other code is shown as a publish failure.
                    Toast.makeText(UserShopActivity.this, statusCode == 0 ? "网络连接异常" : "发布失败", Toast.LENGTH_SHORT).show();
                    submitView.setText("确认发布");
                    submitView.setClickable(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }
    }

    /**
     * Uploads the picked pictures one after another with the same policy; a failed one is skipped.
     * After the last, the form closes and the list reloads.
     */
    private void postPhoto(final String policy, final String signature, final int index) {
        // Finishing branch, reached once every index has been tried. With 3 pictures, for example,
        // index 3 lands here after index 2 answers.
        if (index >= photoPathList.size()) {
            Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
            photoPathList.clear();
            photoView.setText("选择图片");
            submitView.setText("确认发布");
            submitView.setClickable(true);
            showForm(false);
            listView.reloadData();
            return;
        }
        // Shows the position counted from one, e.g. 上传图片(1/3) for index 0.
        submitView.setText("上传图片(" + (index + 1) + "/" + photoPathList.size() + ")");
        try {
            // Each picture is first shrunk into a cache file, and that copy is what gets uploaded.
            final File photo = createPhoto(photoPathList.get(index));
            UploadApi.upLoadPhoto(this, Token.getLocalAccessToken(this), photo, policy, signature,
                    new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The next upload starts only after this one answers, so requests in the chain
                    // never overlap.
                    postPhoto(policy, signature, index + 1);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(UserShopActivity.this, "第" + (index + 1) + "张图片上传失败", Toast.LENGTH_SHORT).show();
                    postPhoto(policy, signature, index + 1);
                }

                @Override
                public void onFinish() {
                    // onFinish runs after both success and failure, so the temporary copy is
                    // deleted either way.
                    photo.delete();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A file that can't be opened skips that picture without stopping the chain.
            postPhoto(policy, signature, index + 1);
        }
    }

    private File createPhoto(String filePath) {
        Bitmap bitmap = BitmapUtils.createThumbnailBitmap(filePath, 400, 800);
        // Named by the current time in milliseconds, inside the external cache directory.
        File file = new File(getExternalCacheDir(), new Date().getTime() + ".png");
        BitmapUtils.compressBmpToFile(bitmap, file);
        // Freed once written, since from here on only the file is needed.
        bitmap.recycle();
        return file;
    }

    private void editOrDelete() {
        // The first tap only enters selection mode; the deletes happen on the next tap.
        if (!isEdit) {
            isEdit = true;
            goodsListAdapter.setEdit(true);
            editView.setText("删除选中");
            return;
        }
        ArrayList<GoodsItem> selected = goodsListAdapter.getSelectedItem();
        // Set before any request goes out, so each reply counts down from the full number. With 3
        // selected, the third reply triggers the reload.
        deleteCount = selected.size();
        for (GoodsItem goods : selected) {
            MarketApi.deleteGoods(this, Token.getLocalAccessToken(this), goods.getId(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    onDeleted();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(UserShopActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    // A failed delete still counts, so the reload waits for every reply, not for
                    // every success.
                    onDeleted();
                }
            });
        }
        // Selection mode ends at once, before any reply arrives.
        selected.clear();
        isEdit = false;
        goodsListAdapter.setEdit(false);
        editView.setText("管理");
    }

    /**
     * The list reloads once, when the last delete request has answered.
     */
    private void onDeleted() {
        // Decrements before comparing, so the reload fires on the reply that brings the count to
        // zero.
        if (--deleteCount == 0) {
            listView.reloadData();
        }
    }
}
