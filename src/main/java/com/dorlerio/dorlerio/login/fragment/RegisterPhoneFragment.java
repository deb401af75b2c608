/*
 * First registration step: it collects phone, password, invite code, factory type and SMS code,
 * then has the server verify the code before handing everything to the host activity. All four
 * clickable views route through onClick. The factory-type view opens a dropdown, the code button
 * requests an SMS and starts a 60-second countdown, cancel calls AppManager.finishActivity, and
 * next validates the input in a fixed order and calls UserApi.checkVerifyCode. Only a successful
 * check calls doCompletePhone with "factoryinfo" and the collected values. The host must implement
 * OnRegisterActionClickListener, which onAttach enforces.
 */
package com.dorlerio.dorlerio.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.widget.ChooserDistancePopup;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class RegisterPhoneFragment extends Fragment implements View.OnClickListener{
    /**
     * Labels for the factory-type popup; the chosen index, remapped in showFactoryTypePopup,
     * becomes factorytype.
     */
    static String[] choose_factorytype = new String[]{
            "服装厂",
            "加工厂",
            "代裁厂",
            "锁眼钉扣厂",
            "面辅料商"
    };

    EditText fragment_register_phone_edittext_phone;
    EditText fragment_register_phone_edittext_password;
    EditText fragment_register_phone_edittext_invitedcode;
    EditText fragment_register_phone_edittext_checkcode;
    Button fragment_register_phone_button_checkcode;
    CheckBox fragment_register_phone_checkbox_agree;
    Button fragment_register_phone_button_next;
    TextView fragment_register_phone_textview_cancel;
    TextView fragment_register_phone_spinner_factorytype;
    OnRegisterActionClickListener onRegisterActionClickListener;
    /**
     * Created on each valid code request in getCheckCode and cancelled in onDestroyView, so ticks
     * stop touching the button once the view is gone.
     */
    CountDownTimer countDownTimer;

    /**
     * Returns one shared instance from the holder, so fields such as factorytype keep their values
     * between uses of that instance.
     */
    public static RegisterPhoneFragment getInstance () {
        return RegisterPhoneFragmentHolder.Instance;
    }

    // 原始属性
    String phone;
    /**
     * Filled when next runs and read later by the verify callback, so they hold the values typed
     * at submit time.
     */
    String password;
    String invitedcode;
    /**
     * Stays 0, the first label's code, until the user picks from the popup; it is never read back
     * from the text view.
     */
    int factorytype;
    String checkcode;


    public static class RegisterPhoneFragmentHolder {
        private static RegisterPhoneFragment Instance = new RegisterPhoneFragment();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 初始化view
        View registerphonefragment = inflater.inflate(R.layout.fragment_register_phone,
                container, false);

        fragment_register_phone_edittext_phone = (EditText) registerphonefragment.findViewById(R.id.fragment_register_phone_edittext_phone);
        fragment_register_phone_edittext_password = (EditText) registerphonefragment.findViewById(R.id.fragment_register_phone_edittext_password);
        fragment_register_phone_edittext_invitedcode = (EditText) registerphonefragment.findViewById(R.id.fragment_register_phone_edittext_invitedcode);
        fragment_register_phone_edittext_checkcode = (EditText) registerphonefragment.findViewById(R.id.fragment_register_phone_edittext_checkcode);
        fragment_register_phone_button_checkcode = (Button) registerphonefragment.findViewById(R.id.fragment_register_phone_button_checkcode);
        fragment_register_phone_checkbox_agree = (CheckBox) registerphonefragment.findViewById(R.id.fragment_register_phone_checkbox_agree);
        fragment_register_phone_button_next = (Button) registerphonefragment.findViewById(R.id.fragment_register_phone_button_next);
        fragment_register_phone_textview_cancel = (TextView) registerphonefragment.findViewById(R.id.fragment_register_phone_textview_cancel);
        fragment_register_phone_spinner_factorytype = (TextView) registerphonefragment.findViewById(R.id.fragment_register_phone_spinner_factorytype);

        // This fragment is the single click handler; onClick dispatches on the view ID.
        fragment_register_phone_spinner_factorytype.setOnClickListener(this);
        fragment_register_phone_button_checkcode.setOnClickListener(this);
        fragment_register_phone_textview_cancel.setOnClickListener(this);
        fragment_register_phone_button_next.setOnClickListener(this);
        return registerphonefragment;
    }

    @Override
    public void onDestroyView() {
        // The timer stays null until a verification code has been requested, hence the check.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with ClassCastException when the host lacks the callback interface.
        if (!(context instanceof OnRegisterActionClickListener)) {
            throw new ClassCastException("Activity "
                    + context.getClass().getName()
                    + "must implement OnRegisterNextClickListener interface");
        }
        this.onRegisterActionClickListener = (OnRegisterActionClickListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.onRegisterActionClickListener = null;
    }




    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.fragment_register_phone_spinner_factorytype:
                showFactoryTypePopup(fragment_register_phone_spinner_factorytype);
                break;
            case R.id.fragment_register_phone_button_checkcode:
                getCheckCode();
                break;
            case R.id.fragment_register_phone_textview_cancel:
                // Cancel passes nothing to the listener; it only asks AppManager to finish the
                // activity.
                AppManager.getInstance().finishActivity();
                break;
            case R.id.fragment_register_phone_button_next:
                next();
                break;

        }
    }

    private void showFactoryTypePopup(View view) {
        ChooserDistancePopup popup = new ChooserDistancePopup(getActivity(),  choose_factorytype, view.getWidth());//传递view.getWidth()可以保证弹窗大小和位置一致
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                factorytype = position;
                // Positions 0 to 3 are stored as they are and position 4 ("面辅料商") is stored as 5,
                // so this popup never yields 4.
                if (position == 4) factorytype = 5;
                // The label is looked up by the raw position, not by the remapped code.
                fragment_register_phone_spinner_factorytype.setText(choose_factorytype[position]);
                popup.dismiss();
            }
        });
        // A y offset of minus the anchor's height lifts the popup so its top lines up with the
        // anchor instead of sitting below it.
        popup.showAsDropDown(view, 0, -view.getHeight());//显示的位置（相对于view）
    }

    /**
     * 点击下一步到完善资料触发方法
     */
    private void next() {
        // Unlike getCheckCode, these values are not trimmed, so spaces count toward the length
        // checks.
        phone = fragment_register_phone_edittext_phone.getText().toString();
        password = fragment_register_phone_edittext_password.getText().toString();
        checkcode = fragment_register_phone_edittext_checkcode.getText().toString();

        invitedcode = fragment_register_phone_edittext_invitedcode.getText().toString();
        // 不能为空
        if(phone.length() != 0 && phone != null){
            if(password.length() != 0 && password != null){
                if (phone.length() < 11){
                    Toast.makeText(getActivity(), "您输入的手机号不足11位，请重新输入", Toast.LENGTH_SHORT).show();
                }else {
                    if (checkcode.length() != 0 && checkcode != null){
                        if (checkcode.length() < 6){
                         Toast.makeText(getActivity(), "您输入的验证码不足六位", Toast.LENGTH_SHORT).show();
                        }else {
                            if (!fragment_register_phone_checkbox_agree.isChecked()){
                                Toast.makeText(getActivity(), "请同意服务协议", Toast.LENGTH_SHORT).show();
                            }else {
                                // Nothing moves forward locally; the next screen opens only if the
                                // server accepts this phone and code pair.
                                UserApi.checkVerifyCode(getActivity(), phone, checkcode, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // 跳转到完善资料界面
                                        if (onRegisterActionClickListener == null) return;
                                        // The guard above skips the hand-off when the response
                                        // arrives after onDetach has cleared the listener.
                                        onRegisterActionClickListener.doCompletePhone(
                                                "factoryinfo",phone,password,invitedcode,factorytype,checkcode
                                        );
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // Status 0 gets a network-error message and 401 an
                                        // expired-or-invalid-code message; any other status is
                                        // shown in the message.
                                        switch (statusCode){
                                            case 0:
                                                Snackbar.make(fragment_register_phone_button_next, "网络连接异常", Snackbar.LENGTH_SHORT).show();
                                                break;
                                            case 401:
                                                Snackbar.make(fragment_register_phone_button_next, "验证码过期或无效，请重新获取验证码", Snackbar.LENGTH_SHORT).show();
                                               break;
                                            default:
                                                Snackbar.make(fragment_register_phone_button_next, "状态码：" + statusCode + " 验证码校验失败", Snackbar.LENGTH_SHORT).show();
                                                break;
                                        }
                                    }
                                });
                            }
                        }
                    }else {
                        Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    }
                }
            }else {
                Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取短信验证码
     */
    private void getCheckCode() {
        // Trimmed here, so surrounding spaces do not count toward the 11-character check.
        String phone = fragment_register_phone_edittext_phone.getText().toString().trim();
        // Connectivity is checked first, so an offline user sees that message even when the phone
        // field is empty.
        if (!DeviceUtils.isNetConnected(getActivity())) {
            Snackbar.make(fragment_register_phone_edittext_phone, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
        } else if (phone.isEmpty()) {
            Snackbar.make(fragment_register_phone_edittext_phone, "请输入手机号", Snackbar.LENGTH_SHORT).show();
        } else if (phone.length() < 11) {
            Snackbar.make(fragment_register_phone_edittext_phone, "你输入的手机号不足11位", Snackbar.LENGTH_SHORT).show();
        } else {
            // 验证码60s倒计时，发送成功后开启
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division turns milliseconds into whole seconds; for example, 59400
                    // ms shows "59秒".
                    fragment_register_phone_button_checkcode.setText(millisUntilFinished / 1000 + "秒");
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the button is re-enabled so the user can request a
                    // new code.
                    fragment_register_phone_button_checkcode.setText("重新发送");
                    fragment_register_phone_button_checkcode.setEnabled(true);
                }
            };
            UserApi.getVerifyCode(getActivity(), phone, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The button is disabled only on success, so a failed request leaves it usable
                    // for a retry.
                    fragment_register_phone_button_checkcode.setEnabled(false);
                    countDownTimer.start();
                    Toast.makeText(getActivity(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Status 0 gets a network-error message; any other status is shown alongside a
                    // retry prompt.
                    switch (statusCode) {
                        case 0:
                            Snackbar.make(fragment_register_phone_edittext_phone, "网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                        default:
                            Snackbar.make(fragment_register_phone_edittext_phone, "状态码：" + statusCode + " 发送验证码请求失败，请重试", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * A single callback carrying the step type string and every value collected on this screen.
     */
    public interface OnRegisterActionClickListener{
       // 完善资料
        void  doCompletePhone(String type, String phone, String password, String invitedcode, int factorytype, String checkcode);
    }
}
