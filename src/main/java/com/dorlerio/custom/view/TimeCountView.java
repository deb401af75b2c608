/*
 * Runs a countdown on a button. While it counts, each tick makes the button unclickable, switches
 * it to the selected background and shows the whole seconds left. When it finishes, or when
 * onCancel stops it, the button gets back its label, clickability and normal background.
 */
package com.dorlerio.custom.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.dorlerio.custom.R;

public class TimeCountView extends CountDownTimer {
    private Button btn;
    private Context context;

    /**
     * 参数依次为总时长,和计时的时间间隔
     */
    public TimeCountView(Context context, long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.btn = btn;
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        btn.setText("获取验证码");
        btn.setClickable(true);
        btn.setBackgroundResource(R.drawable.shap_roundrect_normal);
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        btn.setClickable(false);
        btn.setBackgroundResource(R.drawable.shap_roundrect_selected);

        // Integer division drops the remainder, e.g. 59999 ms shows "59秒".
        String timeStr = millisUntilFinished / 1000 + "秒";
        btn.setText(timeStr);
    }

    /**
     * Cancel the time
     */
    public void onCancel() {
        cancel();
        btn.setText("获取验证码");
        btn.setClickable(true);
        btn.setBackgroundResource(R.drawable.shap_roundrect_normal);
    }
}
