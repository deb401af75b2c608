/*
 * Lets the user compose and publish an order: pick one of three order types, choose a service
 * range for the first type only, enter quantity, deadline and remark, and attach photos returned
 * by another activity. Returned photo paths are turned into thumbnails and stored in an LRU cache.
 * That cache and the shared path list are both handed to the horizontal photo adapter. Publishing
 * first creates the order through OrderApi. Then, for each file the adapter produces, it fetches
 * an upload policy and signature and uploads the file, counting every finished branch until all
 * are done, then opens the order list and finishes. The external cache directory is emptied when
 * the activity is destroyed.
 */
package com.dorlerio.dorlerio.order.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.LruCache;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.order.adapter.OrderPhotoChooserAdapter;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.dorlerio.widget.ChooserServiceRangePopup;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishOrderActivity extends BaseActivity implements View.OnClickListener {

    //调用照片选择activity的REQUEST_TYPE
    public static final int REQUEST_TYPE_ORDER = 1;

    /**
     * Maximum heap size in kilobytes, read once when the class loads. For example, a 256 MB heap
     * gives 262144.
     */
    public static final int MAX_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024);

    private TextView processTypeView,cuttingTypeView,nailTypeView,serviceRangeContentView;

    private View serviceRangeView;

    private View publishButton;

    private OrderPhotoChooserAdapter adapter;

    private EditText amountContentView,workingTimeContentView,remarkContentView;

    /**
     * The chosen label string itself becomes orderServiceRange and is sent to the server, so these
     * texts double as request values.
     */
    private String[] serviceRangeProgressDisplays = {"针织","梭织"};//服务范围的显示数据

    /**
     * Always one of "1", "2" or "3". onCreate sets it to "1" before any click can reach
     * publishOrder, so it is never null there.
     */
    private String orderType;//订单类型

    /**
     * Null means no range was chosen. Types "2" and "3" reset it to null. Switching back to type
     * "1" keeps any earlier choice, and publishing type "1" requires it to be non-null.
     */
    private String orderServiceRange;//订单服务范围

    /**
     * sizeOf is not overridden here, so every entry counts as one and the limit is an entry count.
     * With a 262144 KB heap that is 262144 / 8 = 32768 thumbnails.
     */
    private LruCache<String, Bitmap> thumbnailLruCache = new LruCache<>(MAX_MEMORY/8);//存放处理好的缩略图

    /**
     * The same list object is given to the adapter in initView. Paths are only appended here,
     * followed by notifyDataSetChanged.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();//保存从照片选择activity返回的照片路径列表

    /**
     * Created on the first publish and reused for later attempts.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_order);

        initSystemBar();
        initToolBar();
        initView();
        // Must run after initView because it touches the type and service-range views. It also
        // guarantees orderType has a value before the publish button can be pressed.
        setUpProgressType();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                AppManager.getInstance().finishActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the photo list and cache unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TYPE_ORDER: {
                    //从照片管理界面返回的图片路径列表
                    ArrayList<String> morePhotoPaths = data.getStringArrayListExtra("select_result");
                    if (morePhotoPaths != null && morePhotoPaths.size() > 0) {
                        //对返回的图片路径更新缩略图的缓存map

                        for (int i = 0; i < morePhotoPaths.size(); i++) {
                            // Each thumbnail is cached under its path before the paths are
                            // appended, so the cache already holds every new path when the adapter
                            // is notified. A path picked twice replaces its cached bitmap but is
                            // appended to the list a second time.
                            Bitmap bitmap = BitmapUtils.createThumbnailBitmap(morePhotoPaths.get(i), 200, 400);
                            thumbnailLruCache.put(morePhotoPaths.get(i), bitmap);
                        }
                        photoPaths.addAll(morePhotoPaths);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除缓存的照片文件
        clearDir(getExternalCacheDir());
    }

    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_publish_order_tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The default title is hidden and the activity title is shown in the toolbar's own
            // TextView instead. This happens only when an action bar exists.
            actionBar.setDisplayShowTitleEnabled(false);
            TextView titleView = (TextView) findViewById(R.id.activity_publish_order_tool_bar_title);
            titleView.setText(getTitle());
        }
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        // The arrow icon is the toolbar's navigation button. Its click arrives as
        // android.R.id.home in onOptionsItemSelected.
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    private void initView() {

        processTypeView = (TextView) findViewById(R.id.activity_publish_order_type_process);
        cuttingTypeView = (TextView) findViewById(R.id.activity_publish_order_type_cut);
        nailTypeView = (TextView) findViewById(R.id.activity_publish_order_type_nail);

        serviceRangeView = findViewById(R.id.activity_publish_order_service);
        serviceRangeContentView = (TextView) findViewById(R.id.activity_publish_order_service_chooser);

        amountContentView = (EditText) findViewById(R.id.activity_publish_order_amount_content);
        workingTimeContentView = (EditText) findViewById(R.id.activity_publish_working_time_content);
        remarkContentView = (EditText) findViewById(R.id.activity_publish_order_remark);

        publishButton = findViewById(R.id.activity_publish_order_button_publish);

        //横向排列的照片列表
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_publish_order_photo_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        // The adapter receives the same list and cache objects that onActivityResult fills, which
        // is how new photos reach it.
        adapter = new OrderPhotoChooserAdapter(this, photoPaths, thumbnailLruCache);
        recyclerView.setAdapter(adapter);

        recyclerView.setHorizontalFadingEdgeEnabled(false);

        TextView blurAllView = (TextView) findViewById(R.id.activity_publish_order_photo_blur);

        blurAllView.setOnClickListener(this);

        processTypeView.setOnClickListener(this);
        cuttingTypeView.setOnClickListener(this);
        nailTypeView.setOnClickListener(this);
        serviceRangeContentView.setOnClickListener(this);
        publishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.activity_publish_order_type_process:
                setUpProgressType();
                break;
            case R.id.activity_publish_order_type_cut:
                setUpCuttingType();
                break;
            case R.id.activity_publish_order_type_nail:
                setUpNailType();
                break;
            case R.id.activity_publish_order_service_chooser:
                setUpServiceRangeChooser();
                break;
            case R.id.activity_publish_order_photo_blur:
                adapter.blurAllBitmap();
                break;
            case R.id.activity_publish_order_button_publish:
                publishOrder();
                break;
        }
    }

    //加工类型的订单选择后的处理
    private void setUpProgressType() {
        // The selected type is highlighted with the status bar colour and the other two are reset
        // to black. Each setUp method repaints all three labels.
        processTypeView.setTextColor(Color.parseColor("#467EDC"));
        cuttingTypeView.setTextColor(Color.BLACK);
        nailTypeView.setTextColor(Color.BLACK);
        // Only the processing type shows the service-range row.
        serviceRangeView.setVisibility(View.VISIBLE);//服务范围选择栏
        // Order type codes sent to the server: "1" here, "2" for cutting, "3" for nail.
        orderType = "1";
    }

    //裁剪类型的订单选择后的处理
    private void setUpCuttingType() {
        processTypeView.setTextColor(Color.BLACK);
        cuttingTypeView.setTextColor(Color.parseColor("#467EDC"));
        nailTypeView.setTextColor(Color.BLACK);
        serviceRangeView.setVisibility(View.GONE);//服务范围选择栏
        orderType = "2";
        // Cleared so that no range from an earlier processing selection is sent with a cutting
        // order.
        orderServiceRange = null;
    }

    //订单选择后的处理
    private void setUpNailType() {
        processTypeView.setTextColor(Color.BLACK);
        cuttingTypeView.setTextColor(Color.BLACK);
        nailTypeView.setTextColor(Color.parseColor("#467EDC"));
        serviceRangeView.setVisibility(View.GONE);//服务范围选择栏
        orderType = "3";
        orderServiceRange = null;
    }

    private void setUpServiceRangeChooser(){
        // A new popup is built on every click, and the listener closes it after one choice.
        final ChooserServiceRangePopup popup = new ChooserServiceRangePopup(this,serviceRangeProgressDisplays);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same array the popup was built from, so the stored
                // value is the displayed label.
                orderServiceRange = serviceRangeProgressDisplays[position];
                serviceRangeContentView.setText(orderServiceRange);
                popup.dismiss();
            }
        });
        popup.showAsDropDown(serviceRangeContentView);
    }

    //点击发布按钮后的处理
    private void publishOrder(){
        // Inputs are trimmed, so a field holding only spaces counts as empty. The remark may stay
        // empty.
        String orderAmount = amountContentView.getText().toString().trim();
        final String orderRemark = remarkContentView.getText().toString().trim();
        String orderWorkingTime = workingTimeContentView.getText().toString().trim();

        // Checks run in this order and only the first failing one shows a message; nothing is sent
        // unless all of them pass.
        if(!DeviceUtils.isNetConnected(this)){
            Snackbar.make(publishButton,"没有可用的网络连接",Snackbar.LENGTH_SHORT).show();
        }else if(orderType.equals("1") && orderServiceRange == null){
            Snackbar.make(publishButton,"请选择订单类型",Snackbar.LENGTH_SHORT).show();
        }else if(orderAmount.isEmpty()){
            Snackbar.make(publishButton,"请填写订单数量",Snackbar.LENGTH_SHORT).show();
        }else if(orderWorkingTime.isEmpty()){
            Snackbar.make(publishButton,"请填写完成期限",Snackbar.LENGTH_SHORT).show();
        }else{
            showProgressDialog();

            //获取需要上传的图片对象的file数组
            final ArrayList<File> files=adapter.createResultFiles();
            final String accessToken = Token.getLocalAccessToken(this);
            // orderServiceRange is null for types "2" and "3" and is passed as is.
            OrderApi.createOrder(this,accessToken, orderType, orderAmount, orderServiceRange, orderWorkingTime, orderRemark, new JsonHttpResponseHandler() {
                // Shared by all upload callbacks of this publish. Each file adds exactly one,
                // whether its upload succeeds or fails, its policy reply cannot be parsed, its
                // file is missing, or its policy request fails. For example, with 3 files where
                // one policy request fails and two uploads succeed, the count reaches 3 and the
                // screen finishes.
                private int index = 0;
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // If "data" or "oid" is missing, the JSONException is caught below. The
                        // dialog closes, a failure message shows, and no upload starts.
                        String orderId = response.getJSONObject("data").getString("oid");
                        //不包含图片时跳转到订单列表界面
                        if (files.size() == 0) {
                            dismissProgressDialog();
                            UIUtils.showProgressOrderListActivity(PublishOrderActivity.this);
                            AppManager.getInstance().finishActivity();
                        }
                        //对于要上传的每一张图片，先向服务器获取上传参数，成功后再上传图片，全部结束后处理
                        for (int i = 0; i < files.size(); i++) {
                            final File file = files.get(i);
                            // Index 0 is sent as "head" and every later file as "content".
                            String type = "content";
                            //认定第一张为缩略图
                            if (i == 0) {
                                type = "head";
                            }
                            // All policy requests are started together in this loop rather than
                            // one after another, so their callbacks may finish in any order.
                            UploadApi.uploadOrderPhoto(PublishOrderActivity.this, accessToken, orderId, type, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    try {
                                        //获取上传所需的policy和signature
                                        String policy = response.getString("policy");
                                        String signature = response.getString("signature");
                                        //上传图片
                                        UploadApi.upLoadPhoto(PublishOrderActivity.this, Token.getLocalAccessToken(PublishOrderActivity.this), file, policy, signature, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                index += 1;
                                                if(index == files.size()){
                                                    //上传完成后的收尾工作
                                                    dismissProgressDialog();
                                                    UIUtils.showProgressOrderListActivity(PublishOrderActivity.this);
                                                    AppManager.getInstance().finishActivity();
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                // A failed upload counts the same as a success. No
                                                // message is shown, and the screen still moves to
                                                // the order list once all files are counted.
                                                index++;
                                                if(index == files.size()){
                                                    //上传完成后的收尾工作
                                                    dismissProgressDialog();
                                                    UIUtils.showProgressOrderListActivity(PublishOrderActivity.this);
                                                    AppManager.getInstance().finishActivity();
                                                }
                                            }
                                        });
                                    } catch (JSONException | FileNotFoundException e1) {
                                        // A parse or file error is also counted, so the total can
                                        // still be reached and the dialog closed.
                                        e1.printStackTrace();
                                        index++;
                                        if(index == files.size()){
                                            //上传完成后的收尾工作
                                            dismissProgressDialog();
                                            UIUtils.showProgressOrderListActivity(PublishOrderActivity.this);
                                            AppManager.getInstance().finishActivity();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    // A failed policy request counts for its file, and no upload
                                    // is attempted for it.
                                    index++;
                                    if(index == files.size()){
                                        //上传完成后的收尾工作
                                        dismissProgressDialog();
                                        UIUtils.showProgressOrderListActivity(PublishOrderActivity.this);
                                        AppManager.getInstance().finishActivity();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached only when the order reply itself cannot be read. The dialog is
                        // closed here because no upload callback will run to close it.
                        dismissProgressDialog();
                        Snackbar.make(publishButton,"订单发布失败",Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    dismissProgressDialog();
                    // Status 0 is reported as a network error. Any other code is shown inside the
                    // failure message.
                    switch (statusCode){
                        case 0:
                            Snackbar.make(publishButton,"网络异常",Snackbar.LENGTH_SHORT).show();
                            break;
                        default:
                            Snackbar.make(publishButton,"状态码："+statusCode+" 订单发布失败",Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    private void showProgressDialog(){
        // The message is set only once, when the dialog is first created.
        if(dialog == null){
            dialog = new ProgressDialog(this);
            dialog.setMessage("发布中，请稍后...");
        }
        dialog.show();
    }

    private void dismissProgressDialog(){
        // Guarded so that repeated calls from several finishing branches, or calls before any
        // dialog exists, do nothing.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Deletes everything under root, going depth first, but keeps root itself.
     */
    private void clearDir(File root){
        //外部存储不可用时缓存目录为null
        if(root == null){
            return;
        }
        // listFiles returns null for a plain file or when the directory cannot be read, so such
        // entries are skipped.
        File[] files = root.listFiles();
        if(files != null){
            for(File f:files){
                // A directory is emptied before its own delete, because File.delete does not
                // remove a directory that still has entries.
                if(f.isDirectory()){
                    clearDir(f);
                    try {
                        f.delete();
                    }catch (Exception e){
                    }
                }else if(f.exists()){
                    // For a plain file this call returns at once, because listFiles on a file is
                    // null. delete reports failure through its return value, which is ignored
                    // here.
                    clearDir(f);
                    try {
                        f.delete();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
