/*
 * Builds an Alipay order string from fixed account values, the constructor's order details and the
 * fee given to pay(), then runs the SDK's PayTask on a new thread. The raw result is posted back
 * to the UI thread, where onResult pulls out the status code, shows a toast and calls the
 * listener. Set the listener before pay() if callbacks are wanted.
 */
package com.dorlerio.dorlerio.pay_android;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dorlerio.solib.DorlerioAPI;

/**
 * Pays an order through Alipay: builds the order string from the DorlerioAPI Alipay values, runs
 * the SDK's PayTask off the main thread and reports its resultStatus to the listener
 * (9000 paid, 8000 being confirmed, anything else failed).
 */
public class AlipayUtils {
    private final Context context;
    private final Activity activity;
    private final String subject;
    private final String body;
    private final String orderId;
    /**
     * This may stay null, since every callback is guarded. Only the listener set at the time the
     * result arrives is called.
     */
    private OnAlipayListener listener;

    public AlipayUtils(Context context, Activity activity, String subject, String body, String orderId) {
        this.context = context;
        this.activity = activity;
        this.subject = subject;
        this.body = body;
        this.orderId = orderId;
    }

    public void setOnAlipayListener(OnAlipayListener listener) {
        this.listener = listener;
    }

    public void pay(String fee) {
        // The fee goes into total_fee as the caller's text; no formatting or rounding happens
        // here.
        final String orderInfo = "partner=\"" + DorlerioAPI.ALIPAY_PARTNER_PID + "\"&seller_id=\"" + DorlerioAPI.ALIPAY_SELLER_COUNT
                + "\"&out_trade_no=\"" + orderId + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + fee + "\"&notify_url=\"" + DorlerioAPI.RELEASE_ALIPAY_NOTIFY_URL
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        // PayTask.pay blocks until the payment flow ends, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(activity).pay(orderInfo, true);
                // Toasts and listener callbacks touch the UI, so the result is handed back to the
                // UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }

    private void onResult(String result) {
        // Keeps only the digits inside resultStatus={...}. For example,
        // "resultStatus={9000};memo={}" becomes "9000". With no match the whole string is returned
        // unchanged and falls to the failure branch.
        String status = result.replaceAll(".*resultStatus=\\{(\\d*)\\}.*", "$1");
        if (status.equals("9000")) {
            Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
            if (listener != null) listener.onSuccess();
        } else if (status.equals("8000")) {
            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
            if (listener != null) listener.onPaying();
        } else {
            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
            if (listener != null) listener.onFail();
        }
    }

    public interface OnAlipayListener {
        void onSuccess();

        void onPaying();

        void onFail();
    }
}
