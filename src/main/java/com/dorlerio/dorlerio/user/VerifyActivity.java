/*
 * First step of a two-screen verification flow. It collects a factory name, a personal name, an
 * address and an ID card number from four text fields. When the next button is pressed, it hands
 * them to VerifyNextActivity as intent extras. The toolbar's navigation icon just closes the
 * screen. Nothing is sent to a server here; the values travel only inside the intent.
 */
package com.dorlerio.dorlerio.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_verify_name_factory;
    private EditText edit_verify_name_personal;
    private EditText edit_verify_address;
    private EditText edit_verify_idcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        initToolbar();

        initViews();
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews(){
        edit_verify_name_factory = findViewById(R.id.edit_verify_name_factory);
        edit_verify_name_personal = findViewById(R.id.edit_verify_name_personal);
        edit_verify_address = findViewById(R.id.edit_verify_address);
        edit_verify_idcard = findViewById(R.id.edit_verify_idcard);

        Button btn_authentication_next = this.findViewById(R.id.btn_authentication_next);
        btn_authentication_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_authentication_next:
                goNextVerify();

                break;
        }
    }

    /**
     * Each field is trimmed first, so input made only of spaces counts as empty and blocks the
     * move to the next screen.
     */
    private void goNextVerify() {
        String facrotyName = edit_verify_name_factory.getText().toString().trim();
        String personalName = edit_verify_name_personal.getText().toString().trim();
        String address = edit_verify_address.getText().toString().trim();
        String idCard = edit_verify_idcard.getText().toString().trim();

        if(!facrotyName.isEmpty() && !personalName.isEmpty() && !address.isEmpty() && !idCard.isEmpty()){
            Intent intent = new Intent();
            intent.setClass(this, VerifyNextActivity.class);

            // These key strings, including the spelling "facrotyName", must match the
            // getStringExtra calls in VerifyNextActivity, or those reads get null.
            intent.putExtra("facrotyName",facrotyName);
            intent.putExtra("personalName",personalName);
            intent.putExtra("address",address);
            intent.putExtra("idCard",idCard);

            startActivity(intent);
        }else{
            // Shown when any of the four trimmed values is empty; the screen stays open and the
            // typed input is kept.
            Toast.makeText(this, "请完善所有信息后进行下一步", Toast.LENGTH_SHORT).show();
        }
    }

}
