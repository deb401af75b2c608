/*
 * Runs the first registration step. onCreateView finds the fields and routes both buttons to
 * onClick, which checks the phone before anything else. The send-code button requests an SMS and,
 * on success, starts a 60-second countdown kept in countDownTimer, which onDestroyView cancels.
 * The next button checks the code and password, asks the server to verify the code, and on success
 * posts a RegisterEvent. nextButton is unclickable while verification is pending and is made
 * clickable again on either result.
 */
package com.dorlerio.dorlerio.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.event.RegisterEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

/**
 * First registration step: phone, SMS check code and password. Once the server accepts the code,
 * a RegisterEvent carries the three on to RegisterActivity, which shows the next step.
 */
public class RegisterBasicFragment extends Fragment implements View.OnClickListener {

    private EditText phoneView;
    private EditText codeView;
    private EditText passView;
    private Button sendCodeButton;
    private Button nextButton;
    /**
     * Null while no countdown runs; it is set when a code is sent and cleared in onDestroyView.
     */
    private CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register_basic, container, false);
        phoneView = (EditText) rootView.findViewById(R.id.register_basic_phone);
        codeView = (EditText) rootView.findViewById(R.id.register_basic_code);
        passView = (EditText) rootView.findViewById(R.id.register_basic_pass);
        sendCodeButton = (Button) rootView.findViewById(R.id.register_basic_send_code);
        nextButton = (Button) rootView.findViewById(R.id.register_basic_next);
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view goes away, so no later onTick or onFinish touches the button
        // of a destroyed layout.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // All three fields are read on every click, whichever button was pressed.
        final String phone = phoneView.getText().toString().trim();
        final String code = codeView.getText().toString().trim();
        final String pass = passView.getText().toString().trim();
        // Applies to both buttons and checks only the length: "1380000" (7 characters) is rejected
        // before any request.
        if (phone.length() != 11) {
            Toast.makeText(getActivity(), "请填写11位手机号", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.register_basic_send_code) {
            // Sending a code needs only the phone; the code and password checks below apply to the
            // next button alone.
            sendCode(phone);
        } else if (code.isEmpty()) {
            Toast.makeText(getActivity(), "请填写验证码", Toast.LENGTH_SHORT).show();
        } else if (pass.length() < 6) {
            // Length is measured after trimming: "12345" is rejected and "123456" passes.
            Toast.makeText(getActivity(), "密码不能少于6位", Toast.LENGTH_SHORT).show();
        } else {
            // phone, code and pass are final so this callback can carry them into the event.
            UserApi.verifyCheckCode(getActivity(), phone, code, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Blocks repeated taps while the verification request is in flight.
                    nextButton.setClickable(false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    nextButton.setClickable(true);
                    // The event carries the values as they were at click time, not the fields'
                    // current text.
                    EventBus.getDefault().post(new RegisterEvent(phone, code, pass));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    nextButton.setClickable(true);
                    // A status of 0 means no HTTP reply arrived; any server reply is shown as a
                    // wrong or expired code.
                    if (statusCode == 0) {
                        Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "验证码错误或已过期", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void sendCode(String phone) {
        UserApi.getCheckCode(getActivity(), phone, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Toast.makeText(getActivity(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                // The button stays disabled for 60 s, showing the seconds left.
                sendCodeButton.setEnabled(false);
                // Ticks every 1000 ms over 60000 ms; with 45300 ms left the label reads "45秒",
                // because integer division drops the remainder.
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
                    }

                    @Override
                    public void onFinish() {
                        // After the 60 seconds the button is enabled again and labelled for
                        // resending.
                        sendCodeButton.setText("重新发送");
                        sendCodeButton.setEnabled(true);
                    }
                }.start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (statusCode == 0) {
                    Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
