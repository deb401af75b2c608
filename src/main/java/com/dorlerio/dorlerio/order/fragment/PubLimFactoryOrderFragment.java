/*
 * Collects a guaranteed factory order and publishes it: knit or woven type, quantity, description,
 * a deadline from a date picker, a guarantee amount stepped by 500, and picture paths appended
 * through setPicPath. Publishing is a chain. The publish listener validates the fields,
 * checkShouldPublish makes the profile and wallet requests, and publishLimitOrder then sends the
 * order; its response carries the policy and signature used to upload each picture. The click
 * handler reads the fields type, amount, deadline and description from the views, and the later
 * asynchronous steps reuse them along with limMoney. The index counter is shared by every upload
 * callback and decides when AppManager is asked to finish the activity.
 */
package com.dorlerio.dorlerio.order.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.adapter.PubOrderChoosePicAdapter;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnDateSetListener lets this instance be handed to DatePickerDialog.newInstance, so
 * the picked date comes back through onDateSet.
 */
public class PubLimFactoryOrderFragment extends Fragment implements DatePickerDialog.OnDateSetListener {


    RadioButton pub_lim_factory_order_radiobutton_knit, pub_lim_factory_order_radiobutton_woven;
    RadioGroup pub_lim_factory_order_radiogroup_type;

    TextView pub_lim_factory_order_textview_deadline, pub_lim_factory_order_textview_limMoney;
    LinearLayout pub_lim_factory_order_datepicker;
    ImageButton pub_lim_factory_order_button_sub, pub_lim_factory_order_button_add;
    EditText pub_lim_factory_order_edittext_description, pub_lim_factory_order_edittext_amount;

    Button pub_lim_factory_order_button_publish;
    /**
     * type starts as "" and only changes when getTypeData finds a checked radio button, which is
     * why the click handler can treat "" as no type chosen.
     */
    private String description, type = "", amount;
    RecyclerView activity_pub_lim_factory_order_recyleview;
    PubOrderChoosePicAdapter pubOrderChooseLimPicAdapter;
    /**
     * The adapter built in setChoosepic receives this same list instance, so setPicPath appending
     * to it changes what the adapter shows; replacing the list instead of mutating it would leave
     * the adapter on the old one.
     */
    List<String> path = new ArrayList<>();
    /**
     * Passed to the adapter and compared in setPicPath; only this code triggers an adapter refresh
     * there.
     */
    private static final int REQUEST_LIM = 4;
    private static final int REQUEST_COM = 3;
    /**
     * Rebuilt by createPhoto in the same order as path; its size is the total in the upload
     * progress text and the target the index counter is compared against.
     */
    ArrayList<File> photoFile = new ArrayList<File>();
    /**
     * Guarantee amount, starting at 1000 and changed by 500 per tap in numberPicker; it is sent
     * with the order and compared against the wallet balance.
     */
    private int limMoney = 1000;
    /**
     * Filled from the deadline TextView's text, so it holds either a picked date in year-month-day
     * form or the view's initial placeholder text.
     */
    private String deadline = "";
    /**
     * One-based number of the upload whose result is awaited next; each upload result advances it
     * until it equals photoFile.size().
     */
    private int index = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_pub_lim_factory_order, container, false);


        pub_lim_factory_order_button_sub = (ImageButton) rootView.findViewById(R.id.pub_lim_factory_order_button_sub);
        pub_lim_factory_order_button_add = (ImageButton) rootView.findViewById(R.id.pub_lim_factory_order_button_add);

        pub_lim_factory_order_button_publish = (Button) rootView.findViewById(R.id.pub_lim_factory_order_button_publish);

        pub_lim_factory_order_radiogroup_type = (RadioGroup) rootView.findViewById(R.id.pub_lim_factory_order_radiogroup_type);
        pub_lim_factory_order_radiobutton_knit = (RadioButton) rootView.findViewById(R.id.pub_lim_factory_order_radiobutton_knit);
        pub_lim_factory_order_radiobutton_woven = (RadioButton) rootView.findViewById(R.id.pub_lim_factory_order_radiobutton_woven);
        pub_lim_factory_order_edittext_amount = (EditText) rootView.findViewById(R.id.pub_lim_factory_order_edittext_amount);
        pub_lim_factory_order_edittext_description = (EditText) rootView.findViewById(R.id.pub_lim_factory_order_edittext_description);

        pub_lim_factory_order_textview_deadline = (TextView) rootView.findViewById(R.id.pub_lim_factory_order_textview_deadline);

        pub_lim_factory_order_textview_limMoney = (TextView) rootView.findViewById(R.id.pub_lim_factory_order_textview_limMoney);
        activity_pub_lim_factory_order_recyleview = (RecyclerView) rootView.findViewById(R.id.activity_pub_lim_factory_order_recyleview);

        pub_lim_factory_order_datepicker = (LinearLayout) rootView.findViewById(R.id.pub_lim_factory_order_datepicker);


        // The picker opens on today and only allows dates from today up to the same day one year
        // later.
        pub_lim_factory_order_datepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        PubLimFactoryOrderFragment.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH));
                Calendar min_date = Calendar.getInstance();
                dpd.setMinDate(min_date);
                Calendar max_date = Calendar.getInstance();
                max_date.add(Calendar.YEAR, 1);
                dpd.setMaxDate(max_date);
                // Shown with the activity's getFragmentManager() rather than this fragment's
                // support manager.
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        // setChoosepic creates the adapter that setPicPath later notifies, so it has to run before
        // any pictures are delivered.
        setChoosepic();
        numberPicker();
        pub_lim_factory_order_button_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are re-read on each tap, so the checks and the later request use the
                // latest edits.
                description = pub_lim_factory_order_edittext_description.getText().toString().trim();
                amount = pub_lim_factory_order_edittext_amount.getText().toString().trim();
                deadline = pub_lim_factory_order_textview_deadline.getText().toString().trim();
                getTypeData();
                // The checks run in order and the first failing one shows its toast and stops;
                // only when every check passes do the server checks start.
                if (type.equals("")) {
                    Toast.makeText(getContext(), "请选择订单类型" + type, Toast.LENGTH_SHORT).show();
                } else if (deadline.equals("点击设置订单期限")) {
                    Toast.makeText(getContext(), "请选择完成期限", Toast.LENGTH_SHORT).show();
                } else if (amount.equals("")) {
                    Toast.makeText(getContext(), "请填写数量", Toast.LENGTH_SHORT).show();
                } else if (path.size() == 0) {
                    Toast.makeText(getContext(), "请至少发布一张图片", Toast.LENGTH_SHORT).show();
                } else if (!Profile.getLocal(getActivity()).getRole().equalsIgnoreCase("clothing")) {
                    Toast.makeText(getActivity(), "只有服装厂可以发布担保订单！", Toast.LENGTH_SHORT).show();
                } else {
                    checkShouldPublish();
                }
            }
        });

        return rootView;
    }

    private void numberPicker() {
        pub_lim_factory_order_button_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lower bound is 1000: at 1500 a tap gives 1000, and at 1000 the test fails so
                // the value stays 1000 while the text is still refreshed.
                if (limMoney >= 1500) {
                    limMoney = limMoney - 500;
                }
                pub_lim_factory_order_textview_limMoney.setText(String.valueOf(limMoney));
            }
        });
        pub_lim_factory_order_button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper bound is applied; each tap adds 500.
                limMoney = limMoney + 500;
                pub_lim_factory_order_textview_limMoney.setText(String.valueOf(limMoney));
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);

        // monthOfYear is zero-based, hence the +1: day 5 of month index 2 is written as year-3-5,
        // without zero padding.
        pub_lim_factory_order_textview_deadline.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
    }

    /**
     * Whole days from now until cal, truncated toward zero by long division: 36 hours ahead is
     * 129600000 / 86400000 = 1.5, giving "1", and a past date gives a negative count.
     */
    public String getDays(Calendar cal) {
        Calendar now = Calendar.getInstance();
        long l = cal.getTimeInMillis() - now.getTimeInMillis();
        int days = new Long(l / (24 * 60 * 60 * 1000)).intValue();
        return String.valueOf(days);
    }

    /**
     * Each picked path becomes a 200 by 400 thumbnail written as a PNG file; photoFile is replaced
     * with a new list each call, so earlier files are no longer referenced here.
     */
    private void createPhoto() {
        photoFile = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            Bitmap bitmap = BitmapUtils.createThumbnailBitmap(path.get(i), 200, 400);
            // Each file in the external cache dir is named by the current millisecond and its index.
            File file = new File(getActivity().getExternalCacheDir(), new Date().getTime() + "_" + i + ".png");
            BitmapUtils.compressBmpToFile(bitmap, file);
            photoFile.add(file);
            // Recycling after the file is written frees the bitmap's pixel memory before the next
            // picture is decoded; the isRecycled guard avoids recycling twice.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();  //recycle bitmap 作用回收图片
                System.gc();
            }
        }
    }

    private void setChoosepic() {
        // A horizontal list, so the chosen pictures scroll sideways in one row.
        LinearLayoutManager mManger = new LinearLayoutManager(getContext());
        mManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_pub_lim_factory_order_recyleview.setLayoutManager(mManger);
        pubOrderChooseLimPicAdapter = new PubOrderChoosePicAdapter(getActivity(), path, REQUEST_LIM);
        activity_pub_lim_factory_order_recyleview.setAdapter(pubOrderChooseLimPicAdapter);
    }

    /**
     * Paths are appended, so repeated calls accumulate pictures and duplicates are kept; with any
     * code other than REQUEST_LIM the list grows but the adapter is not refreshed.
     */
    public void setPicPath(ArrayList<String> path, int requestCode) {
        this.path.addAll(path);
        if (requestCode == REQUEST_LIM) {
            pubOrderChooseLimPicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Publishing needs two server checks in sequence: the profile must report verified, then the
     * wallet must cover the guarantee. Either check failing ends the flow with a dialog. A request
     * failure or an unreadable response shows a toast.
     */
    private void checkShouldPublish() {
        UserApi.getUserProfile(getContext(), Token.getLocalAccessToken(getContext()), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // getString returns the value as text, so a boolean true matches "true"; any
                    // other value opens the verify dialog, and a missing key throws JSONException,
                    // which leads to the toast below.
                    if (response.getString("verified").equals("true")) {
                        // The wallet request is sent only after the profile reports verified, so
                        // the two checks always run in this order.
                        UserApi.getWallet(getContext(), Token.getLocalAccessToken(getContext()), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    // All four keys must be present; any missing one makes
                                    // getDouble throw and the failure toast is shown instead of
                                    // publishing.
                                    Double cash = response.getDouble("cash");
                                    Double money = response.getDouble("money");
                                    Double freeze = response.getDouble("freeze");
                                    Double credit = response.getDouble("credit");
                                    // Available balance is money minus freeze and must strictly
                                    // exceed the guarantee: money 3000 and freeze 1500 leave 1500,
                                    // which passes for 1000 but opens the recharge dialog for
                                    // 1500.
                                    if ((money - freeze) > limMoney) {
                                        publishLimitOrder();
                                    } else {
                                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                                .setTitle("提示")//设置对话框的标题
                                                .setMessage("钱包可用余额小于您设置的保证金额")//设置对话框的内容
                                                .setPositiveButton("立即充值", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // Opens the recharge screen via UIUtils; nothing is
                                                        // published, so the user has to tap publish again
                                                        // afterwards.
                                                        UIUtils.showChargeActivity(getContext());
                                                        dialogInterface.dismiss();
                                                    }//设置对话框的按钮
                                                })

                                                .setNegativeButton("暂不充值", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                })
                                                .create();
                                        dialog.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), "获取账户信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                Toast.makeText(getContext(), "获取账户信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setTitle("提示")//设置对话框的标题
                                .setMessage("您不是认证用户，是否认证？")//设置对话框的内容
                                .setPositiveButton("立即认证", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        UIUtils.showVerifyActivity(getContext());
                                        dialogInterface.dismiss();
                                    }//设置对话框的按钮
                                })

                                .setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .create();
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "获取账户信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getContext(), "获取账户信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void publishLimitOrder() {
        // When offline, only a toast is shown and no request is made.
        if (DeviceUtils.isNetConnected(getContext())) {
            // Re-reads the radio group so the type sent matches the current selection.
            getTypeData();
            // Arguments are the token, a fixed category string, type, limMoney, amount, deadline
            // and description, all captured by the click handler.
            OrderApi.publishLimFactoryOrder(
                    getContext(),
                    Token.getLocalAccessToken(getContext()),
                    "加工厂",
                    type,
                    limMoney,
                    amount,
                    deadline,
                    description,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // Disabling the button while the request runs stops a second tap from
                            // publishing the order twice.
                            pub_lim_factory_order_button_publish.setText("订单发布中···");
                            pub_lim_factory_order_button_publish.setClickable(false);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // With no pictures, the order alone completes the flow and the else
                            // branch finishes right away.
                            if (path.size() != 0) {
                                try {
                                    // The upload credentials come from data.policy and
                                    // data.signature in this response; if either is missing, or a
                                    // thumbnail file cannot be written, the exception is only
                                    // printed and the button keeps its progress text and stays
                                    // unclickable.
                                    JSONObject data = response.getJSONObject("data");
                                    String policy = data.getString("policy");
                                    String signature = data.getString("signature");
                                    createPhoto();
                                    // Every upload starts at once without waiting for the previous
                                    // one, so results can arrive in any order; index counts
                                    // results rather than identifying file i.
                                    for (int i = 0; i < photoFile.size(); i++) {
                                        UploadApi.upLoadPhoto(
                                                getContext(),
                                                Token.getLocalAccessToken(getContext()),
                                                photoFile.get(i),
                                                policy,
                                                signature, new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onProgress(long bytesWritten, long totalSize) {
                                                        super.onProgress(bytesWritten, totalSize);
                                                        // Progress text shows the shared counter over the
                                                        // total, for example 2/3 while the second result is
                                                        // awaited.
                                                        pub_lim_factory_order_button_publish.setText("上传图片(" + index + "/" + photoFile.size() + ")");
                                                        pub_lim_factory_order_button_publish.setClickable(false);
                                                    }

                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                        // The screen closes on the last result, 200 or
                                                        // failure, once index reaches photoFile.size().
                                                        // Earlier results only advance the counter.
                                                        if (statusCode == 200) {
                                                            LogUtil.log("上传" + index + "成功");
                                                            // With three files, the first two results move index
                                                            // from 1 to 2 and then to 3; the third finds index
                                                            // equal to 3, shows the success toast and finishes.
                                                            if (index != photoFile.size()) {
                                                                index += 1;
                                                            } else if (index == photoFile.size()) {
                                                                Toast.makeText(getContext(), "发布成功", Toast.LENGTH_SHORT).show();
                                                                AppManager.getInstance().finishActivity();
                                                            }

                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                        // A failed upload also advances index, or closes
                                                        // the screen when it is the last, so the
                                                        // counter counts attempts, not successes.
                                                        Toast.makeText(getContext(), "图片" + index + "上传失败", Toast.LENGTH_SHORT).show();
                                                        if (index != photoFile.size()) {
                                                            index += 1;
                                                        } else {
                                                            AppManager.getInstance().finishActivity();
                                                        }
                                                    }
                                                });
                                    }
                                } catch (JSONException | FileNotFoundException e) {
                                    e.printStackTrace();
                                }

                            } else {

                                Toast.makeText(getContext(), "发布成功", Toast.LENGTH_SHORT).show();
                                AppManager.getInstance().finishActivity();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                            // A 403 shows the role toast and leaves the button disabled; any other
                            // failure restores the button text and makes it clickable so the user
                            // can retry.
                            if (statusCode == 403) {
                                Toast.makeText(getContext(), "只有服装厂可以发布担保订单！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), "订单发布失败，请检查信息重新发布", Toast.LENGTH_SHORT).show();
                                pub_lim_factory_order_button_publish.setText("发布订单");
                                pub_lim_factory_order_button_publish.setClickable(true);
                            }
                        }
                    });
        } else {
            Toast.makeText(getContext(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Maps the checked radio button to "knit" or "woven"; when none is checked the id matches
     * neither case and type keeps its previous value, which is "" at first.
     */
    public void getTypeData() {
        int id = pub_lim_factory_order_radiogroup_type.getCheckedRadioButtonId();
        switch (id) {
            case R.id.pub_lim_factory_order_radiobutton_knit:
                type = "knit";
                break;
            case R.id.pub_lim_factory_order_radiobutton_woven:
                type = "woven";
                break;
            default:
                break;
        }
    }
}
