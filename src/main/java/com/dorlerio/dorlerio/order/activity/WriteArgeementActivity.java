/*
 * Collects the terms of an order agreement from a form and submits them in two rounds through
 * OrderApi.putWriteAgreement for the order id passed in the intent. The first confirmed submit
 * sends preview "true" and shows the returned bytes as a bitmap in place of the form. The next
 * submit sends "false" and, on success, calls AppManager to finish. Text inputs and radio groups
 * are read into string fields by putArgeement just before each request, while the three date
 * fields are filled only by onDateSet when a date is picked. The preview field ties the menu
 * handler, its HTTP callbacks and the menu title together.
 */
package com.dorlerio.dorlerio.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

/**
 * All three date pickers report to this one onDateSet, which tells them apart by the fragment tag
 * each was shown with.
 */
public class WriteArgeementActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {


    /**
     * Intent extra key under which the caller passes the order id; read once in onCreate.
     */
    public static String OID = "oid";

    /**
     * A new instance is created on every tap of the matching date text, so these fields only hold
     * the latest picker.
     */
    DatePickerDialog trade_deadline, firstpay_deadline, lastpay_deadline;

    RadioGroup write_argeement_rg_product_freightcharge_party, write_argeement_rg_product_tradeway;
    RadioButton write_argeement_rb_product_freightcharge_party_a, write_argeement_rb_product_freightcharge_party_b, write_argeement_rb_product_tradeway_onetime, write_argeement_rb_product_tradeway_multime;
    EditText write_argeement_edittext_product_firstpay_number, write_argeement_edittext_product_name, write_argeement_edittext_product_number, write_argeement_edittext_product_pay_days, write_argeement_edittext_product_price, write_argeement_edittext_product_tradeplace;//商品基础信息
    Button write_argeement_btn_product_submit;
    TextView write_argeement_tex_product_firstpay_deadline, write_argeement_tex_product_lastpay_deadline, write_argeement_tex_product_trade_deadline;
    private String oid;
    ImageView write_agreement_img;
    LinearLayout write_agreement_agreement;
    //====================需要传递的数据=========
    private String name, fee, deadline, delivery, carriage, amount, address, payStartFee, payEndDate, payEndDay, payStartDate;
    /**
     * Sent to the server as text. It starts as "true" so the first submit asks for a preview
     * image. It becomes "false" after a preview succeeds and goes back to "true" on a 400 failure.
     */
    private String preview ="true";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_argeement);
        // If the extra is missing, oid stays null and is passed to the API unchanged.
        oid = getIntent().getStringExtra(OID);
        // Views can only be bound after setContentView, because findViewById searches the layout
        // set there.
        init();
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The navigation arrow closes the screen without submitting anything.
               finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_write_argeement, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.write_agreement_menu) {
            // The request is built only inside the positive button, so cancelling this warning
            // sends nothing.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("提示").setMessage("一旦提交将无法更改，请确认信息无误后提交")
                    .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-reads the form on every confirm, so edits made after a failed
                            // attempt are picked up.
                            putArgeement();
                            // The long notice that a sample will be generated, and may take about
                            // a minute, appears only on preview rounds.
                            if(preview.equals("true")){
                            Toast.makeText(WriteArgeementActivity.this, "将生成协议样本，请确认协议无误后，再次点击右上角，确认签署协议,根绝您的网速这可能需要1分钟左右的时间，请不要离开此页面", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            }

                            // This is a snapshot taken because preview may change before the
                            // callback runs. The success branch tests the snapshot, so it matches
                            // the request actually sent.
                            final String sentPreview = preview;
                            OrderApi.putWriteAgreement(WriteArgeementActivity.this, Token.getLocalAccessToken(WriteArgeementActivity.this), oid, name, fee, amount, delivery, deadline, address, carriage, payStartDate, payStartFee, payEndDate, payEndDay,sentPreview, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // This is the final round: a success ends the flow instead of
                                    // showing an image.
                                    if(sentPreview.equals("false")){
                                        Toast.makeText(WriteArgeementActivity.this, "成功", Toast.LENGTH_SHORT).show();
                                        AppManager.getInstance().finishActivity();
                                    }else {

                                        // On a preview round the response body is treated as an
                                        // encoded image.
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // A larger value such as 2 would halve each side and cut
                                        // pixel memory to a quarter; 1 keeps full resolution.
                                        options.inSampleSize = 1;   //width，hight设为原来的 1/1
                                        Bitmap result = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length, options);
                                        write_agreement_img.setVisibility(View.VISIBLE);
                                        // INVISIBLE hides the form but keeps its layout space,
                                        // unlike GONE.
                                        write_agreement_agreement.setVisibility(View.INVISIBLE);
                                        write_agreement_img.setImageBitmap(result);
                                        // The menu item is relabelled to confirm signing. Since
                                        // preview turns "false" on the next line, the following
                                        // tap sends the real signature.
                                        item.setTitle("确认签署");
                                        preview = "false";

                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // A 400 is shown as missing fields. Resetting preview means
                                    // the next attempt asks for a preview again rather than
                                    // signing.
                                    if (statusCode == 400) {
                                        Toast.makeText(WriteArgeementActivity.this, "您有未填写的信息请重新填写", Toast.LENGTH_SHORT).show();
                                        preview = "true";

                                    } else Toast.makeText(WriteArgeementActivity.this, "协议提交失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    })
                    .setNegativeButton("再看看", new DialogInterface.OnClickListener() {
                        // Closes the warning and leaves the form as it was.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();

        } else {
            // Items other than the agreement menu are left to the base class.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Binds the form views and attaches a picker to each of the three date texts.
     */
    private void init() {
        write_agreement_img =(ImageView)findViewById(R.id.write_agreement_img);
        write_agreement_agreement = (LinearLayout)findViewById(R.id.write_agreement_agreement);

        write_argeement_edittext_product_name = (EditText) findViewById(R.id.write_argeement_edittext_product_name);
        write_argeement_edittext_product_number = (EditText) findViewById(R.id.write_argeement_edittext_product_number);
        write_argeement_edittext_product_price = (EditText) findViewById(R.id.write_argeement_edittext_product_price);

        write_argeement_rg_product_tradeway = (RadioGroup) findViewById(R.id.write_argeement_rg_product_tradeway);//交易方式
        write_argeement_rb_product_tradeway_onetime = (RadioButton) findViewById(R.id.write_argeement_rb_product_tradeway_onetime);
        write_argeement_rb_product_tradeway_multime = (RadioButton) findViewById(R.id.write_argeement_rb_product_tradeway_multime);
        write_argeement_tex_product_trade_deadline = (TextView) findViewById(R.id.write_argeement_tex_product_trade_deadline);
        write_argeement_edittext_product_tradeplace = (EditText) findViewById(R.id.write_argeement_edittext_product_tradeplace);
        write_argeement_tex_product_firstpay_deadline = (TextView) findViewById(R.id.write_argeement_tex_product_firstpay_deadline);//预付款支付截止日期
        write_argeement_edittext_product_firstpay_number = (EditText) findViewById(R.id.write_argeement_edittext_product_firstpay_number);
        write_argeement_edittext_product_pay_days = (EditText) findViewById(R.id.write_argeement_edittext_product_pay_days);
        write_argeement_tex_product_lastpay_deadline = (TextView) findViewById(R.id.write_argeement_tex_product_lastpay_deadline);
        write_argeement_rg_product_freightcharge_party = (RadioGroup) findViewById(R.id.write_argeement_rg_product_freightcharge_party);
        write_argeement_rb_product_freightcharge_party_a = (RadioButton) findViewById(R.id.write_argeement_rb_product_freightcharge_party_a);
        write_argeement_rb_product_freightcharge_party_b = (RadioButton) findViewById(R.id.write_argeement_rb_product_freightcharge_party_b);

        write_argeement_tex_product_trade_deadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on today's date.
                Calendar now = Calendar.getInstance();
                trade_deadline = DatePickerDialog.newInstance(
                        WriteArgeementActivity.this,
                        now.get(Calendar.YEAR), // Initial year selection
                        now.get(Calendar.MONTH), // Initial month selection
                        now.get(Calendar.DAY_OF_MONTH) // Inital day selection
                );
                // Selectable dates run from now up to the same day one year later, via
                // Calendar.add on YEAR.
                Calendar min_date = Calendar.getInstance();
                trade_deadline.setMinDate(min_date);

                Calendar max_date = Calendar.getInstance();
                max_date.add(Calendar.YEAR, 1);
                trade_deadline.setMaxDate(max_date);

                // This tag is what onDateSet compares against, so it must match the string there
                // exactly.
                trade_deadline.show(getFragmentManager(), "trade_deadline");


            }
        });

        // Same setup as the trade deadline, but for the advance-payment deadline, tagged
        // "firstpay_deadline".
        write_argeement_tex_product_firstpay_deadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar now = Calendar.getInstance();
                firstpay_deadline = DatePickerDialog.newInstance(
                        WriteArgeementActivity.this,
                        now.get(Calendar.YEAR), // Initial year selection
                        now.get(Calendar.MONTH), // Initial month selection
                        now.get(Calendar.DAY_OF_MONTH) // Inital day selection
                );
                Calendar min_date = Calendar.getInstance();
                firstpay_deadline.setMinDate(min_date);

                Calendar max_date = Calendar.getInstance();
                max_date.add(Calendar.YEAR, 1);
                firstpay_deadline.setMaxDate(max_date);


                firstpay_deadline.show(getFragmentManager(), "firstpay_deadline");
            }
        });

        // Same setup again for the final-payment deadline, tagged "lastpay_deadline".
        write_argeement_tex_product_lastpay_deadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar now = Calendar.getInstance();
                lastpay_deadline = DatePickerDialog.newInstance(
                        WriteArgeementActivity.this,
                        now.get(Calendar.YEAR), // Initial year selection
                        now.get(Calendar.MONTH), // Initial month selection
                        now.get(Calendar.DAY_OF_MONTH) // Inital day selection
                );
                Calendar min_date = Calendar.getInstance();
                lastpay_deadline.setMinDate(min_date);

                Calendar max_date = Calendar.getInstance();
                max_date.add(Calendar.YEAR, 1);
                lastpay_deadline.setMaxDate(max_date);

                lastpay_deadline.show(getFragmentManager(), "lastpay_deadline");

            }
        });
    }

    /**
     * Maps the checked delivery button to the server codes "once" or "batch". When nothing is
     * checked the id is -1 and no case matches, so delivery keeps its previous value, which is
     * null on the first run.
     */
    private void getDeliveryData() {
        int id = write_argeement_rg_product_tradeway.getCheckedRadioButtonId();
        switch (id) {
            case R.id.write_argeement_rb_product_tradeway_onetime://一次交货
                delivery = "once";
                break;
            case R.id.write_argeement_rb_product_tradeway_multime://分批交货
                delivery = "batch";
                break;
        }
    }

    /**
     * Maps the checked freight button to the party A or party B label. With nothing checked,
     * carriage keeps its earlier value, which is null at first.
     */
    private void getCarriageData() {
        int id = write_argeement_rg_product_freightcharge_party.getCheckedRadioButtonId();
        switch (id) {
            case R.id.write_argeement_rb_product_freightcharge_party_a://甲方承担运费
                carriage = "甲";
                break;
            case R.id.write_argeement_rb_product_freightcharge_party_b://乙方承担运费
                carriage = "乙";
                break;
        }
    }

    /**
     * Only text inputs and radio groups are read here; the three dates come from onDateSet. A
     * blank input yields an empty string after trim, not null.
     */
    private void putArgeement() {

        getDeliveryData();
        getCarriageData();
        name = write_argeement_edittext_product_name.getText().toString().trim();
        amount = write_argeement_edittext_product_number.getText().toString().trim();
        fee = write_argeement_edittext_product_price.getText().toString().trim();
        address = write_argeement_edittext_product_tradeplace.getText().toString().trim();
        payStartFee = write_argeement_edittext_product_firstpay_number.getText().toString().trim();
        payEndDay = write_argeement_edittext_product_pay_days.getText().toString().trim();

    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // The tag was set by show(getFragmentManager(), tag) in init. A tag matching none of the
        // three branches is ignored.
        if (view.getTag().equals("firstpay_deadline")) {
            // monthOfYear is zero-based, hence the +1. For example, monthOfYear 2 and dayOfMonth 5
            // give text ending in "-3-5", with no zero padding.
            write_argeement_tex_product_firstpay_deadline.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            // The value stored for the request is read back from the label, so it equals the text
            // shown.
            payStartDate = write_argeement_tex_product_firstpay_deadline.getText().toString().trim();
        } else if (view.getTag().equals("lastpay_deadline")) {
            write_argeement_tex_product_lastpay_deadline.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            // Same format, stored as payEndDate for the final payment.
            payEndDate = write_argeement_tex_product_lastpay_deadline.getText().toString().trim();
        } else if (view.getTag().equals("trade_deadline")) {
            write_argeement_tex_product_trade_deadline.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            // Same format, stored as the trade deadline sent as deadline.
            deadline = write_argeement_tex_product_trade_deadline.getText().toString().trim();
        }

    }
}
