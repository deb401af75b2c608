/*
 * Screen where the current factory places a bid on an order. onCreate finds the views, reads the
 * order id and type from the Intent, shows the factory's stored name and service range, and sets
 * up a horizontal strip of chosen pictures backed by the shared path list. Picked images arrive
 * through onActivityResult and are appended to path. Pressing the bid button copies the note text
 * into commit and calls upDoBid, which sends the bid. Only after a 200 reply, and only when
 * pictures exist, upDoBid asks for upload credentials, has createPhoto shrink each picture to a
 * cache file, and uploads each file. The index field counts upload callbacks so that the callback
 * arriving when index equals the file count shows the result and closes the screen.
 */
package com.dorlerio.dorlerio.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.order.adapter.DowantedpicAdapter;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class DoWantedActivity extends BaseActivity {
    /**
     * Intent extra keys; setServiceRange calls equals on the TYPE value, so callers must supply
     * it.
     */
    public static String ORDER_ID="order_id";
    public static String TYPE="type";
    public String oid;
    public String type;

    /**
     * Trimmed note text, set by the click listener just before upDoBid sends it with the bid.
     */
    public String commit;

    Button activity_do_wanted_button_dowant;
    TextView activity_do_wanted_textview_factoryname,
            activity_do_wanted_textview_factorysize,
            activity_do_wanted_textview_servicerange;
    ImageView activity_do_wanted_imageview_servicerange;


    TextView activity_do_wanted_edittext_addetc;

    /**
     * onActivityResult treats only results with this request code as picked images.
     */
    private int REQUEST_IMAGE =3;
    private int choosepicnum =9;

    RecyclerView activity_do_wanted_recyleview;
    DowantedpicAdapter dowantedpicAdapter;

    /**
     * Starts at 1, so it equals photoFile.size() exactly when the last of the upload callbacks
     * arrives.
     */
    private int index = 1;
    /**
     * createPhoto replaces this list with freshly written cache files.
     */
    ArrayList<File> photoFile= new ArrayList<>();
    /**
     * The same list object is handed to DowantedpicAdapter, so appending to it and calling
     * notifyDataSetChanged refreshes the picture strip.
     */
    List<String> path =new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_wanted);
        initSystemBar();
        initToolBar();
        // init must run before the setters below, because they use the views it finds.
        init();

        // type must be read before setServiceRange, which compares it.
        type=getIntent().getStringExtra(TYPE);
        oid=getIntent().getStringExtra(ORDER_ID);

        setFactoryname();
        setFactorysize();
        setServiceRange();
        setChoosepic();

    }
    private void initSystemBar(){
        // The status bar is tinted only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);

            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));


        }

    }
    private void initToolBar(){

        Toolbar toolbar=(Toolbar)findViewById(R.id.activity_dowanted_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        MaterialMenuDrawable materialMenuIconCompat=new MaterialMenuDrawable(this, Color.WHITE,
                MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's home arrow closes the screen through AppManager.
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    //图片选择完成后
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_IMAGE){
            if (resultCode== Activity.RESULT_OK){
                // 获取返回的图片列表
                path.addAll(data.getStringArrayListExtra("select_result"));

                // Notify that the data has changed
                dowantedpicAdapter.notifyDataSetChanged();

            }

        }


    }

    public void init(){
        activity_do_wanted_button_dowant=(Button)findViewById(R.id.activity_do_wanted_button_dowant);
        activity_do_wanted_button_dowant.setOnClickListener(new OnDoBidListener());

        activity_do_wanted_textview_factoryname=(TextView)findViewById(R.id.activity_do_wanted_textview_factoryname);
        activity_do_wanted_textview_factorysize=(TextView)findViewById(R.id.activity_do_wanted_textview_factorysize);
        activity_do_wanted_textview_servicerange=(TextView)findViewById(R.id.activity_do_wanted_textview_servicerange);

        activity_do_wanted_imageview_servicerange=(ImageView)findViewById(R.id.activity_do_wanted_imageview_servicerange);

        activity_do_wanted_edittext_addetc=(TextView) findViewById(R.id.activity_do_wanted_edittext_addetc);



    }

    private void setFactoryname(){
        activity_do_wanted_textview_factoryname.setText(AppConfig.getFactoryName(this));

    }

    private void setServiceRange(){
        // Order types "2" and "3" hide the service range row; its text is still set below even
        // while hidden.
        if (type.equals("2")||type.equals("3")){
            activity_do_wanted_textview_servicerange.setVisibility(View.GONE);
            activity_do_wanted_imageview_servicerange.setVisibility(View.GONE);
        }

        // The service range comes from the values AppConfig keeps for the factory, not from the
        // order.
        activity_do_wanted_textview_servicerange.setText(AppConfig.getFactoryServiceRange(this));
    }

    private void setFactorysize() {

        String[] clothFactorySize = AppConfig.clothFactorySize;
        String[][] clothFactorySizeParameter = AppConfig.clothFactorySizeParameter;


        String type = AppConfig.getFactoryTag(this);
        switch (type) {
            case "0":
                String[] clothFactorySize1 = AppConfig.clothFactorySize;

                break;

            case "1":
                String[] processFactorySize1 = AppConfig.processFactorySize;

                break;

            case "2":
                String[] cuttingFactorySize1 = AppConfig.cuttingFactorySize;

                break;

            case "3":
                String[] nailFactorySize1 = AppConfig.nailFactorySize;

                break;
            default:
                break;
        }


    }

    private void setChoosepic(){

        activity_do_wanted_recyleview=(RecyclerView)findViewById(R.id.activity_do_wanted_recyleview);

        LinearLayoutManager mManger = new LinearLayoutManager(this);
        // Horizontal orientation makes the chosen pictures scroll sideways in one row.
        mManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_do_wanted_recyleview.setLayoutManager(mManger);

        // 创建Adapter，并指定数据集
        dowantedpicAdapter=new DowantedpicAdapter(this, path);
        // 设置Adapter
        activity_do_wanted_recyleview.setAdapter(dowantedpicAdapter);

    }


    /**
     * Sends the bid, then uploads any chosen pictures; the screen closes only from the callbacks
     * below.
     */
    private void upDoBid(){

        // The button is disabled and greyed before the request, so repeated taps cannot send a
        // second bid while this one is pending; the failure paths below restore it.
        activity_do_wanted_button_dowant.setText("请稍候···");
        activity_do_wanted_button_dowant.setTextColor(0xffcccccc);
        activity_do_wanted_button_dowant.setClickable(false);

        // The bid carries the access token, the order id and the note text captured at click time.
        OrderApi.doWantBid(this, Token.getLocalAccessToken(this), oid, commit, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only a 200 reply moves on; any other success status leaves the button disabled
                // and the screen open.
                if (statusCode == HttpStatus.SC_OK) {
                    // With no pictures chosen, the bid is complete and the screen closes at once.
                    if (path.size() != 0) {
                        // This request returns the policy and signature that authorize every photo
                        // upload below.
                        UploadApi.upLoadBidPhoto(DoWantedActivity.this, Token.getLocalAccessToken(DoWantedActivity.this), oid, "bid", new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    String policy = response.getString("policy");
                                    String signature = response.getString("signature");

                                    // createPhoto must run before the loop, because it rebuilds
                                    // photoFile from the current path list.
                                    createPhoto();

                                    // Uploads start together and report back in any order. index
                                    // counts finished uploads starting at 1. Any callback while
                                    // index is below the file count advances it. The callback
                                    // that arrives when index equals the count shows a toast and
                                    // closes. With 3 photos, two callbacks move index 1→3, and
                                    // the next callback finishes.
                                    for (int i = 0; i < photoFile.size(); i++) {
                                        //上传图片
                                        try {
                                            // A FileNotFoundException for one file is caught here,
                                            // and the loop goes on to the next file.
                                            UploadApi.upLoadPhoto(DoWantedActivity.this, Token.getLocalAccessToken(DoWantedActivity.this), photoFile.get(i), policy, signature, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                                    log("success upload photo " + index);
                                                    if (statusCode == HttpStatus.SC_OK) {
                                                        log("photo number " + index);
                                                        if (index != photoFile.size()) {

                                                            index++;

                                                        } else if (index == photoFile.size()) {
                                                            Toast.makeText(DoWantedActivity.this, "竞标成功", Toast.LENGTH_SHORT).show();
                                                            AppManager.getInstance().finishActivity();

                                                        }
                                                    }
                                                }
                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                    // A failed upload advances the same counter as a
                                                    // successful one; if the failure arrives last, the
                                                    // message reports that some pictures were not
                                                    // uploaded.
                                                    if (index != photoFile.size()) {
                                                        index++;
                                                    } else {
                                                        Toast.makeText(DoWantedActivity.this, "竞标成功，部分图片上传失败", Toast.LENGTH_SHORT).show();
                                                        AppManager.getInstance().finishActivity();
                                                    }

                                                }
                                            });
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);

                                // Only 400 and 401 show a message and close the screen, since the
                                // bid is already accepted. Any other failure leaves the button
                                // disabled.
                                switch (statusCode) {
                                    case HttpStatus.SC_BAD_REQUEST:

                                        Toast.makeText(DoWantedActivity.this, "竞标成功，图片上传失败", Toast.LENGTH_SHORT).show();
                                        AppManager.getInstance().finishActivity();
                                        break;
                                    case HttpStatus.SC_UNAUTHORIZED:

                                        Toast.makeText(DoWantedActivity.this, "竞标成功，图片上传失败", Toast.LENGTH_SHORT).show();
                                        AppManager.getInstance().finishActivity();

                                        break;
                                    default:
                                        break;
                                }


                            }
                        });


                    }
                    else {

                        Toast.makeText(DoWantedActivity.this, "竞标成功", Toast.LENGTH_SHORT).show();
                        AppManager.getInstance().finishActivity();
                    }

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 403 means the user bid on their own order and 406 means the order is closed.
                // Any other failure shows a general message and re-enables the button.
                if (statusCode==HttpStatus.SC_FORBIDDEN){

                    Toast.makeText(DoWantedActivity.this, "不能竞标自己的订单", Toast.LENGTH_SHORT).show();
                    // Restoring the text, the blue color and the clickable state undoes the
                    // disabled look set at the start of upDoBid, so the user can try again.
                    activity_do_wanted_button_dowant.setText("确认投标");
                    activity_do_wanted_button_dowant.setTextColor(0xff4671dc);
                    activity_do_wanted_button_dowant.setClickable(true);

                }
                else if (statusCode==HttpStatus.SC_NOT_ACCEPTABLE){

                    Toast.makeText(DoWantedActivity.this, "订单已关闭", Toast.LENGTH_SHORT).show();
                    activity_do_wanted_button_dowant.setText("确认投标");
                    activity_do_wanted_button_dowant.setTextColor(0xff4671dc);
                    activity_do_wanted_button_dowant.setClickable(true);

                }
                else {

                    Toast.makeText(DoWantedActivity.this, "竞标失败，请重试", Toast.LENGTH_SHORT).show();
                    activity_do_wanted_button_dowant.setText("确认投标");
                    activity_do_wanted_button_dowant.setTextColor(0xff4671dc);
                    activity_do_wanted_button_dowant.setClickable(true);

                }


            }
        });


    }


    /**
     * Each picture is reduced with the 200 and 400 bounds and written as a .png into the external
     * cache, named by the current millisecond and index. The bitmap is recycled only after it has
     * been written to the file.
     */
    private void createPhoto(){

        // A new list on each call keeps files from an earlier attempt from being uploaded again.
        photoFile=new ArrayList<>();

        for (int i=0;i < path.size();i++){
            Bitmap bitmap= BitmapUtils.createThumbnailBitmap(path.get(i), 200,400);
            // Naming each file by the current millisecond plus the loop index keeps the names
            // distinct within one call.
            File file= new File(getExternalCacheDir(), new Date().getTime()+"_"+i+".png");
            BitmapUtils.compressBmpToFile(bitmap,file);
            photoFile .add(file);
            // The file has already been written at this point, so recycling the bitmap frees its
            // memory without losing the picture.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();

            }
        }

    }




    /**
     * Listener attached to the bid button in init.
     */
    public class OnDoBidListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The note is read and trimmed at click time, so edits made up to the press are sent.
            commit=activity_do_wanted_edittext_addetc.getText().toString().trim();

            //点击上传所选图片
            upDoBid();
        }

    }


}
