/*
 * Lists factory orders matching a keyword, a sub-role and amount and deadline ranges, one page at
 * a time. Each filter control stores its value in a field, clears listpath and asks the paging
 * list view to reload. The list view's load callback calls loadListData with a page number, and
 * loadListData sends the current filter fields to OrderApi. It then turns the JSON array into
 * beans in listpath, the same list handed to the adapter, and reports the outcome through
 * setLoadState. The listeners set up in init use order_search_factory_list, which initView
 * assigns, so it must be set before any of them fires.
 */
package com.dorlerio.dorlerio.order.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.order.SearchFactoryOrderBean;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.adapter.SearchFactoryListAdapter;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.custom.view.NiceSpinner;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFactoryOrderActivity extends BaseActivity {

    List<SearchFactoryOrderBean> listpath = new ArrayList<>();
    SearchFactoryListAdapter searchFactoryListAdapter;
    Button search_factory_order_button_search;
    EditText search_factory_order_edittext_search;
    NiceSpinner search_factory_spinner_subRole;
    NiceSpinner search_factory_spinner_amount;
    NiceSpinner search_factory_spinner_deadline;
    /**
     * Entry i is the sub-role value sent when label i of ORDER_SUBROLE is picked. Entry 0, the
     * empty string, pairs with the 不限 label.
     */
    private static String[] SUBROLE = {"", "加工厂", "其他"};
    /**
     * Row i is the {low, high} pair sent when label i of ORDER_AMOUNT is picked, so the two must
     * stay the same length and order. For example, position 2 sends {501, 1000}. Row 0 spans the
     * whole int range.
     */
    private static int[][] AMOUNT = {
            {Integer.MIN_VALUE, Integer.MAX_VALUE},     // 不限
            {0, 500},                                           // 小于500
            {501, 1000},                                       // 501-1000
            {1001, 2000},                                       // 1001-2000
            {2001, 5000},                                       // 2001-5000
            {5001, Integer.MAX_VALUE}};                       // 大于5001
    /**
     * Row i pairs with label i of ORDER_DEADLINE, in the same way as AMOUNT pairs with
     * ORDER_AMOUNT. Position 1 sends {1, 3}.
     */
    private static int[][] DEADLINE = {
            {Integer.MIN_VALUE, Integer.MAX_VALUE},     //不限
            {1, 3},                                     // 1到3天
            {4, 6},                                     // 4到6天
            {7, Integer.MAX_VALUE}};                   // 7天以上
    private static ArrayList<String> ORDER_SUBROLE = new ArrayList<String>() {
        {
            add("不限");
            add("加工厂");
            add("加工配套");
        }
    };
    private static ArrayList<String> ORDER_AMOUNT = new ArrayList<String>() {
        {
            add("不限");
            add("小于500");
            add("501-1000");
            add("1001-2000");
            add("2001-5000");
            add("大于5001");
        }
    };
    private static ArrayList<String> ORDER_DEADLINE = new ArrayList<String>() {
        {
            add("不限");
            add("1到3天");
            add("4到6天");
            add("7天以上");
        }
    };
    private String subrole = "";
    /**
     * Starts equal to row 0 of AMOUNT, so the first load before any selection sends the full
     * range. The spinner listener later points this at a row of AMOUNT itself, so writing into
     * this array would change the table.
     */
    private int[] amount = {Integer.MIN_VALUE, Integer.MAX_VALUE};
    private int[] deadline = {Integer.MIN_VALUE, Integer.MAX_VALUE};
    /**
     * Stays null until the search button is pressed, so requests made before that pass a null
     * keyword.
     */
    private String keyword;
    GeneralListView order_search_factory_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_factory_order);
        initToolbar();
        init();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void init() {
        search_factory_order_button_search = (Button) findViewById(R.id.search_factory_order_button_search);
        search_factory_order_edittext_search = (EditText) findViewById(R.id.search_factory_order_edittext_search);
        search_factory_order_button_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old results are cleared before the reload, so they don't stay mixed with the
                // rows of the new query.
                keyword = search_factory_order_edittext_search.getText().toString().trim();
                listpath.clear();
                order_search_factory_list.reloadData();
            }
        });
        search_factory_spinner_subRole = (NiceSpinner) findViewById(R.id.search_factory_spinner_subRole);
        search_factory_spinner_subRole.attachDataSource(ORDER_SUBROLE);
        search_factory_spinner_subRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes SUBROLE directly; a position past the array's end
                // would throw.
                subrole = SUBROLE[position];
                listpath.clear();
                order_search_factory_list.reloadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        search_factory_spinner_amount = (NiceSpinner) findViewById(R.id.search_factory_spinner_amount);
        search_factory_spinner_amount.attachDataSource(ORDER_AMOUNT);
        search_factory_spinner_amount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                amount = AMOUNT[position];
                listpath.clear();
                order_search_factory_list.reloadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        search_factory_spinner_deadline = (NiceSpinner) findViewById(R.id.search_factory_spinner_deadline);
        search_factory_spinner_deadline.attachDataSource(ORDER_DEADLINE);
        search_factory_spinner_deadline.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                deadline = DEADLINE[position];
                listpath.clear();
                order_search_factory_list.reloadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void initView() {
        order_search_factory_list = (GeneralListView) findViewById(R.id.order_search_factory_list);
        // The adapter is given the same listpath object that loadListData fills and clears.
        searchFactoryListAdapter = new SearchFactoryListAdapter(listpath, this);
        order_search_factory_list.setAdapter(searchFactoryListAdapter);
        order_search_factory_list.setLayoutManager(new LinearLayoutManager(this));
        order_search_factory_list.setPaging(true);
        order_search_factory_list.setOnLoadDataListener(new GeneralListView.OnLoadDataListener() {
            @Override
            public void onLoadData(int page) {
                LogUtil.log("page : " + page);
                // The list view supplies the page as an int; the request and the page-1 check
                // below use it as a string.
                loadListData(String.valueOf(page));
            }
        });
        // Triggers the first load with the default filters and the null keyword.
        order_search_factory_list.startLoadData();
    }

    public void loadListData(final String page) {
        // The filter fields are read when the request is built, so a filter change made while a
        // request is pending affects only the next request.
        OrderApi.getSearchFactoryOrderList(this, Token.getLocalAccessToken(this), keyword, subrole, amount, deadline, page, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // An empty page sets state 3 and leaves listpath as it is, so earlier pages stay
                // on screen.
                if (response.length() == 0) {
                    order_search_factory_list.setLoadState(3);
                } else {
                    List<SearchFactoryOrderBean> searchFactoryOrderBeans = new ArrayList<>();

                    // A JSONException on any element sets state 2 and returns. The beans built so
                    // far for this page are dropped and listpath is left unchanged.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            SearchFactoryOrderBean factoryBean = new SearchFactoryOrderBean();

                            // Only the first photo is kept; with an empty array the bean's photo
                            // is never set.
                            if (object.getJSONArray("photo").length() != 0) {
                                factoryBean.setPhoto(object.getJSONArray("photo").get(0).toString());
                            }
                            String orderWinnerId = object.getString("orderWinnerId");
                            String status = object.getString("status");
                            factoryBean.setStatus(status);
                            factoryBean.setAmount(object.getString("amount"));
                            factoryBean.setBidWinnerId(orderWinnerId);
                            factoryBean.setCreateAt(object.getString("createdAt"));
                            factoryBean.setDeadline(object.getString("deadline"));
                            factoryBean.setOid(object.getString("id"));
                            factoryBean.setType(object.getString("type"));
                            factoryBean.setUid(object.getString("userUid"));
                            factoryBean.setSubRole(object.getString("subRole"));
                            String credit = object.getString("credit");
                            // Owner is "user" when userUid matches the local profile uid turned
                            // into a string, for example uid 42 against "42", and "other"
                            // otherwise.
                            if (object.getString("userUid").equals("" + Profile.getLocal(SearchFactoryOrderActivity.this).getUid())) {
                                factoryBean.setOwner("user");
                            } else {
                                factoryBean.setOwner("other");
                            }
                            //订单类型
                            switch (object.getString("subRole")) {
                                // A "加工厂" order with credit "-1" becomes Normal, and with any
                                // other credit it becomes Limit. A "其他" order becomes Other, and
                                // any other sub-role leaves the type unset.
                                case "加工厂":
                                    if (credit.equals("-1")) {
                                        factoryBean.setFactoryOrderType("Normal");
                                    } else {
                                        factoryBean.setFactoryOrderType("Limit");
                                    }
                                    break;
                                case "其他":
                                    factoryBean.setFactoryOrderType("Other");
                                    break;
                            }
                            // org.json's getString returns the text "null" for a JSON null, so "0"
                            // means no winner and "1" means a winner id is present.
                            if (!orderWinnerId.equals("null")) {
                                factoryBean.setSearchShowStatus("1");
                            } else {
                                factoryBean.setSearchShowStatus("0");
                            }
                            searchFactoryOrderBeans.add(factoryBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            order_search_factory_list.setLoadState(2);
                            return;
                        }
                    }
                    // Page "1" replaces the list, while later pages append. For example, page 2
                    // adds its rows after those of page 1.
                    if (page.equals("1")) {
                        listpath.clear();
                    }
                    listpath.addAll(searchFactoryOrderBeans);
                    order_search_factory_list.setLoadState(4);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(SearchFactoryOrderActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
                order_search_factory_list.setLoadState(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The string-body failure is routed to the JSON overload with a null body, so both
                // failure kinds show the same toast and set state 2.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });

    }
}
