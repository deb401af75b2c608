/*
 * Collects a factory order (knit or woven type, deadline, amount, description and optional picked
 * images) and publishes it. onCreateView binds the views and wires the publish button and the
 * date-picker row. It also attaches a horizontal image list whose adapter shares the path list
 * that setPicPath appends to from outside. On publish, the form is checked and then OrderApi posts
 * the order. If images were picked, the policy and signature from the response's data object are
 * used to upload one thumbnail PNG per file, and the shared index counter decides when the last
 * upload result closes the activity through AppManager.
 */
package com.dorlerio.dorlerio.order.fragment;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.adapter.PubOrderChoosePicAdapter;
import com.dorlerio.dorlerio.utils.BitmapUtils;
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

public class PubNomFactoryOrderFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    private static final int REQUEST_LIM = 4;
    /**
     * Request code handed to the picker adapter and checked in setPicPath; only this code makes
     * setPicPath refresh the adapter.
     */
    private static final int REQUEST_COM = 3;
    /**
     * Empty until getTypeData finds a checked radio button; the publish check treats an empty
     * value as no type chosen.
     */
    public String type = "";
    public String description;
    RecyclerView activity_pub_com_factory_order_recyleview;
    PubOrderChoosePicAdapter pubOrderChoosePicComAdapter;

    RadioGroup publish_factory_order_radiogroup_type;
    RadioButton pub_com_factory_order_radiobutton_knit;
    RadioButton pub_com_factory_order_radiobutton_woven;

    EditText pub_com_factory_order_edittext_description;

    TextView pub_com_factory_order_textview_deadline;

    EditText publish_factory_order_edittext_amount;

    LinearLayout pub_com_factory_order_datepicker;

    Button pub_com_factory_order_button_publish;

    /**
     * Text read from the deadline view; once a date is picked it is year-month-day with a 1-based,
     * unpadded month and day.
     */
    private String deadline;
    public String amount;
    /**
     * Picked image paths. The same list instance is given to the adapter in setChoosepic, so it
     * must be changed in place, never reassigned, or the adapter stops seeing it.
     */
    List<String> path = new ArrayList<>();
    /**
     * Thumbnail files built by createPhoto for upload; each createPhoto call replaces the list
     * with a fresh one.
     */
    ArrayList<File> photoFile = new ArrayList<>();
    /**
     * 1-based count of the upload result being handled. It starts at 1, is shared by all upload
     * callbacks, and every result except the last one advances it.
     */
    private int index = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_pub_nom_factory_order, container, false);
        activity_pub_com_factory_order_recyleview = (RecyclerView) rootView.findViewById(R.id.activity_pub_com_factory_order_recyleview);
        publish_factory_order_radiogroup_type = (RadioGroup) rootView.findViewById(R.id.publish_factory_order_radiogroup_type);
        pub_com_factory_order_radiobutton_knit = (RadioButton) rootView.findViewById(R.id.pub_com_factory_order_radiobutton_knit);
        pub_com_factory_order_radiobutton_woven = (RadioButton) rootView.findViewById(R.id.pub_com_factory_order_radiobutton_woven);
        pub_com_factory_order_textview_deadline = (TextView) rootView.findViewById(R.id.pub_com_factory_order_textview_deadline);
        publish_factory_order_edittext_amount = (EditText) rootView.findViewById(R.id.publish_factory_order_edittext_amount);
        pub_com_factory_order_datepicker = (LinearLayout) rootView.findViewById(R.id.pub_com_factory_order_datepicker);
        pub_com_factory_order_button_publish = (Button) rootView.findViewById(R.id.pub_com_factory_order_button_publish);
        pub_com_factory_order_edittext_description = (EditText) rootView.findViewById(R.id.pub_com_factory_order_edittext_description);

        pub_com_factory_order_button_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are copied into fields at click time, so publishComProgressOrder sends
                // exactly what was validated.
                description = pub_com_factory_order_edittext_description.getText().toString().trim();
                deadline = pub_com_factory_order_textview_deadline.getText().toString().trim();
                amount = publish_factory_order_edittext_amount.getText().toString().trim();
                getTypeData();
                // Checks run in the order type, deadline, amount, so only the first missing item
                // is reported; an empty description is allowed.
                if (type.equals("")) {
                    Toast.makeText(getContext(), "请选择订单类型", Toast.LENGTH_SHORT).show();
                } else if (deadline.equals("点击设置订单期限")) {
                    Toast.makeText(getContext(), "请选择完成期限", Toast.LENGTH_SHORT).show();
                } else if (amount.equals("")) {
                    Toast.makeText(getContext(), "请填写数量", Toast.LENGTH_SHORT).show();
                } else {
                    publishComProgressOrder();
                }
            }
        });
        pub_com_factory_order_datepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //时间对话框监听
                Calendar now = Calendar.getInstance();
                // The picker opens on today and allows dates from today to one year ahead; the
                // chosen date arrives in onDateSet.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        PubNomFactoryOrderFragment.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                Calendar min_date = Calendar.getInstance();
                dpd.setMinDate(min_date);
                Calendar max_date = Calendar.getInstance();
                max_date.add(Calendar.YEAR, 1);
                dpd.setMaxDate(max_date);
                // Shown through the activity's framework fragment manager, not the support manager
                // this fragment belongs to.
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });
        setChoosepic();
        return rootView;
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
        // monthOfYear is 0-based, so 1 is added. For example, monthOfYear 0 and day 9 display as
        // "<year>-1-9".
        pub_com_factory_order_textview_deadline.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
    }

    /**
     * Writes one thumbnail PNG per picked path into photoFile, in path order, so file i comes from
     * picked image i.
     */
    private void createPhoto() {
        photoFile = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            // Each picked image is scaled down with bounds 200 and 400, then written as a PNG into
            // the external cache dir under a millisecond-timestamp-and-index name.
            Bitmap bmppic = BitmapUtils.createThumbnailBitmap(path.get(i), 200, 400);
            // The timestamp plus the loop index keeps names distinct even when several files are
            // written in the same millisecond.
            File file = new File(getActivity().getExternalCacheDir(), new Date().getTime() + "_" + i + ".png");
            BitmapUtils.compressBmpToFile(bmppic, file);
            photoFile.add(file);
            // Each bitmap is recycled right after its file is written, so only one thumbnail
            // bitmap is held at a time.
            if (!bmppic.isRecycled()) {
                bmppic.recycle();
                System.gc();
            }
        }
    }

    /**
     * Horizontal list over the shared path list; the adapter also gets REQUEST_COM, the code that
     * setPicPath checks.
     */
    private void setChoosepic() {
        LinearLayoutManager mManger = new LinearLayoutManager(getContext());
        mManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_pub_com_factory_order_recyleview.setLayoutManager(mManger);
        pubOrderChoosePicComAdapter = new PubOrderChoosePicAdapter(getActivity(), path, REQUEST_COM);
        activity_pub_com_factory_order_recyleview.setAdapter(pubOrderChoosePicComAdapter);
    }

    /**
     * Maps the checked radio button to the type string. With no button checked, or any other id,
     * type keeps its previous value.
     */
    public void getTypeData() {
        int id = publish_factory_order_radiogroup_type.getCheckedRadioButtonId();
        switch (id) {
            case R.id.pub_com_factory_order_radiobutton_knit:
                type = "knit";
                break;
            case R.id.pub_com_factory_order_radiobutton_woven:
                type = "woven";
                break;
        }
    }

    /**
     * The order is posted only when the device reports a network connection; otherwise only a
     * toast is shown.
     */
    private void publishComProgressOrder() {
        if (DeviceUtils.isNetConnected(getContext())) {
            getTypeData();
            // A fixed category label (processing factory) is sent with the form values. In onStart
            // the button is relabelled and made unclickable while the request runs.
            OrderApi.publishComFactoryOrder(getContext(), Token.getLocalAccessToken(getContext()), "加工厂", type, amount, deadline, description, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    pub_com_factory_order_button_publish.setText("订单发布中···");
                    pub_com_factory_order_button_publish.setClickable(false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // With no picked images the order is complete at once. Otherwise the
                    // response's data object must carry policy and signature, and a missing key
                    // ends in the JSONException catch, which only prints the trace.
                    if (path.size() != 0) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            String policy = data.getString("policy");
                            String signature = data.getString("signature");
                            createPhoto();
                            // All uploads start together and their callbacks can arrive in any
                            // order, so index counts results rather than pointing to a particular
                            // file.
                            for (int i = 0; i < photoFile.size(); i++) {
                                UploadApi.upLoadPhoto(getContext(), Token.getLocalAccessToken(getContext()), photoFile.get(i), policy, signature, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onProgress(long bytesWritten, long totalSize) {
                                        super.onProgress(bytesWritten, totalSize);
                                        // Progress shows the current result count over the total,
                                        // e.g. "(2/3)" while the second of three results is
                                        // awaited.
                                        pub_com_factory_order_button_publish.setText("上传图片(" + index + "/" + photoFile.size() + ")");
                                        pub_com_factory_order_button_publish.setClickable(false);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // Trace with 3 files: the first two 200 results move index
                                        // from 1 to 2 to 3, and the third finds 3 equal to the
                                        // size, shows the success toast and closes the activity. A
                                        // non-200 status here changes nothing.
                                        if (statusCode == 200) {
                                            LogUtil.log("上传" + index + "成功");
                                            // The activity closes on the last upload result,
                                            // success or failure, i.e. the callback that finds
                                            // index equal to the number of files.
                                            if (index != photoFile.size()) {
                                                index++;
                                            } else if (index == photoFile.size()) {
                                                Toast.makeText(getContext(), "发布成功", Toast.LENGTH_SHORT).show();
                                                AppManager.getInstance().finishActivity();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // A failed upload still advances the counter, and the
                                        // last result closes the activity.
                                        Toast.makeText(getContext(), "图片" + index + "上传失败", Toast.LENGTH_SHORT).show();
                                        if (index != photoFile.size()) {
                                            index++;
                                        } else {
                                            AppManager.getInstance().finishActivity();
                                        }
                                    }
                                });
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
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
                    // When publishing fails, the button label and clickability are restored so the
                    // user can try again.
                    Toast.makeText(getContext(), "订单发布失败，请检查信息重新发布", Toast.LENGTH_SHORT).show();
                    pub_com_factory_order_button_publish.setText("发布订单");
                    pub_com_factory_order_button_publish.setClickable(true);
                }
            });
        } else {
            Toast.makeText(getContext(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Whole days from now to cal, truncated toward zero by the long division. For example, 36
     * hours ahead gives "1", 12 hours ahead gives "0", and 36 hours behind gives "-1".
     */
    public String getDays(Calendar cal) {
        Calendar now = Calendar.getInstance();
        long l = cal.getTimeInMillis() - now.getTimeInMillis();
        int days = new Long(l / (1000 * 60 * 60 * 24)).intValue();
        return String.valueOf(days);
    }

    /**
     * Appends rather than replaces, so repeated picks add up. Only REQUEST_COM refreshes the
     * adapter, which exists only after onCreateView has run, so that call must come after the view
     * is created.
     */
    public void setPicPath(ArrayList<String> path, int requestCode) {
        this.path.addAll(path);
        if (requestCode == REQUEST_COM) {
            pubOrderChoosePicComAdapter.notifyDataSetChanged();
        }
    }
}
