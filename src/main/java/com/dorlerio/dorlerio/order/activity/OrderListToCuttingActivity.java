/*
 * Shows a paged list of orders fetched through SearchApi, with two drop-down filters for order
 * amount and working time. A swipe refresh or a filter change reloads page 1, and scrolling to the
 * last item requests the next page. Every load runs through loadOrderList, which marks each
 * request with a serial number so that only the most recent response changes the list. The list
 * and the adapter share one ArrayList, which is changed in place and then redrawn with
 * notifyDataSetChanged.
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
import com.dorlerio.dorlerio.order.adapter.OrderListToCuttingAdapter;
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

public class OrderListToCuttingActivity extends BaseActivity implements View.OnClickListener {

    private TextView chooserAmountView, chooserWorkingTimeView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recycler;

    /**
     * The adapter holds this same instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    private ArrayList<OrderFromClothSearch> searchArrayList = new ArrayList<>();
    private OrderListToCuttingAdapter adapter;

    /**
     * Current amount filter passed to the order request; null means no amount filter, and it is
     * set only from amountParameters.
     */
    private String[] orderAmount;
    /**
     * Parallel to amountParameters by popup position; for example, position 2 shows its label and
     * sends {"500", "1000"}.
     */
    private String[] amountDisplays = {"不限", "<500件", "500-1000件", "1000-2000件", "2000-5000件", ">5000件"};
    /**
     * Entry 0 is null for the unfiltered choice, and the last range uses Integer.MAX_VALUE as an
     * open upper bound.
     */
    private String[][] amountParameters = {null, {"0", "500"}, {"500", "1000"}, {"1000", "2000"}, {"2000", "5000"}, {"5000", String.valueOf(Integer.MAX_VALUE)}};

    /**
     * Null means no working-time filter; otherwise it holds the chosen display label itself, which
     * is sent as the parameter.
     */
    private String orderWorkingTime;
    private String[] workingTimeDisplays = {"不限", "1天", "1-3天", "3天", "3-5天", "5天", "5天以上"};

    /**
     * Last page applied to the list; it changes only in onSuccess or when a refresh or filter
     * resets it to 1, so a failed load-more retries the same page on the next scroll.
     */
    private int currentPage = 1;
    /**
     * Incremented once per request actually sent; callbacks whose captured serial no longer
     * matches are ignored.
     */
    private int requestSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_to_cutting);
        initSystemBar();
        initToolBar();
        initChooser();
        // Must run before the first load, because loadOrderList uses recycler for its Snackbar and
        // adapter for the redraw.
        initRecyclerView();
        loadOrderList(currentPage);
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

    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_order_list_to_cutting_tool_bar);
        if (toolbar == null)
            log("toolbar is null");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            TextView titleView = (TextView) findViewById(R.id.activity_order_list_to_cutting_tool_bar_title);
            titleView.setText(getTitle());
        }
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    private void initChooser() {
        chooserAmountView = (TextView) findViewById(R.id.activity_order_list_to_cutting_chooser_amount);
        chooserWorkingTimeView = (TextView) findViewById(R.id.activity_order_list_to_cutting_chooser_working_time);
        chooserAmountView.setOnClickListener(this);
        chooserWorkingTimeView.setOnClickListener(this);
    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_order_list_to_cutting_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes onSuccess clear the list before adding, so a refresh replaces the
                // data instead of appending.
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });
        recycler = (RecyclerView) findViewById(R.id.activity_order_list_to_cutting_recycler_view);
        adapter = new OrderListToCuttingAdapter(this, searchArrayList);
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                log("currentItem ; " + adapter.getCurrentItem());
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Load-more fires only once scrolling stops with the adapter's current item on
                    // the last index; with 20 items that is index 19, which requests currentPage +
                    // 1.
                    if (adapter.getCurrentItem() == searchArrayList.size() - 1) {
                        loadOrderList(currentPage + 1);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void loadOrderList(final int page) {
        // With no network the method returns before the serial is incremented, so any in-flight
        // request stays current.
        if (!DeviceUtils.isNetConnected(this)) {
            Snackbar.make(recycler, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            return;
        }
        // While the spinner shows, which is during any sent request, next-page requests are
        // dropped, so duplicate load-more calls cannot stack. Page-1 requests still go out and
        // supersede the earlier one through the serial check.
        if (refreshLayout != null && refreshLayout.isRefreshing())
            if (page != 1)
                return;
        if (refreshLayout != null)
            refreshLayout.setRefreshing(true);
        // Captured by the callbacks below to tell this request apart from any sent later.
        final int serial = ++requestSerial;
        String accessToken = Token.getLocalAccessToken(this);
        // The current filters are read at send time, so a filter change always needs a new request
        // to take effect.
        SearchApi.getOrderList(this, accessToken, "2", null, orderWorkingTime, orderAmount, page, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Re-shows the spinner in case it was cleared between sending and the start
                // callback.
                if (refreshLayout != null && !refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // A stale response changes nothing; for example, if a filter change sends serial 6
                // while serial 5 is loading page 3, the page-3 result is discarded.
                if (serial != requestSerial)
                    return;
                // An empty next page leaves the list and currentPage unchanged. An empty page 1
                // takes the other branch and clears the list.
                if (page != 1 && (response == null || response.length() == 0)) {
                    Snackbar.make(recycler, "没有更多的数据", Snackbar.LENGTH_SHORT).show();
                    if (refreshLayout != null && refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                } else {
                    ArrayList<OrderFromClothSearch> addOrderSearchArrayList = new ArrayList<>();
                    // An object missing any of the keys read below throws JSONException and is
                    // skipped alone; the rest of the page is still added.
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
                    // Page 1 replaces the content; any later page is appended after the existing
                    // items.
                    if (page == 1)
                        searchArrayList.clear();
                    searchArrayList.addAll(addOrderSearchArrayList);
                    adapter.notifyDataSetChanged();
                    // The page counter advances only after the data is applied, so the next scroll
                    // asks for the page after this one.
                    currentPage = page;
                    if (refreshLayout != null && refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // As in onSuccess, a failure for a superseded request neither stops the newer
                // request's spinner nor shows a message.
                if (serial != requestSerial)
                    return;
                if (refreshLayout != null && refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                // Status 0 is shown as a connection problem; any other code is shown in the
                // message.
                switch (statusCode) {
                    case 0:
                        Snackbar.make(recycler, "网络连接异常", Snackbar.LENGTH_SHORT).show();
                        break;
                    default:
                        Snackbar.make(recycler, "状态码：" + statusCode + " 数据加载失败", Snackbar.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The string and array failure overloads forward to the JSON overload with a null
                // body, so the serial check, spinner reset and message are handled in one place.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Same forwarding as above, for a failure with a JSONArray body.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both filter labels register this activity as their click listener; any other view id is
        // ignored.
        int id = v.getId();
        switch (id) {
            case R.id.activity_order_list_to_cutting_chooser_amount:
                setUpAmount();
                break;
            case R.id.activity_order_list_to_cutting_chooser_working_time:
                setUpWorkingTime();
                break;
        }
    }

    private void setUpAmount() {
        // A new popup is built on each click, and the listener dismisses that same instance after
        // a choice.
        final ChooserServiceRangePopup serviceRangePopup = new ChooserServiceRangePopup(this, amountDisplays);
        serviceRangePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserAmountView.setText(amountDisplays[position]);
                // The position indexes both arrays, so position 0 stores null and removes the
                // amount filter.
                orderAmount = amountParameters[position];
                serviceRangePopup.dismiss();
                // Starting again from page 1 lets the new filter replace the list. A page-1
                // request is sent even while another load is running, and the serial check
                // discards the older one.
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });
        serviceRangePopup.showAsDropDown(chooserAmountView);
    }

    private void setUpWorkingTime() {
        final ChooserServiceRangePopup serviceRangePopup = new ChooserServiceRangePopup(this, workingTimeDisplays);
        serviceRangePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserWorkingTimeView.setText(workingTimeDisplays[position]);
                // Position 0 clears the filter; any other choice sends its label text unchanged,
                // for example the entry at position 2.
                if (position == 0)
                    orderWorkingTime = null;
                else
                    orderWorkingTime = workingTimeDisplays[position];
                serviceRangePopup.dismiss();
                // As with the amount filter, the reload starts from page 1 so that the results for
                // the old working time are cleared.
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });
        serviceRangePopup.showAsDropDown(chooserWorkingTimeView);
    }

}
