/*
 * Lets the user score an order by choosing one of five options and adding a comment, then sends
 * the score to an endpoint chosen by the order's role. The launching intent supplies the role and
 * order id. Each option tap highlights that option and copies its label text into rate, which
 * starts as "0". The commit button calls doRate, which reads the comment, picks an OrderApi call
 * by role and, on a 200 response, calls AppManager's finishActivity.
 */
package com.dorlerio.dorlerio.order.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.utils.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class OrderRateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys; callers must put the role and order id under these names.
     */
    public static String BID_ROLE = "role";
    public static String OID = "oid";
    /**
     * Chooses the endpoint in doRate. It must be non-null by then, because switching on a null
     * String throws NullPointerException.
     */
    public String role;
    public String oid;
    /**
     * Filled from the text box only when doRate runs.
     */
    public String comment;

    TextView order_rate_item_1;
    TextView order_rate_item_2;
    TextView order_rate_item_3;
    TextView order_rate_item_4;
    TextView order_rate_item_5;

    Button order_rate_button_commitrate;

    EditText order_rate_edittext_comment;

    /**
     * Score sent to the server as text. It holds whatever label the chosen option shows, or "0" if
     * no option was tapped.
     */
    String rate = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_rate);
        role = getIntent().getStringExtra(BID_ROLE);
        oid = getIntent().getStringExtra(OID);
        init();
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * All five options and the commit button share this activity as their click listener, so every
     * tap goes through onClick.
     */
    public void init() {
        order_rate_item_1 = (TextView) findViewById(R.id.order_rate_item_1);
        order_rate_item_1.setOnClickListener(this);
        order_rate_item_2 = (TextView) findViewById(R.id.order_rate_item_2);
        order_rate_item_2.setOnClickListener(this);
        order_rate_item_3 = (TextView) findViewById(R.id.order_rate_item_3);
        order_rate_item_3.setOnClickListener(this);
        order_rate_item_4 = (TextView) findViewById(R.id.order_rate_item_4);
        order_rate_item_4.setOnClickListener(this);
        order_rate_item_5 = (TextView) findViewById(R.id.order_rate_item_5);
        order_rate_item_5.setOnClickListener(this);

        order_rate_edittext_comment = (EditText) findViewById(R.id.order_rate_edittext_comment);

        order_rate_button_commitrate = (Button) findViewById(R.id.order_rate_button_commitrate); //发布评分
        order_rate_button_commitrate.setOnClickListener(this);

    }

    /*
        恢复背景
    */
    private void resetBackground() {
        // Gives all five options the unselected drawable, so after a tap only the chosen one keeps
        // the highlighted drawable.
        order_rate_item_1.setBackgroundResource(R.drawable.order_rate_item);
        order_rate_item_2.setBackgroundResource(R.drawable.order_rate_item);
        order_rate_item_3.setBackgroundResource(R.drawable.order_rate_item);
        order_rate_item_4.setBackgroundResource(R.drawable.order_rate_item);
        order_rate_item_5.setBackgroundResource(R.drawable.order_rate_item);
        order_rate_button_commitrate.setOnClickListener(this); //发布评价
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.order_rate_item_1:
                // Resetting first keeps a single option highlighted. Tapping the same option twice
                // leaves it selected and rate unchanged.
                resetBackground();
                order_rate_item_1.setBackgroundResource(R.drawable.order_rate_item_choose);
                // The score is the option's visible text, so changing the layout labels changes
                // the value that is sent.
                rate = order_rate_item_1.getText().toString();
                break;
            case R.id.order_rate_item_2:
                resetBackground();
                order_rate_item_2.setBackgroundResource(R.drawable.order_rate_item_choose);
                rate = order_rate_item_2.getText().toString();
                break;
            case R.id.order_rate_item_3:
                resetBackground();
                order_rate_item_3.setBackgroundResource(R.drawable.order_rate_item_choose);
                rate = order_rate_item_3.getText().toString();
                break;
            case R.id.order_rate_item_4:
                resetBackground();
                order_rate_item_4.setBackgroundResource(R.drawable.order_rate_item_choose);
                rate = order_rate_item_4.getText().toString();
                break;
            case R.id.order_rate_item_5:
                resetBackground();
                order_rate_item_5.setBackgroundResource(R.drawable.order_rate_item_choose);
                rate = order_rate_item_5.getText().toString();
                break;

            // Submitting does not require an option to be chosen; if none was, the default "0" is
            // sent.
            case R.id.order_rate_button_commitrate:
                doRate();
                break;
        }
    }

    /*
        评分
     */
    public void doRate() {

        // Read at submit time, so edits made after picking a score are included; an empty box
        // sends an empty comment.
        comment = order_rate_edittext_comment.getText().toString();
        LogUtil.log("role: " + role);
        // "clothing", "factory" and "processing" share the factory endpoint, while "design" and
        // "supply" each have their own. Any other role sends nothing and shows no message.
        switch (role) {
            case "clothing":
                OrderApi.rateFactoryOrder(this, Token.getLocalAccessToken(this), oid, comment,
                        rate, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // Only exactly 200 counts as success; any other 2xx code shows no
                                // message and leaves the screen open.
                                if (statusCode == 200) {
                                    Toast.makeText(OrderRateActivity.this, "评分成功", Toast.LENGTH_SHORT).show();
                                    AppManager.getInstance().finishActivity();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Every failure, including a lost connection, shows the same
                                // message and keeps the screen open so the user can submit again.
                                Toast.makeText(OrderRateActivity.this, "评分失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;

            case "design":
                // Same arguments and handling as the factory case, but sent to the design
                // endpoint.
                OrderApi.rateDesignOrder(this, Token.getLocalAccessToken(this), oid, comment,
                        rate, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                if (statusCode == 200) {
                                    Toast.makeText(OrderRateActivity.this, "评分成功", Toast.LENGTH_SHORT).show();
                                    AppManager.getInstance().finishActivity();

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Toast.makeText(OrderRateActivity.this, "评分失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;

            case "factory":
                OrderApi.rateFactoryOrder(this, Token.getLocalAccessToken(this), oid, comment,
                        rate, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                if (statusCode == 200) {
                                    Toast.makeText(OrderRateActivity.this, "评分成功", Toast.LENGTH_SHORT).show();
                                    AppManager.getInstance().finishActivity();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Toast.makeText(OrderRateActivity.this, "评分失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;

            case "processing":
                OrderApi.rateFactoryOrder(this, Token.getLocalAccessToken(this), oid, comment,
                        rate, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                if (statusCode == 200) {
                                    Toast.makeText(OrderRateActivity.this, "评分成功", Toast.LENGTH_SHORT).show();
                                    AppManager.getInstance().finishActivity();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Toast.makeText(OrderRateActivity.this, "评分失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;

            case "supply":
                // Supply orders go to their own endpoint with the same arguments and the same
                // response handling.
                OrderApi.rateSupplyOrder(this, Token.getLocalAccessToken(this), oid, comment,
                        rate, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                if (statusCode == 200) {
                                    Toast.makeText(OrderRateActivity.this, "评分成功", Toast.LENGTH_SHORT).show();
                                    AppManager.getInstance().finishActivity();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Toast.makeText(OrderRateActivity.this, "评分失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
        }
    }
}
