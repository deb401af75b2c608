/*
 * Collects a delivery address, validates it field by field, and saves it locally before closing.
 * Province, city and district come from a picker dialog opened by tapping the region view. The
 * confirmed parts are kept in fields and shown joined in that view. Saving checks name, phone,
 * post code, region and street in that order, and stops at the first failure with a toast.
 */
package com.dorlerio.dorlerio.market;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.market.buy.CityPickerDialog;
import com.dorlerio.dorlerio.model.user.Address;
import com.dorlerio.custom.utils.StringUtil;

public class NewAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id passed to showDialog and matched in onCreateDialog for the region picker.
     */
    private static final int DIALOG_CITY = 1;

    private EditText nameEditView;
    private EditText phoneEditView;
    private EditText postCodeEditView;
    /**
     * A TextView rather than an input field: it is filled only from the picker, and save checks
     * its text to decide whether a region was chosen.
     */
    private TextView provinceCityDistrictEditView;
    private EditText addressEditView;
    private Button saveButton;

    /**
     * These stay null until the picker confirms with all three parts non-null.
     */
    private String province;
    private String city;
    private String district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_new_address);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("新建收货地址");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        nameEditView = (EditText) findViewById(R.id.mall_new_address_name);
        phoneEditView = (EditText) findViewById(R.id.mall_new_address_phone);
        postCodeEditView = (EditText) findViewById(R.id.mall_new_address_post_code);
        provinceCityDistrictEditView = (TextView) findViewById(R.id.mall_new_address_province_city_district);
        provinceCityDistrictEditView.setOnClickListener(this);
        addressEditView = (EditText) findViewById(R.id.mall_new_address_address);
        saveButton = (Button) findViewById(R.id.mall_new_address_save);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mall_new_address_province_city_district:
                showDialog(DIALOG_CITY);
                break;
            case R.id.mall_new_address_save:
                save();
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_CITY) {
            // Both callbacks call removeDialog, which discards the managed dialog, so each tap
            // builds a fresh picker instead of reusing a cached one.
            CityPickerDialog cityPickerDialog = new CityPickerDialog(this, R.style.GooeyMenuDialogTheme);
            // Back presses and outside taps are both disabled, so the picker closes only through
            // onSure or onCancel.
            cityPickerDialog.setCancelable(false);
            cityPickerDialog.setCanceledOnTouchOutside(false);
            cityPickerDialog.setOnDialogListener(new CityPickerDialog.OnDialogListener() {
                @Override
                public void onSure(String province, String city, String district) {
                    // If any part is null, the earlier choice and the displayed text are left
                    // unchanged.
                    if (province != null && city != null && district != null) {
                        NewAddressActivity.this.province = province;
                        NewAddressActivity.this.city = city;
                        NewAddressActivity.this.district = district;
                        // The parts are joined with no separators; for example, "P", "C" and "D"
                        // display as "PCD".
                        provinceCityDistrictEditView.setText(province+city+district);
                    }
                    removeDialog(DIALOG_CITY);
                }

                @Override
                public void onCancel() {
                    removeDialog(DIALOG_CITY);
                }
            });
            return cityPickerDialog;
        }
        return super.onCreateDialog(id);
    }

    private void save() {
        Address addressObject = new Address();
        String name = nameEditView.getText().toString();
        String phone = phoneEditView.getText().toString();
        String postCode = postCodeEditView.getText().toString();
        String provinceCityDistrict = provinceCityDistrictEditView.getText().toString();
        String address = addressEditView.getText().toString();
        // Each failed check returns at once, so nothing is saved unless all five pass. Setters
        // called before a failure only touch a discarded object.
        if (!StringUtil.isDataValid(name)) {
            Toast.makeText(this, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        addressObject.setName(name);
        if (!StringUtil.isDataValid(phone)) {
            Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
            return;
        } else if (phone.length() < 11) {
            Toast.makeText(this, "手机号长度不足11位,请重新填写", Toast.LENGTH_SHORT).show();
            return;
        }
        addressObject.setPhone(phone);
        if (!StringUtil.isDataValid(postCode)) {
            Toast.makeText(this, "请填写邮编", Toast.LENGTH_SHORT).show();
            return;
        } else if (postCode.length() < 6) {
            Toast.makeText(this, "邮编长度不足6位，请重新填写", Toast.LENGTH_SHORT).show();
            return;
        }
        addressObject.setPost(postCode);
        // This checks the view's text rather than the fields. It works because onSure sets the
        // text only together with all three fields.
        if (!StringUtil.isDataValid(provinceCityDistrict)) {
            Toast.makeText(this, "请填写省市区", Toast.LENGTH_SHORT).show();
            return;
        }
        addressObject.setProvince(province);
        addressObject.setCity(city);
        addressObject.setDistrict(district);
        if (!StringUtil.isDataValid(address)) {
            Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
            return;
        }
        // The stored street line carries the region prefix. For example, parts "P", "C", "D" with
        // street "S" store "PCDS", and ConfirmPurchaseActivity later sends this alongside the
        // separate region parts.
        addressObject.setAddress(province + city + district + address);

        Address.saveToLocalAddress(this, addressObject);

        // Hides the soft keyboard through the address field's window token before the screen
        // closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressEditView.getWindowToken(), 0);

        // Returns to the caller. ConfirmPurchaseActivity reloads the saved addresses in its
        // onResume.
        finish();
    }
}
