/*
 * Lets the user request a withdrawal to an Alipay account, up to the limit the caller passes in
 * the intent extra "cash". onCreate reads that extra before initViews, which shows the limit and
 * wires the button. A tap runs isInputLegal, and only input that passes every check reaches
 * withDraw. withDraw sends the amount exactly as typed, the fixed channel "alipay" and the
 * account. A successful reply closes the screen; a failed one maps the status to a message and
 * leaves the screen open for another try.
 */
package com.dorlerio.dorlerio.wallet.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.WalletApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;

/**
 * 钱包提现页：可提现额度由钱包页通过 "cash" 传入，提现到支付宝账号
 */
public class WithdrawalsActivity extends BaseActivity {

    /**
     * Kept as the extra's text and turned into a BigDecimal only when checking, so the comparison
     * with the typed amount is exact decimal arithmetic.
     */
    private String cash;    //可提现额度
    private EditText edit_withdrawals_fee;
    private EditText edit_withdrawals_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        // Must be read before initViews, whose label shows this value.
        cash = getIntent().getStringExtra("cash");

        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("提现");
        setSupportActionBar(toolbar);
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        TextView text_withdrawals_cash = (TextView) findViewById(R.id.text_withdrawals_cash);
        text_withdrawals_cash.setText("可提现金额 " + cash + " 元");
        edit_withdrawals_fee = (EditText) findViewById(R.id.edit_withdrawals_fee);
        edit_withdrawals_account = (EditText) findViewById(R.id.edit_withdrawals_account);

        Button btn_withdrawals = (Button) findViewById(R.id.btn_withdrawals);
        btn_withdrawals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInputLegal();
            }
        });
    }

    /**
     * desc: 金额须大于0、最多两位小数且不超过可提现额度，账号不能为空
     */
    private void isInputLegal() {
        String fee = edit_withdrawals_fee.getText().toString().trim();
        String account = edit_withdrawals_account.getText().toString().trim();
        BigDecimal money;
        try {
            // Empty or non-numeric text such as "" or "abc" throws here; the user then gets the
            // amount message and nothing else is checked.
            money = new BigDecimal(fee);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入正确的提现金额", Toast.LENGTH_LONG).show();
            return;
        }
        // signum rejects 0 and negative amounts; scale rejects more than two decimals: "12.345"
        // has scale 3 and is refused, "12.30" has scale 2 and passes.
        if (money.signum() <= 0 || money.scale() > 2) {
            Toast.makeText(this, "请输入正确的提现金额", Toast.LENGTH_LONG).show();
        } else if (money.compareTo(new BigDecimal(cash)) > 0) {
            Toast.makeText(this, "提现金额不能大于可提现金额", Toast.LENGTH_LONG).show();
        } else if (account.equals("")) {
            Toast.makeText(this, "请输入支付宝账号", Toast.LENGTH_LONG).show();
        } else {
            // The trimmed string is sent rather than the parsed BigDecimal, so "12.30" reaches the
            // server as typed.
            withDraw(fee, account);
        }
    }

    private void withDraw(String fee, String account) {
        WalletApi.walletWithDraw(this, Token.getLocalAccessToken(this), fee, "alipay", account, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Toast.makeText(WithdrawalsActivity.this, "提现申请已提交，请等待审核", Toast.LENGTH_SHORT).show();
                // The screen closes only on success, returning the user to the screen that opened
                // it.
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Status 0 means no response arrived; 402 is shown as insufficient withdrawable
                // balance and 401 as an expired login; every other status gets the generic failure
                // message.
                if (statusCode == 0) {
                    Toast.makeText(WithdrawalsActivity.this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                } else if (statusCode == 402) {
                    Toast.makeText(WithdrawalsActivity.this, "可提现余额不足", Toast.LENGTH_SHORT).show();
                } else if (statusCode == 401) {
                    Toast.makeText(WithdrawalsActivity.this, "登陆信息已过期，请重新登陆", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WithdrawalsActivity.this, "提现申请失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
