/*
 * Lets the current user bid on an order whose id and bidder role arrive as intent extras,
 * optionally attaching picked images. The bid button dispatches on the role. Supply bids send a
 * price, a description and a stock status, while design and factory bids send only a description.
 * The guaranteed-order path first checks the locally stored sub-role, then the server profile's
 * verified flag, then the wallet balance against the credit extra, and only then submits through
 * the factory bid. After a successful bid, the response's policy and signature authorize uploading
 * compressed copies of the images, and a shared counter decides when the screen closes.
 */
package com.dorlerio.dorlerio.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.adapter.PubOrderChoosePicAdapter;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.utils.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BidOrderActivity extends BaseActivity {


    /**
     * Request code handed to the image-picker adapter; onActivityResult only accepts results that
     * carry this same code together with RESULT_OK.
     */
    private static int REQUEST_IMAGE = 3;
    /**
     * Inputs for the bid price and the free-text description; the price is read only on the supply
     * path, the description on every bid path.
     */
    EditText activity_bid_order_edittext_money,
            bid_order_edittext_description;
    /**
     * Container of supply-only inputs; init hides it for every other role.
     */
    LinearLayout bid_order_layout_factory;
    /**
     * Choice between in-stock and reserved goods, turned into object_status text by
     * getRadioGroupData.
     */
    RadioGroup activity_bid_order_radiogroup_object_status;
    RecyclerView activity_bid_order_recyclerview;
    Button activity_bid_order_button_bid;
    /**
     * role selects which bid request the button sends and oid is the order id sent with each
     * request; both come from the launching intent.
     */
    public String role,oid;
    /**
     * Snapshots of the form taken just before a request is built, so they hold the field values at
     * the moment of the tap.
     */
    private String money,description,object_status;

    /**
     * The adapter and path share the same list instance, so appending to path and notifying the
     * adapter is enough to show newly picked images.
     */
    PubOrderChoosePicAdapter pubOrderChoosePicAdapter;
    List<String> path = new ArrayList<>();
    /**
     * Compressed upload files, rebuilt from path by createPhoto each time a bid succeeds with
     * images attached.
     */
    ArrayList<File> photoFile = new ArrayList();
    /**
     * 1-based count of upload callbacks received, shared by every upload callback of all three bid
     * methods; when it equals the number of files, the callback that sees this shows the result
     * and closes the screen.
     */
    private int index = 1;
    /**
     * Intent extra keys read in onCreate: the bidder role, the order id, and the guarantee amount
     * that checkMoney compares against.
     */
    public static String BID_ROLE = "role";
    public static String OID = "oid";
    public static String CREDIT = "credit";
    /**
     * Guarantee amount as an integer string; onCreate overwrites this default with the CREDIT
     * extra, and checkMoney parses it with Integer.parseInt.
     */
    public String limMoney = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_order);
        // The extras are read before init runs, because init reads role to decide the form layout
        // and the button action.
        role = getIntent().getStringExtra(BID_ROLE);
        oid = getIntent().getStringExtra(OID);
        limMoney = getIntent().getStringExtra(CREDIT);
        init();
        initToolbar();
        // The image row is set up last and is independent of the role.
        setChoosepic();


    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar makes the layout's toolbar the action bar before its navigation
        // listener is attached.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon closes this screen directly with finish, without
                // going through AppManager.
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves the chosen images unchanged.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // New selections are appended rather than replacing the list, so picking 2 images and
            // then 3 more gives 5 paths, all uploaded after the bid.
            path.addAll(data.getStringArrayListExtra("select_result"));
            pubOrderChoosePicAdapter.notifyDataSetChanged();
        }
    }

    private void setChoosepic() {
        activity_bid_order_recyclerview = (RecyclerView) findViewById(R.id.activity_bid_order_recyclerview);

        // A horizontal linear layout shows the chosen images as a single scrolling row.
        LinearLayoutManager mManger = new LinearLayoutManager(this);
        mManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_bid_order_recyclerview.setLayoutManager(mManger);

        // The adapter gets this activity, the shared path list and the same request code that
        // onActivityResult checks.
        pubOrderChoosePicAdapter = new PubOrderChoosePicAdapter(this, path, REQUEST_IMAGE);
        activity_bid_order_recyclerview.setAdapter(pubOrderChoosePicAdapter);
    }

    public void init() {
        activity_bid_order_edittext_money = (EditText) findViewById(R.id.activity_bid_order_edittext_money);
        activity_bid_order_radiogroup_object_status = (RadioGroup) findViewById(R.id.activity_bid_order_radiogroup_object_status);
        bid_order_edittext_description = (EditText) findViewById(R.id.bid_order_edittext_description);
        bid_order_layout_factory = (LinearLayout) findViewById(R.id.bid_order_layout_factory);
        activity_bid_order_button_bid = (Button) findViewById(R.id.activity_bid_order_button_bid);
        // Only the supply role keeps the factory layout visible; role must be non-null here
        // because equals is called on it.
        if (!role.equals("supply")) {
            bid_order_layout_factory.setVisibility(View.GONE);
        }
        activity_bid_order_button_bid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A role other than the four listed makes the button do nothing, since the switch
                // has no default branch.
                switch (role) {
                    case "supply":
                        bidSupplyOrder();
                        break;
                    case "design":
                        bidDesignOrder();
                        break;
                    case "factory":
                        bidFactoryOrder();
                        break;
                    case "limFactory":
                        // A guaranteed-order bid needs a locally stored sub-role equal to the
                        // processing-factory label. A missing sub-role and a different one each
                        // get their own toast, and only a match starts the server checks in
                        // bidLimFactoryOrder.
                        if(StringUtil.isDataValid(Profile.getLocal(BidOrderActivity.this).getSubRole())){
                            if(Profile.getLocal(BidOrderActivity.this).getSubRole().equalsIgnoreCase("加工厂")){
                                bidLimFactoryOrder();
                            } else {
                                Toast.makeText(BidOrderActivity.this, "您不是加工厂，无法参与担保订单投标！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BidOrderActivity.this, "您还未设置二级身份", Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
            }
        });
    }

    /**
     * Translates the checked radio button into the stock-status text that a supply bid sends.
     */
    public void getRadioGroupData() {

        // getCheckedRadioButtonId returns -1 when nothing is checked; no case matches then, so
        // object_status keeps its prior value, which is null before the first selection.
        int id = activity_bid_order_radiogroup_object_status.getCheckedRadioButtonId();
        switch (id) {
            case R.id.activity_bid_order_radiobutton_now:
                object_status = "现货";
                break;
            case R.id.activity_bid_order_radiobutton_book:
                object_status = "预定";
                break;
        }
    }

    /**
     * 将付过来的文件路径压缩重新生成新的文件
     */
    private void createPhoto() {
        // A fresh list is built on each call, so files from an earlier bid attempt are not
        // uploaded again; it gets one file per entry in path, in the same order.
        photoFile = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            Bitmap bitmap = BitmapUtils.createThumbnailBitmap(path.get(i), 200, 400);
            // Compressed copies go to the app's external cache directory and are named by the
            // current time in milliseconds plus the loop index.
            File file = new File(getExternalCacheDir(), new Date().getTime() + "_" + i + ".png");
            // The bitmap is written to its file before it is recycled below, since the written
            // file is what gets uploaded.
            BitmapUtils.compressBmpToFile(bitmap, file);
            photoFile.add(file);
            // Recycling after each image frees its pixel memory before the next one is decoded;
            // the isRecycled check prevents recycling it twice.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
    }

    /**
     * 供应商投标
     */
    private void bidSupplyOrder() {

        // The radio choice is read first so that object_status is current when the request is
        // built.
        getRadioGroupData();
        money = activity_bid_order_edittext_money.getText().toString().trim();
        description = bid_order_edittext_description.getText().toString().trim();

        // A successful bid answer carries a data object holding policy and signature, and these
        // authorize the image uploads that follow.
        OrderApi.bidSupplyOrder(this, Token.getLocalAccessToken(this), oid, money, description, object_status, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // While the request is in flight the button is disabled and shows a progress
                // label, so a second tap cannot send another bid.
                activity_bid_order_button_bid.setText("投标中···");
                activity_bid_order_button_bid.setClickable(false);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // With no images picked the bid is complete at once; otherwise the screen stays
                // open until the upload callbacks reach the file count.
                if (path.size() != 0) {
                    try {
                        // A missing data, policy or signature key throws JSONException, which is
                        // only printed, and no image is uploaded in that case.
                        JSONObject data = response.getJSONObject("data");
                        String policy = data.getString("policy");
                        String signature = data.getString("signature");
                        createPhoto();
                        // Every upload starts at once in this loop and the callbacks may arrive in
                        // any order, so completion is tracked through the shared index rather than
                        // the loop variable.
                        for (int i = 0; i < photoFile.size(); i++) {
                            UploadApi.upLoadPhoto(BidOrderActivity.this, Token.getLocal(BidOrderActivity.this).getAccessToken(), photoFile.get(i), policy, signature, new AsyncHttpResponseHandler() {
                                @Override
                                public void onProgress(long bytesWritten, long totalSize) {
                                    super.onProgress(bytesWritten, totalSize);
                                    // The label shows the shared index against the file count, for
                                    // example 2 of 3, rather than byte progress.
                                    activity_bid_order_button_bid.setText("上传图片("+index+"/"+photoFile.size()+")");
                                    activity_bid_order_button_bid.setClickable(false);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // A success reply with any status other than 200 neither
                                    // advances index nor closes the screen.
                                    if (statusCode == 200) {
                                        LogUtil.log("上传"+index+"成功");
                                        // Worked example with three photos: success at 1 moves to
                                        // 2, success at 2 moves to 3, and the success at 3 matches
                                        // the size and closes the screen. Failures also advance
                                        // the counter, so a later success can still reach the
                                        // final number, and a failure at the final number also
                                        // closes the screen.
                                        if(index != photoFile.size()){
                                            index++;
                                        } else if(index == photoFile.size()){
                                            Toast.makeText(BidOrderActivity.this, "投标成功", Toast.LENGTH_SHORT).show();
                                            AppManager.getInstance().finishActivity();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // A failure at the final count still closes the screen, with a
                                    // message that the bid went through but some images did not.
                                    if(index == photoFile.size()){
                                        Toast.makeText(BidOrderActivity.this, "投标成功，部分图片上传失败", Toast.LENGTH_SHORT).show();
                                        AppManager.getInstance().finishActivity();
                                    } else {
                                        index++;
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No images picked: a success toast is shown and the screen closes straight
                    // after the bid.
                    Toast.makeText(BidOrderActivity.this, "投标成功", Toast.LENGTH_SHORT).show();
                    AppManager.getInstance().finishActivity();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On bid failure the HTTP status is shown and the button is re-enabled so the user
                // can retry; the picked images stay in place.
                Toast.makeText(BidOrderActivity.this, "失败 "+statusCode, Toast.LENGTH_SHORT).show();
                activity_bid_order_button_bid.setText("投标");
                activity_bid_order_button_bid.setClickable(true);
            }
        });
    }

    /**
     * 设计师投标
     */
    private void bidDesignOrder() {
        // Design bids send only the description; neither the price nor the stock status is read.
        description = bid_order_edittext_description.getText().toString().trim();

        OrderApi.bidDesignOrder(this, Token.getLocalAccessToken(this), oid,description, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                activity_bid_order_button_bid.setText("投标中···");
                activity_bid_order_button_bid.setClickable(false);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Image handling after a successful design bid matches bidSupplyOrder: the same
                // policy and signature keys, the same shared index counting and the same closing
                // rules.
                if (path.size() != 0) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        String policy = data.getString("policy");
                        String signature = data.getString("signature");
                        createPhoto();
                        for (int i = 0; i < photoFile.size(); i++) {
                            UploadApi.upLoadPhoto(BidOrderActivity.this, Token.getLocal(BidOrderActivity.this).getAccessToken(), photoFile.get(i), policy, signature, new AsyncHttpResponseHandler() {
                                @Override
                                public void onProgress(long bytesWritten, long totalSize) {
                                    super.onProgress(bytesWritten, totalSize);
                                    activity_bid_order_button_bid.setText("上传图片("+index+"/"+photoFile.size()+")");
                                    activity_bid_order_button_bid.setClickable(false);
                                }
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    if (statusCode == 200) {
                                        LogUtil.log("上传"+index+"成功");
                                        if(index != photoFile.size()){
                                            index++;
                                        } else if(index == photoFile.size()){
                                            Toast.makeText(BidOrderActivity.this, "投标成功", Toast.LENGTH_SHORT).show();
                                            AppManager.getInstance().finishActivity();
                                        }
                                    }
                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    if(index == photoFile.size()){
                                        Toast.makeText(BidOrderActivity.this, "投标成功，部分图片上传失败", Toast.LENGTH_SHORT).show();
                                        AppManager.getInstance().finishActivity();
                                    } else {
                                        index++;
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(BidOrderActivity.this, "投标成功", Toast.LENGTH_SHORT).show();
                    AppManager.getInstance().finishActivity();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(BidOrderActivity.this, "失败 "+statusCode, Toast.LENGTH_SHORT).show();
                activity_bid_order_button_bid.setText("投标");
                activity_bid_order_button_bid.setClickable(true);
            }
        });
    }

    /**
     * 加工厂投标
     */
    private void bidFactoryOrder() {

        // Factory bids also send only the description; this method is also the final step of the
        // guaranteed-order path, called from checkMoney.
        description = bid_order_edittext_description.getText().toString().trim();

        OrderApi.bidFactoryOrder(this, Token.getLocalAccessToken(this), oid, description,new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                activity_bid_order_button_bid.setText("投标中···");
                activity_bid_order_button_bid.setClickable(false);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Uploads here follow the same index-based completion as the other two bid
                // methods.
                if (path.size() != 0) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        String policy = data.getString("policy");
                        String signature = data.getString("signature");
                        createPhoto();
                        for (int i = 0; i < photoFile.size(); i++) {
                            UploadApi.upLoadPhoto(BidOrderActivity.this, Token.getLocal(BidOrderActivity.this).getAccessToken(), photoFile.get(i), policy, signature, new AsyncHttpResponseHandler() {
                                @Override
                                public void onProgress(long bytesWritten, long totalSize) {
                                    super.onProgress(bytesWritten, totalSize);
                                    activity_bid_order_button_bid.setText("上传图片("+index+"/"+photoFile.size()+")");
                                    activity_bid_order_button_bid.setClickable(false);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    if (statusCode == 200) {
                                        LogUtil.log("上传"+index+"成功");
                                        if(index != photoFile.size()){
                                            index++;
                                        } else if(index == photoFile.size()){
                                            Toast.makeText(BidOrderActivity.this, "投标成功", Toast.LENGTH_SHORT).show();
                                            AppManager.getInstance().finishActivity();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    if(index == photoFile.size()){
                                        Toast.makeText(BidOrderActivity.this, "投标成功，部分图片上传失败", Toast.LENGTH_SHORT).show();
                                        AppManager.getInstance().finishActivity();
                                    } else {
                                        index++;
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(BidOrderActivity.this, "投标成功", Toast.LENGTH_SHORT).show();
                    AppManager.getInstance().finishActivity();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(BidOrderActivity.this, "失败 "+statusCode, Toast.LENGTH_SHORT).show();
                activity_bid_order_button_bid.setText("投标");
                activity_bid_order_button_bid.setClickable(true);
            }
        });
    }
    //担保订单投标
    private void bidLimFactoryOrder() {

       // The verified flag is read from the server's profile response, whereas the sub-role check
       // before this used the locally stored profile.
       UserApi.getUserProfile(BidOrderActivity.this, Token.getLocalAccessToken(BidOrderActivity.this), new JsonHttpResponseHandler() {
           @Override
           public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
               super.onSuccess(statusCode, headers, response);
               try {
                   // verified is read as a string and must equal "true" exactly; only then does
                   // the wallet check run.
                   if(response.getString("verified").equals("true")){
                       checkMoney();
                   } else {
                       // An unverified user gets a dialog whose positive button opens the
                       // verification screen and whose negative button just dismisses it; no bid
                       // is sent either way.
                       AlertDialog verify_dialog = new AlertDialog.Builder(BidOrderActivity.this).setTitle("提示").setMessage("您的用户尚未认证，是否认证？").setPositiveButton("立即认证", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               UIUtils.showVerifyActivity(BidOrderActivity.this);
                               dialog.dismiss();

                           }
                       }).setNegativeButton("暂不认证", null).create();
                       verify_dialog.show();
                   }
               } catch (JSONException e) {
                   // A missing verified key is reported to the user as a profile fetch failure.
                   e.printStackTrace();
                   Toast.makeText(BidOrderActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
               }

           }

           @Override
           public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
               super.onFailure(statusCode, headers, throwable, errorResponse);
               // A failed profile request shows its HTTP status, and nothing else on the screen
               // changes.
               Toast.makeText(BidOrderActivity.this, "获取用户信息失败 "+statusCode, Toast.LENGTH_SHORT).show();
           }
       });

    }
    //检测钱包余额是否足够担保
    private void checkMoney() {
        UserApi.getWallet(BidOrderActivity.this, Token.getLocalAccessToken(BidOrderActivity.this), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // getDouble throws JSONException if any of these four keys is missing, which
                    // ends in the toast below with no bid.
                    Double cash = response.getDouble("cash");
                    Double money = response.getDouble("money");
                    Double freeze = response.getDouble("freeze");
                    Double credit = response.getDouble("credit");
                    // The available balance is money minus freeze and must strictly exceed the
                    // guarantee. For example, money 500 and freeze 100 give 400, so a guarantee of
                    // 300 passes and the factory bid is sent, while 400 fails and the top-up
                    // dialog appears.
                    if (money - freeze > Integer.parseInt(limMoney)) {
                        bidFactoryOrder();
                    } else {
                        // The dialog offers the recharge screen or a plain dismissal; neither
                        // choice retries the bid.
                        AlertDialog dialog = new AlertDialog.Builder(BidOrderActivity.this).setTitle("提示").setMessage("钱包可用余额小于您设置的保证金额")
                                .setPositiveButton("立即充值", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        UIUtils.showChargeActivity(BidOrderActivity.this);
                                        dialogInterface.dismiss();
                                    }
                                }).setNegativeButton("暂不充值", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BidOrderActivity.this, "获取钱包信息失败", Toast.LENGTH_SHORT).show();
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed wallet request shows its HTTP status and sends no bid.
                Toast.makeText(BidOrderActivity.this, "获取钱包信息失败 "+statusCode, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
