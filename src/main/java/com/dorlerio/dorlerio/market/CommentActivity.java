/*
 * Lets the user rate an order with one of five labels and write a comment, then sends both to the
 * market service. The purchase id comes from the launching Intent. Tapping a rating label
 * highlights it and copies its text into rate. The commit button runs doRate, which checks the
 * rating first and the comment second before calling MarketApi.comment. On a 200 response, screens
 * are closed through AppManager, including the purchase and sell record detail screens.
 */
package com.dorlerio.dorlerio.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.utils.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class CommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the purchase id; it is read once in onCreate.
     */
    public static final String PURCHASE_ID = "PURCHASE_ID";
    //   记录得到的评价信息
    public String comment;
    //   评论服务需要的字段
    private String purchaseId;
    /**
     * The literal text "null" marks that no rating has been chosen yet. Each rating tap replaces
     * it with the tapped label's displayed text, and that text is what gets sent as the rate.
     */
    private String rate = "null";
    //   页面需要使用的控件
    private TextView rateView_1;
    private TextView rateView_2;
    private TextView rateView_3;
    private TextView rateView_4;
    private TextView rateView_5;
    private EditText commentEditView;
    private Button commentSureView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_rate);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent; the value is passed on to
        // MarketApi.comment without a check.
        purchaseId = intent.getStringExtra(PURCHASE_ID);

        // Must run after setContentView, because findViewById looks views up in the layout
        // inflated there.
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
     * Routes the five rating labels and the commit button to this activity's onClick. The comment
     * field gets no listener and is only read when the user submits.
     */
    public void init() {
        rateView_1 = (TextView) findViewById(R.id.order_rate_item_1);
        rateView_1.setOnClickListener(this);
        rateView_2 = (TextView) findViewById(R.id.order_rate_item_2);
        rateView_2.setOnClickListener(this);
        rateView_3 = (TextView) findViewById(R.id.order_rate_item_3);
        rateView_3.setOnClickListener(this);
        rateView_4 = (TextView) findViewById(R.id.order_rate_item_4);
        rateView_4.setOnClickListener(this);
        rateView_5 = (TextView) findViewById(R.id.order_rate_item_5);
        rateView_5.setOnClickListener(this);
        commentEditView = (EditText) findViewById(R.id.order_rate_edittext_comment);
        commentSureView = (Button) findViewById(R.id.order_rate_button_commitrate);
        commentSureView.setOnClickListener(this);
    }

    /**
     * Puts all five labels back on the unselected drawable, so only the label highlighted right
     * after this call shows as chosen.
     */
    private void resetBackground() {
        rateView_1.setBackgroundResource(R.drawable.order_rate_item);
        rateView_2.setBackgroundResource(R.drawable.order_rate_item);
        rateView_3.setBackgroundResource(R.drawable.order_rate_item);
        rateView_4.setBackgroundResource(R.drawable.order_rate_item);
        rateView_5.setBackgroundResource(R.drawable.order_rate_item);
        commentSureView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each rating case clears every highlight before marking the tapped label. Tapping a
        // second label therefore replaces the earlier choice instead of adding to it.
        switch (v.getId()) {
            case R.id.order_rate_item_1:
                resetBackground();
                rateView_1.setBackgroundResource(R.drawable.order_rate_item_choose);
                rate = rateView_1.getText().toString();
                break;
            case R.id.order_rate_item_2:
                resetBackground();
                rateView_2.setBackgroundResource(R.drawable.order_rate_item_choose);
                rate = rateView_2.getText().toString();
                break;
            case R.id.order_rate_item_3:
                resetBackground();
                rateView_3.setBackgroundResource(R.drawable.order_rate_item_choose);
                rate = rateView_3.getText().toString();
                break;
            case R.id.order_rate_item_4:
                resetBackground();
                rateView_4.setBackgroundResource(R.drawable.order_rate_item_choose);
                rate = rateView_4.getText().toString();
                break;
            case R.id.order_rate_item_5:
                resetBackground();
                rateView_5.setBackgroundResource(R.drawable.order_rate_item_choose);
                rate = rateView_5.getText().toString();
                break;
            case R.id.order_rate_button_commitrate:
                doRate();
                break;
        }
    }

    //    提交评论
    public void doRate() {
        // The comment is read at submit time. Because the rating is checked first, a missing
        // rating and an empty comment together show only the rating message.
        comment = commentEditView.getText().toString();
        if (rate.equals("null")) {
            Toast.makeText(this, "你还未评分", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isEmpty(comment)) {
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // The access token is read from local storage on each submit, and the request
            // completes asynchronously through the handler below.
            MarketApi.comment(this, Token.getLocalAccessToken(this), purchaseId, comment, rate, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // AsyncHttpResponseHandler calls onSuccess for any 2xx status. Only exactly
                    // 200 shows the success toast and closes screens; other 2xx codes do nothing.
                    if (statusCode == 200) {
                        Toast.makeText(CommentActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                        AppManager.getInstance().finishActivity();
                        AppManager.getInstance().finishActivity(PurchaseRecordDetailActivity.class);
                        AppManager.getInstance().finishActivity(SellRecordDetailActivity.class);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network errors and non-2xx replies share one message. The rating and comment
                    // stay on screen, so the user can submit again.
                    Toast.makeText(CommentActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
