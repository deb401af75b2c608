/*
 * Read-only display of the stored verification record. It takes the Verify object from the locally
 * loaded Profile and copies its enterprise name, address, person name, ID card number and creation
 * time into text views. It then maps the numeric status to a label. Views are looked up in
 * initView before bindData writes to them, so that order in onCreate must hold. Unlike the other
 * verification screens, it extends AppCompatActivity directly.
 */
package com.dorlerio.dorlerio.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Verify;
import com.dorlerio.custom.utils.StringUtil;

public class VerifyStatusActivity extends AppCompatActivity {

    private TextView enterpriseNameView;
    private TextView enterpriseAddressView;
    private TextView personNameView;
    private TextView idCardView;
    private TextView verifyTimeView;
    private TextView verifyStatusView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_status);

        initToolbar();
        initView();
        bindData();
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("认证信息");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        enterpriseNameView = findViewById(R.id.verify_status_enterprise_name);
        enterpriseAddressView = findViewById(R.id.verify_status_enterprise_address);
        personNameView = findViewById(R.id.verify_status_person_name);
        idCardView = findViewById(R.id.verify_status_id_card);
        verifyTimeView = findViewById(R.id.verify_status_verify_time);
        verifyStatusView = findViewById(R.id.verify_status_verify_status);
    }

    private void bindData(){
        Verify verify = Profile.getLocal(this).getVerify();
        // With no Verify record, every view keeps the text set in the layout.
        if (verify != null){
            String enterpriseName = verify.getEnterpriseName();
            String enterpriseAddress = verify.getEnterpriseAddress();
            String personName = verify.getPersonName();
            String idCard = verify.getIdCard();
            String verifyTime = verify.getCreatedAt();
            int verifyStatus = verify.getStatus();

            // Each field is written only when StringUtil.isDataValid accepts it; otherwise that
            // view keeps its layout text.
            if (StringUtil.isDataValid(enterpriseName)){
                enterpriseNameView.setText(enterpriseName);
            }
            if (StringUtil.isDataValid(enterpriseAddress)){
                enterpriseAddressView.setText(enterpriseAddress);
            }
            if (StringUtil.isDataValid(personName)){
                personNameView.setText(personName);
            }
            if (StringUtil.isDataValid(idCard)){
                idCardView.setText(idCard);
            }
            if (StringUtil.isDataValid(verifyTime)){
                verifyTimeView.setText(verifyTime);
            }

            // Status 0 shows a prompt to go and verify, 1 shows that review is in progress and 2
            // shows verified. Any other value leaves the status view unchanged.
            if (verifyStatus == 0){
                verifyStatusView.setText("前往认证");
            }else if(verifyStatus == 1){
                verifyStatusView.setText("认证审核中");
            } else if (verifyStatus == 2){
                verifyStatusView.setText("已认证");
            }
        }
    }

}
