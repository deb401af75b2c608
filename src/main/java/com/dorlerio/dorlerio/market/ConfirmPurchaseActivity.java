/*
 * Lets the user choose a delivery address for a single cart item and place the order. The item
 * arrives as JSON in the Intent and is parsed with Gson; a missing extra or a null parse result
 * closes the screen. Each onResume loads locally saved addresses into a ListView framed by a
 * header and a footer that holds the add and submit buttons. If no address is saved, a dialog
 * leads to NewAddressActivity instead. Tapping a row sets the chosen address, and submit sends it
 * with the item to MarketApi.buyGoods, then opens PaymentActivity with the purchase id the server
 * returns.
 */
package com.dorlerio.dorlerio.market;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.market.CartItem;
import com.dorlerio.dorlerio.model.user.Address;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.utils.LogUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPurchaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key holding the cart item serialized as JSON.
     */
    public static final String CART_INFO = "cart_info";
    /**
     * Id passed to showDialog and matched in onCreateDialog for the no-address prompt.
     */
    private static final int DIALOG = 1;

    private ListView listView;
    private TextView btnAddAddress;
    private Button btnSubmit;
    private View header;
    private View footer;

    private AddressAdapter addressAdapter;

    /**
     * Null until a list row is tapped; confirmPurchase refuses to send the order while it is null.
     */
    private Address address;
    /**
     * The only item in the order, parsed once in onCreate and wrapped in a one-element list on
     * submit.
     */
    private CartItem cartItem;

    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_confirm_purchase);

        String str = getIntent().getStringExtra(CART_INFO);
        // Without the extra there is nothing to buy, so the screen is closed and neither the
        // toolbar nor the list is set up.
        if (str == null) AppManager.getInstance().finishActivity(this);
        else {
            // Gson returns null for empty input, which the next check catches.
            cartItem = new Gson().fromJson(str, CartItem.class);
            LogUtil.log(str);
            if (cartItem == null) AppManager.getInstance().finishActivity(this);
            else {
                initToolbar();
                initView();
            }
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.confirm_purchase_address_list);

        header = getLayoutInflater().inflate(R.layout.list_item_mall_address_header, null);

        footer = getLayoutInflater().inflate(R.layout.list_item_mall_address_footer, null);
        btnAddAddress = ((TextView) footer.findViewById(R.id.btn_confirm_purchase_address_add));
        btnSubmit = ((Button) footer.findViewById(R.id.btn_confirm_purchase_submit));
        btnAddAddress.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // The adapter starts empty; rows are added in onResume through populateList.
        ArrayList<Address> list = new ArrayList<>();
        addressAdapter = new AddressAdapter(this, list);

        // Header and footer are added before setAdapter, which older Android versions require. The
        // header takes position 0, so address rows start at position 1.
        listView.addHeaderView(header);

        listView.addFooterView(footer);

        listView.setAdapter(addressAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<Address> list;
        // Runs on every resume, so coming back from NewAddressActivity reloads the saved
        // addresses. A null result means nothing is saved yet, and the prompt is shown.
        if ((list = Address.getLocal(this)) != null) {
            populateList(list);
        } else {
            showDialog(DIALOG);
        }
    }

    private void populateList(final ArrayList<Address> list) {
        // initView has already created the adapter, so this branch repeats that wiring only when
        // it has not.
        if (addressAdapter == null) {
            addressAdapter = new AddressAdapter(this, list);
            listView.addHeaderView(header);
            listView.addFooterView(footer);
            listView.setAdapter(addressAdapter);
        } else {
            // Appends the loaded rows to whatever the adapter already holds, then refreshes the
            // visible views.
            addressAdapter.addAll(list);
            addressAdapter.notifyDataSetChanged();
            listView.invalidateViews();
        }

        // The listener is replaced on every call, so it always indexes the list passed in most
        // recently.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳过列表头和列表尾
                if (position < 1 || position > list.size()) {
                    return;
                }
                // The adapter and the list share the same index base. notifyDataSetInvalidated
                // redraws the rows so the highlight moves to the new choice.
                addressAdapter.setSelectedIndex(position - 1);
                address = list.get(position - 1);
                addressAdapter.notifyDataSetInvalidated();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("确认订单");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework builds a managed dialog once per id and reuses it on later showDialog
        // calls until it is removed.
        if (id == DIALOG) {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("你还没有设置收货地址，请前往设置！")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(ConfirmPurchaseActivity.this, "取消", Toast.LENGTH_LONG).show();
                        }
                    })
                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(ConfirmPurchaseActivity.this, NewAddressActivity.class);
                            startActivity(intent);
                            // dismissDialog hides the dialog but keeps it cached, so the next
                            // showDialog reuses it without rebuilding.
                            dismissDialog(DIALOG);
                            Toast.makeText(ConfirmPurchaseActivity.this, "确认", Toast.LENGTH_LONG).show();
                        }
                    })
                    .create();
            return alertDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_purchase_address_add:
                // Opens the same address form as the dialog's confirm button.
                startActivity(new Intent(this, NewAddressActivity.class));
                break;
            case R.id.btn_confirm_purchase_submit:
                try {
                    // Passes the field set by a row tap. If buyGoods throws the checked encoding
                    // exception, it is only logged and nothing else happens.
                    confirmPurchase(address);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 发送确认订单的请求
     */
    public void confirmPurchase(Address address) throws UnsupportedEncodingException {
        if (address == null) {
            // A Snackbar asks the user to choose an address until a row has been tapped.
            Snackbar.make(listView, "请选择省市区地址", Snackbar.LENGTH_SHORT).show();
        } else {
            // buyGoods takes a list, so the anonymous ArrayList subclass uses an initializer block
            // to wrap the single cart item.
            MarketApi.buyGoods(this, Token.getLocalAccessToken(this), new ArrayList<CartItem>() {{
                        add(cartItem);
                    }},
                    address.getProvince(),
                    address.getCity(),
                    address.getDistrict(),
                    address.getAddress(),
                    address.getName(),
                    address.getPhone(),
                    address.getPost(),
                    "pay",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                // Expects a JSON body with a purchaseId string. If the field is
                                // missing or the body is not JSON, the JSONException is logged and
                                // no payment screen opens. new String uses the platform default
                                // charset.
                                String purchaseId = new JSONObject(new String(responseBody)).getString("purchaseId");
                                Intent intent = new Intent(ConfirmPurchaseActivity.this, PaymentActivity.class);
                                // This key has the same text as CommentActivity.PURCHASE_ID.
                                intent.putExtra("PURCHASE_ID", purchaseId);
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Status 0 means no HTTP reply arrived and is reported as a network
                            // problem. Known codes get their own messages, and any code of 500 or
                            // above shares the server error message. For example, 404 reports the
                            // goods as removed and 503 reports a server error. Any other code
                            // falls through to the unknown-error message.
                            if (statusCode == 0) {
                                Toast.makeText(ConfirmPurchaseActivity.this, "哎呀，网络连接出问题啦", Toast.LENGTH_SHORT).show();
                            } else if (statusCode == 404) {
                                Toast.makeText(ConfirmPurchaseActivity.this, "哎呀，您购买的商品已经下架啦", Toast.LENGTH_SHORT).show();
                            } else if (statusCode == 405) {
                                Toast.makeText(ConfirmPurchaseActivity.this, "哎呀，选择的商品分类似乎不存在", Toast.LENGTH_SHORT).show();
                            } else if (statusCode == 403) {
                                Toast.makeText(ConfirmPurchaseActivity.this, "自己家的商品还要买吗", Toast.LENGTH_SHORT).show();
                            } else if (statusCode == 412) {
                                Toast.makeText(ConfirmPurchaseActivity.this, "很遗憾，您购买的商品库存不足", Toast.LENGTH_SHORT).show();
                            } else if (statusCode == 421) {
                                Toast.makeText(ConfirmPurchaseActivity.this, "很遗憾，你的购买数量超过系统限制", Toast.LENGTH_SHORT).show();
                            } else if (statusCode == 401) {
                                Toast.makeText(ConfirmPurchaseActivity.this, "长时间未登录，请重新登陆", Toast.LENGTH_SHORT).show();
                            } else if (statusCode >= 500) {
                                Toast.makeText(ConfirmPurchaseActivity.this, "内部服务器错误，请联系客服", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ConfirmPurchaseActivity.this, "未知错误，请联系客服", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
}
