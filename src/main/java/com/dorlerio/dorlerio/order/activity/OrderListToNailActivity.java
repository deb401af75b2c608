/*
 * Shows a pull-to-refresh, endlessly scrolling list of orders fetched page by page from SearchApi,
 * filtered by an amount range and a working-time choice picked from drop-down popups. Every
 * trigger (startup, swipe, filter change, scrolling to the end) goes through loadOrderList, which
 * parses the JSON array into OrderFromClothSearch objects and appends them to searchArrayList, the
 * same list the adapter draws. A page-1 load clears the list and bumps loadGeneration, so
 * callbacks from earlier requests are dropped. currentPage only advances on a successful response,
 * and the refresh spinner doubles as the in-flight flag that holds back further next-page
 * requests.
 */
package com.dorlerio.dorlerio.order.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.SearchApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.order.adapter.OrderListToNailAdapter;
import com.dorlerio.dorlerio.order.bean.OrderFromClothSearch;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.widget.ChooserServiceRangePopup;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrderListToNailActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recycler;
    private SwipeRefreshLayout refreshLayout;
    private TextView chooserAmountView;
    private TextView chooserWorkingTimeView;
    private OrderListToNailAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so it is only ever cleared and appended in
     * place and then announced with notifyDataSetChanged; assigning a new list here would leave
     * the adapter showing the old one.
     */
    private ArrayList<OrderFromClothSearch> searchArrayList = new ArrayList<>();
    /**
     * Current amount filter sent with each request; null means no amount limit. It always holds
     * one entry of amountParameters.
     */
    private String[] orderAmount;
    private String[] amountDisplays = {"不限", "<500件", "500-1000件", "1000-2000件", "2000-5000件", ">5000件"};
    /**
     * Indexed in step with amountDisplays: position 2 gives {"500", "1000"}, position 5 gives
     * {"5000", "2147483647"}, and position 0 gives null so no range is sent.
     */
    private String[][] amountParameters = {
            null,
            {"0", "500"},
            {"500", "1000"},
            {"1000", "2000"},
            {"2000", "5000"},
            {"5000", String.valueOf(Integer.MAX_VALUE)}};
    /**
     * Current working-time filter; null for the first choice, otherwise the chosen display text
     * itself is what gets sent.
     */
    private String orderWorkingTime;
    private String[] workingTimeDisplays = {"不限", "1天", "1-3天", "3天", "3-5天", "5天", "5天以上"};
    /**
     * The last page that loaded successfully; the scroll listener asks for currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * Counts first-page loads, so a response that belongs to an earlier list is ignored.
     */
    private int loadGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_to_nail);

        // The views must exist before the first load, because loadOrderList shows its Snackbar on
        // recycler and fills the adapter.
        initSystemBar();
        initToolBar();
        initChooser();
        initRecyclerView();

        loadOrderList(currentPage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The navigation arrow set in initToolBar arrives here as the home item, so
                // tapping it closes this screen through AppManager.
                AppManager.getInstance().finishActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化状态栏
     */
    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    /**
     * 初始化主标题栏
     */
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_order_list_to_nail_tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden and the activity title is written into the layout's own
            // title view instead.
            actionBar.setDisplayShowTitleEnabled(false);
            TextView titleView = (TextView) findViewById(R.id.activity_order_list_to_nail_tool_bar_title);
            titleView.setText(getTitle());
        }

        MaterialMenuDrawable materialMenuIconCompat =
                new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    /**
     * 初始化选择控制按钮
     */
    private void initChooser() {
        chooserAmountView = (TextView) findViewById(R.id.activity_order_list_to_nail_chooser_amount);
        chooserWorkingTimeView = (TextView) findViewById(R.id.activity_order_list_to_nail_chooser_working_time);

        chooserAmountView.setOnClickListener(this);
        chooserWorkingTimeView.setOnClickListener(this);
    }

    /**
     * 列表
     */
    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_order_list_to_nail_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe restarts from page 1, which replaces the list instead of appending to
                // it.
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });

        recycler = (RecyclerView) findViewById(R.id.activity_order_list_to_nail_recycler_view);
        adapter = new OrderListToNailAdapter(this, searchArrayList);
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                log("currentItem ; " + adapter.getCurrentItem());
                // A next page is requested only once scrolling has stopped and the adapter's
                // current item is the last index of the list. A failed request leaves currentPage
                // unchanged, so the next stop at the end asks for the same page again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && adapter.getCurrentItem() == searchArrayList.size() - 1) {
                    loadOrderList(currentPage + 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 加载列表
     *
     * @param page 页码
     */
    private void loadOrderList(final int page) {
        // With no network the request is skipped, and the spinner is turned off so a swipe does
        // not leave it spinning.
        if (!DeviceUtils.isNetConnected(this)) {
            Snackbar.make(recycler, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } else if (!(refreshLayout != null && refreshLayout.isRefreshing()) || page == 1) {
            // 加载第一页时不受正在刷新状态的限制
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }

            if (page == 1) {
                // Only page-1 loads start a new generation. For example, a swipe moves it from 1
                // to 2 and a filter choice then moves it to 3, so when the swipe's response
                // arrives tagged 2 it is ignored.
                loadGeneration++;
            }
            final int generation = loadGeneration;
            String accessToken = Token.getLocalAccessToken(this);

            // Both filters are read at call time, so a filter choice must be stored before
            // loadOrderList is called.
            SearchApi.getOrderList(this, accessToken, "3", null, orderWorkingTime, orderAmount,
                    page, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(true);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                            super.onSuccess(statusCode, headers, response);
                            // Drops responses from any request made before the latest page-1 load,
                            // so an old page cannot be mixed into a newer list.
                            if (generation != loadGeneration) {
                                return;
                            }
                            // An empty page 1 is not caught here; it goes to the else branch,
                            // which clears the list and shows nothing.
                            if (page != 1 && (response == null || response.length() == 0)) {
                                // 非第一页且无数据时提示没有更多
                                Snackbar.make(recycler, "没有更多的数据", Snackbar.LENGTH_SHORT).show();
                                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                            } else {
                                ArrayList<OrderFromClothSearch> addOrderSearchArrayList = new ArrayList<>();
                                // Each element is read with getString, which throws if a key is
                                // missing. The catch sits inside the loop, so one bad object is
                                // skipped while the rest of the page is still added.
                                for (int i = 0; i < response.length(); i++) {
                                    try {
                                        JSONObject object = response.getJSONObject(i);
                                        OrderFromClothSearch order = new OrderFromClothSearch();

                                        order.setOrderId(object.getString("oid"));
                                        order.setUserId(object.getString("uid"));
                                        order.setType(object.getString("type"));
                                        order.setAmount(object.getString("amount"));
                                        order.setStatus(object.getString("status"));
                                        order.setWorkingTime(object.getString("workingTime"));
                                        order.setInterestCount(object.getString("interest"));
                                        order.setCreatedAt(object.getString("createdAt"));

                                        log("");
                                        log("oid : " + order.getOrderId());
                                        log("uid : " + order.getUserId());
                                        log("type : " + order.getType());
                                        log("amount : " + order.getAmount());
                                        log("workingTime : " + order.getWorkingTime());
                                        log("interest : " + order.getInterestCount());
                                        log("createdAt : " + order.getCreatedAt());
                                        log("status : " + order.getStatus());

                                        addOrderSearchArrayList.add(order);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The list is cleared only once the new first page has arrived, so
                                // the old rows stay visible while a refresh is in flight.
                                if (page == 1) {
                                    searchArrayList.clear();
                                }
                                searchArrayList.addAll(addOrderSearchArrayList);
                                adapter.notifyDataSetChanged();
                                // Recording the page only after a success is what lets a later
                                // scroll retry a page that failed.
                                currentPage = page;
                                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // A failure from a stale request neither stops the current spinner nor
                            // shows a message.
                            if (generation != loadGeneration) {
                                return;
                            }
                            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            // A status code of 0 gets the connection-error message; any other code
                            // is shown inside the load-failure message.
                            switch (statusCode) {
                                case 0:
                                    Snackbar.make(recycler, "网络连接异常", Snackbar.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Snackbar.make(recycler, "状态码：" + statusCode + " 数据加载失败", Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // A JSON object or a plain string body is not the expected array, so
                            // these successes are passed to the main failure handler and get the
                            // same generation check, spinner reset and message.
                            onFailure(statusCode, headers, new JSONException("Unexpected response type"), response);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            onFailure(statusCode, headers, new JSONException("Unexpected response type"), (JSONObject) null);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Both remaining failure variants drop their body and forward the
                            // status and throwable to the JSONObject handler, so all failure
                            // handling lives in one place.
                            onFailure(statusCode, headers, throwable, (JSONObject) null);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            onFailure(statusCode, headers, throwable, (JSONObject) null);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Each chooser view opens its own popup, and each pick goes on to a page-1 reload.
        int id = v.getId();
        switch (id) {
            case R.id.activity_order_list_to_nail_chooser_amount:
                setUpAmount();
                break;
            case R.id.activity_order_list_to_nail_chooser_working_time:
                setUpWorkingTime();
                break;
        }
    }

    /**
     * 数量
     */
    private void setUpAmount() {
        final ChooserServiceRangePopup serviceRangePopup
                = new ChooserServiceRangePopup(this, amountDisplays);
        serviceRangePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserAmountView.setText(amountDisplays[position]);
                orderAmount = amountParameters[position];
                serviceRangePopup.dismiss();
                // Resetting to page 1 makes the new filter replace the list and start a new
                // generation, so pages loaded under the old filter are discarded.
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });
        serviceRangePopup.showAsDropDown(chooserAmountView);
    }

    /**
     * 交货时间
     */
    private void setUpWorkingTime() {
        final ChooserServiceRangePopup serviceRangePopup
                = new ChooserServiceRangePopup(this, workingTimeDisplays);
        serviceRangePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserWorkingTimeView.setText(workingTimeDisplays[position]);
                // The first choice clears the filter; any other choice sends its label, e.g.
                // position 2 sends "1-3天".
                if (position == 0) {
                    orderWorkingTime = null;
                } else {
                    orderWorkingTime = workingTimeDisplays[position];
                }
                serviceRangePopup.dismiss();
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });
        serviceRangePopup.showAsDropDown(chooserWorkingTimeView);
    }
}
