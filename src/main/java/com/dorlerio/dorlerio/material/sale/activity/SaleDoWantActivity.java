/*
 * Lets the user place a reservation on one order, identified by the oid extra in the launching
 * intent. Two radio groups and a text box feed the fields price, status and comment, and the click
 * handler validates the comment and posts all four values with the local access token. price is
 * "-1" for the negotiable option or tracks the price box text; status is the label of the checked
 * status button. A 200 response closes the screen, while four listed error codes produce a toast.
 */
package com.dorlerio.dorlerio.material.sale.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MaterialApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import cz.msebera.android.httpclient.Header;

/**
 * 预定页面
 */
public class SaleDoWantActivity extends BaseActivity {
    public RadioGroup activity_sale_do_want_radiogroup_price;
    public EditText activity_sale_do_want_edittext_setprice;
    public RadioButton activity_sale_do_want_radiobutton_face;
    public RadioGroup activity_sale_do_want_radiogroup_status;
    public Button activity_sale_do_wanted_button_dowant;
    public EditText activity_sale_do_wanted_edittext_addetc;
    /**
     * Intent extra key under which the launching screen passes the order id.
     */
    public static String OID = "oid";
    /**
     * Null until a price option is checked; afterwards either "-1" or the current text of the
     * price box, which may be empty.
     */
    public String price;
    /**
     * Label text of the checked status button; stays null if the user never picks one and is sent
     * as is.
     */
    public String status;
    public String comment;
    public String oid;
    /**
     * Kept so the previous watcher can be removed before a new one is attached.
     */
    private TextWatcher priceWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_do_want);
        // oid is null if the extra was not supplied; it is only used when posting.
        oid = getIntent().getStringExtra(OID);
        initToolBar();
        initSystemBar();
        init();
        // The listeners are attached after init because they use the views it looks up.
        setPriceChooseStatus();
        setStatus();
    }

    /**
     * 沉浸式状态栏
     */
    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        //加载toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_sale_do_want_toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);

        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sale_do_want, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                AppManager.getInstance().finishActivity();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化方法，findview,并给点击事件赋值
     */
    private void init() {
        activity_sale_do_want_radiogroup_price = (RadioGroup) findViewById(R.id.activity_sale_do_want_radiogroup_price);
        activity_sale_do_want_radiogroup_status = (RadioGroup) findViewById(R.id.activity_sale_do_want_radiogroup_status);
        activity_sale_do_want_radiobutton_face = (RadioButton) findViewById(R.id.activity_sale_do_want_radiobutton_face);
        activity_sale_do_want_edittext_setprice = (EditText) findViewById(R.id.activity_sale_do_want_edittext_setprice);
        activity_sale_do_wanted_edittext_addetc = (EditText) findViewById(R.id.activity_sale_do_wanted_edittext_addetc);
        activity_sale_do_wanted_button_dowant = (Button) findViewById(R.id.activity_sale_do_wanted_button_dowant);
        activity_sale_do_wanted_button_dowant.setOnClickListener(new SaleDoWantListener());
    }

    /**
     * 选择价格 ，选择"填写价格"时候弹出输入价格框
     */
    private void setPriceChooseStatus() {
        activity_sale_do_want_radiogroup_price.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The branch is chosen by the checked button's visible text, so it only matches
                // when the layout labels are exactly these strings; any other label leaves price
                // unchanged.
                int cid = group.getCheckedRadioButtonId();
                RadioButton cradiobutton = (RadioButton) findViewById(cid);
                String check = cradiobutton.getText().toString();
                log("cid  " + cid + "check  " + check);
                switch (check) {
                    case "面议":
                        // Hiding the box keeps its text, but price is overwritten below, so that
                        // text is not sent.
                        activity_sale_do_want_edittext_setprice.setVisibility(View.GONE);
                        price = "-1";  // 面议传值 -1  上传服务器端
                        break;
                    case "填写价格":
                        activity_sale_do_want_edittext_setprice.setVisibility(View.VISIBLE);
                        // Copies what is already in the box, so switching back restores a
                        // previously typed price without a new edit.
                        price = activity_sale_do_want_edittext_setprice.getText().toString();
                        // Removing the earlier watcher keeps repeated selections of this option
                        // from attaching one more watcher each time.
                        activity_sale_do_want_edittext_setprice.removeTextChangedListener(priceWatcher);
                        priceWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Both callbacks copy the whole text, so price matches the box
                                // after every keystroke; typing "12" leaves price "12".
                                price = activity_sale_do_want_edittext_setprice.getText().toString();

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                price = activity_sale_do_want_edittext_setprice.getText().toString();

                            }
                        };
                        activity_sale_do_want_edittext_setprice.addTextChangedListener(priceWatcher);
                        break;
                }
            }
        });
    }

    /**
     * 选择接单状态，取选中按钮的文字
     */
    private void setStatus() {
        activity_sale_do_want_radiogroup_status.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The status sent is the button's label, not its id.
                int sid = group.getCheckedRadioButtonId();
                RadioButton statusradiobutton = (RadioButton) findViewById(sid);
                status = statusradiobutton.getText().toString();
            }
        });
    }

    /**
     * 点击预定
     */
    private class SaleDoWantListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // comment is read fresh on each click, while price and status come from the listeners
            // above.
            comment = activity_sale_do_wanted_edittext_addetc.getText().toString();

            // A note that is empty or exactly "0" blocks the request with a toast; price and
            // status are not checked here.
            if (comment.equals("0") || comment.length() == 0) {
                Toast.makeText(SaleDoWantActivity.this, "请填写备注", Toast.LENGTH_SHORT).show();
                return;
            }
                MaterialApi.postDoWant(SaleDoWantActivity.this, Token.getLocalAccessToken(SaleDoWantActivity.this), oid, price, status, comment, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        // Only status 200 shows success and closes the screen; any other success
                        // code leaves it open with no message.
                        if (statusCode == 200) {
                            Toast.makeText(SaleDoWantActivity.this, "成功", Toast.LENGTH_SHORT).show();
                            AppManager.getInstance().finishActivity();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Only these four codes show a message; any other failure is silent and
                        // the screen stays open for another try.
                        switch (statusCode) {
                            case 400:
                                Toast.makeText(SaleDoWantActivity.this, "400：您尚未登录，请返回登录重试", Toast.LENGTH_SHORT).show();
                                break;
                            case 401:
                                Toast.makeText(SaleDoWantActivity.this, "401：您长时间未登录，请返回登录重试", Toast.LENGTH_SHORT).show();
                                break;
                            case 404:
                                Toast.makeText(SaleDoWantActivity.this, "404：采购信息id不存在", Toast.LENGTH_SHORT).show();
                                break;
                            case 423:
                                Toast.makeText(SaleDoWantActivity.this, "423：订单已关闭", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }
        }
    }
