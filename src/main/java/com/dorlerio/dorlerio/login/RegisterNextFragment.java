/*
 * Runs the second registration step. onCreateView adds one radio button per entry of ROLES.
 * onClick checks the role, then the name, and then sends the registration with the first step's
 * phone, password and code from the arguments plus the chosen role string. registerButton is
 * relabelled and unclickable while the request runs; success finishes the host activity, while
 * failure maps the status code to a message and restores the button.
 */
package com.dorlerio.dorlerio.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.UserApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Second registration step: the role and the name, registered together with the phone, code and
 * password that the first step put in the arguments ("phone", "code", "pass"). On success the
 * screen closes back to login.
 */
public class RegisterNextFragment extends Fragment implements View.OnClickListener {

    /**
     * ROLES and ROLE_NAMES are parallel: index i of one matches index i of the other, so both must
     * keep the same order and length.
     */
    private static final String[] ROLES = {AppConfig.ROLE_CLOTHING, AppConfig.ROLE_DESIGNER,
            AppConfig.ROLE_PROCESSING, AppConfig.ROLE_SUPPLIER, AppConfig.ROLE_FACILITATOR};
    /**
     * The loop below runs over ROLES.length and indexes this array, so it must be at least as long
     * as ROLES.
     */
    private static final String[] ROLE_NAMES = {"服装企业", "设计者", "加工配套企业", "供应商", "服务商"};

    private RadioGroup roleGroup;
    private EditText nameView;
    private Button registerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register_next, container, false);
        roleGroup = (RadioGroup) rootView.findViewById(R.id.register_next_role);
        nameView = (EditText) rootView.findViewById(R.id.register_next_name);
        registerButton = (Button) rootView.findViewById(R.id.register_next_register);
        // Each button's id is its index in ROLES, as in the profile screen's choice dialogs.
        for (int i = 0; i < ROLES.length; i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(ROLE_NAMES[i]);
            // Ids 0 to 4 only need to be unique within this group; the checked id maps straight
            // back to a ROLES index.
            radioButton.setId(i);
            roleGroup.addView(radioButton);
        }
        registerButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int role = roleGroup.getCheckedRadioButtonId();
        String name = nameView.getText().toString().trim();
        // With nothing checked the group returns -1, which fails the first test; the upper bound
        // rejects any id outside ROLES.
        if (role < 0 || role >= ROLES.length) {
            Toast.makeText(getActivity(), "请选择身份", Toast.LENGTH_SHORT).show();
        } else if (name.isEmpty()) {
            Toast.makeText(getActivity(), "请填写名称", Toast.LENGTH_SHORT).show();
        } else {
            // Assumes the arguments were set before this click, with "phone", "pass" and "code"
            // present.
            Bundle args = getArguments();
            UserApi.userRegister(getActivity(), args.getString("phone"), args.getString("pass"), args.getString("code"),
                    ROLES[role], name, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    registerButton.setText("正在注册...");
                    registerButton.setClickable(false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Toast.makeText(getActivity(), "注册成功，请登录", Toast.LENGTH_SHORT).show();
                    // The button stays disabled because the whole screen closes.
                    getActivity().finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // For example, 0 means no reply, 409 means the phone is already registered,
                    // and 401 means the code is wrong or expired.
                    if (statusCode == 0) {
                        Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                    } else if (statusCode == 409) {
                        Toast.makeText(getActivity(), "该手机号已注册", Toast.LENGTH_SHORT).show();
                    } else if (statusCode == 401) {
                        Toast.makeText(getActivity(), "验证码错误或已过期", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
                    }
                    // The button is restored only on failure, so the user can correct the input
                    // and try again.
                    registerButton.setText("注册");
                    registerButton.setClickable(true);
                }
            });
        }
    }
}
