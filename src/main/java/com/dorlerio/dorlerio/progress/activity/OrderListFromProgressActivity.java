/*
 * Shows a paged list of orders fetched from the server, with three filters, pull-to-refresh and
 * load-more on scroll. onCreate wires up the views and then requests page 1. Each filter popup
 * stores its choice in a field and reloads page 1, and loadOrderList sends those fields with the
 * page number. Responses fill searchArrayList, the same list object the adapter was given, so
 * changes show after notifyDataSetChanged. A serial counter makes callbacks from superseded
 * requests do nothing, and currentPage moves only when a page is applied.
 */
package com.dorlerio.dorlerio.progress.activity;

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
import com.dorlerio.dorlerio.order.adapter.OrderListToProgressAdapter;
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
 * 订单进度主页面
 */

public class OrderListFromProgressActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private TextView chooserServiceRangeView;
    private TextView chooserAmountView;
    private TextView chooserWorkingTimeView;
    private RecyclerView recycler;
    private OrderListToProgressAdapter adapter;
    private ArrayList<OrderFromClothSearch> searchArrayList = new ArrayList<>();

    /**
     * The first entry means no filter and is sent as null; any other entry is sent to the server
     * as its display text.
     */
    private String[] serviceRangeDisplays = new String[]{"不限", "针织", "梭织"};
    private String[] amountDisplays = new String[]{"不限", "<500件", "500-1000件", "1000-2000件", "2000-5000件", ">5000件"};
    /**
     * Parallel to amountDisplays by index, e.g. picking index 2 ("500-1000件") sends the bounds
     * {"500", "1000"}. Index 0 is null for no amount filter, and the open-ended last bucket uses
     * Integer.MAX_VALUE as its upper bound.
     */
    private String[][] amountParameters = new String[][]{null, new String[]{"0", "500"}, new String[]{"500", "1000"},
            new String[]{"1000", "2000"}, new String[]{"2000", "5000"}, new String[]{"5000", String.valueOf(Integer.MAX_VALUE)}};
    /**
     * Like serviceRangeDisplays, index 0 becomes a null filter and the other entries are sent as
     * their display text.
     */
    private String[] workingTimeDisplays = new String[]{"不限", "1天", "1-3天", "3天", "3-5天", "5天", "5天以上"};

    /**
     * 1-based number of the last page applied to the list; load-more asks for currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * Incremented once per request actually sent; each callback compares its captured value with
     * this to tell whether it is still the newest request.
     */
    private int requestSerial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_list_from_progress);
        initSystemBar();
        initToolBar();
        initChooser();
        initRecyclerView();
        // Must come after initRecyclerView, because loadOrderList uses recycler for Snackbars and
        // refreshLayout for the spinner.
        loadOrderList(currentPage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home arrow finishes the activity through AppManager, then still falls
                // through to the superclass handler.
                AppManager.getInstance().finishActivity();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initSystemBar() {
        // Status bar tinting is applied only on KITKAT and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_order_list_from_progress_tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden and the activity title is shown in the toolbar's own
            // TextView instead.
            actionBar.setDisplayShowTitleEnabled(false);

            TextView titleView = (TextView) findViewById(R.id.activity_order_list_from_progress_tool_bar_title);
            titleView.setText(getTitle());
        }

        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    private void initChooser() {
        chooserServiceRangeView = (TextView) findViewById(R.id.activity_order_list_from_progress_chooser_service_range);
        chooserAmountView = (TextView) findViewById(R.id.activity_order_list_from_progress_chooser_amount);
        chooserWorkingTimeView = (TextView) findViewById(R.id.activity_order_list_from_progress_chooser_working_time);
        // All three filter labels share this activity as their click listener; onClick tells them
        // apart by view id.
        chooserServiceRangeView.setOnClickListener(this);
        chooserAmountView.setOnClickListener(this);
        chooserWorkingTimeView.setOnClickListener(this);
    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_order_list_from_progress_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe goes back to page 1, which replaces the list instead of appending.
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });

        recycler = (RecyclerView) findViewById(R.id.activity_order_list_from_progress_recycler_view);
        adapter = new OrderListToProgressAdapter(this, searchArrayList);
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                log("currentItem ; " + adapter.getCurrentItem());
                // Load-more fires only once scrolling has stopped and the adapter reports the last
                // loaded index as its current item, e.g. with 20 orders it fires at index 19 and
                // asks for currentPage + 1.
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
     * Fetches one page of orders using the current filters. Page 1 replaces the list and later
     * pages append to it. Without a network connection it only shows a message and stops the
     * spinner.
     */
    private void loadOrderList(final int page) {
        // With no connection nothing is sent and requestSerial is unchanged, so an earlier request
        // that is still running can still apply its result.
        if (!DeviceUtils.isNetConnected(this)) {
            Snackbar.make(recycler, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            return;
        }

        // A load-more is dropped while the spinner shows. A page-1 request is still sent, and
        // because it raises requestSerial, the older request's response is then ignored.
        if (refreshLayout != null
                && refreshLayout.isRefreshing()
                && page != 1) {
            return;
        }

        if (refreshLayout != null)
            refreshLayout.setRefreshing(true);

        // Captured per call so each callback can check whether a newer request has replaced it.
        final int serial = ++requestSerial;
        String accessToken = Token.getLocalAccessToken(this);

        // The type value is fixed at "1" for this screen.
        String type = "1";

        // The filter fields are passed as they stand: null strings, or a null orderAmount, mean
        // that filter is unset. orderAmount otherwise holds a two-element lower/upper bound pair.
        SearchApi.getOrderFromProgressList(this, accessToken, type, orderServiceRange, orderWorkingTime, orderAmount, page, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Keeps the spinner on if it was turned off between sending the request and its
                // start.
                if (refreshLayout != null
                        && !refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Stale response, e.g. the filter changed twice quickly: serials 3 and 4 are both
                // in flight, and only serial 4's result is applied.
                if (serial != requestSerial)
                    return;

                // An empty page after page 1 means there is nothing more: the list and currentPage
                // stay as they are. An empty page 1 falls through and clears the list.
                if (page != 1
                        && (response == null || response.length() == 0)) {
                    // 上拉加载
                    Snackbar.make(recycler, "没有更多的数据", Snackbar.LENGTH_SHORT).show();

                    if (refreshLayout != null
                            && refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);

                    return;
                }

                ArrayList<OrderFromClothSearch> addOrderSearchArrayList = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    // Each element is parsed in its own try, so an object missing any of these
                    // keys is skipped and the rest of the page is still shown.
                    try {
                        JSONObject object = response.getJSONObject(i);
                        OrderFromClothSearch order = new OrderFromClothSearch();
                        order.setOrderId(object.getString("oid"));
                        order.setUserId(object.getString("uid"));
                        order.setType(object.getString("type"));
                        order.setAmount(object.getString("amount"));
                        order.setStatus(object.getString("status"));
                        order.setServiceRange(object.getString("serviceRange"));
                        order.setWorkingTime(object.getString("workingTime"));
                        order.setInterestCount(object.getString("interest"));
                        order.setCreatedAt(object.getString("createdAt"));

                        log("");
                        log("oid : " + order.getOrderId());
                        log("uid : " + order.getUserId());
                        log("type : " + order.getType());
                        log("amount : " + order.getAmount());
                        log("workingTime : " + order.getWorkingTime());
                        log("serviceRange : " + order.getServiceRange());
                        log("interest : " + order.getInterestCount());
                        log("createdAt : " + order.getCreatedAt());
                        log("status : " + order.getStatus());

                        addOrderSearchArrayList.add(order);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Only page 1 clears the list, so later pages append after the orders already
                // shown.
                if (page == 1) {
                    searchArrayList.clear();
                }
                searchArrayList.addAll(addOrderSearchArrayList);
                adapter.notifyDataSetChanged();

                // Set only after the page is applied, so a failed or empty load-more does not
                // advance the page.
                currentPage = page;

                if (refreshLayout != null
                        && refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (serial != requestSerial)
                    return;

                if (refreshLayout != null
                        && refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                // A status of 0 means no HTTP response came back at all, so it is shown as a
                // connection error rather than as a status code.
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
                // This overload and the JSONArray one both forward here with a null body, so every
                // failure gets the same stale check, spinner reset and message.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Current filter choices, set by the popups and read by loadOrderList. Null means no filter.
     */
    private String[] orderAmount;
    private String orderServiceRange;
    private String orderWorkingTime;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.activity_order_list_from_progress_chooser_service_range:
                setUpServiceRange();
                break;
            case R.id.activity_order_list_from_progress_chooser_amount:
                setUpAmount();
                break;
            case R.id.activity_order_list_from_progress_chooser_working_time:
                setUpWorkingTime();
                break;
        }
    }

    /**
     * Each click builds a new popup. Picking an item updates the label and the filter field,
     * dismisses the popup and reloads from page 1.
     */
    private void setUpServiceRange() {
        final ChooserServiceRangePopup serviceRangePopup = new ChooserServiceRangePopup(this, serviceRangeDisplays);
        serviceRangePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserServiceRangeView.setText(serviceRangeDisplays[position]);

                if (position == 0) {
                    orderServiceRange = null;
                } else {
                    orderServiceRange = serviceRangeDisplays[position];
                }

                serviceRangePopup.dismiss();
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });
        serviceRangePopup.showAsDropDown(chooserServiceRangeView);
    }

    private void setUpAmount() {
        final ChooserServiceRangePopup serviceRangePopup = new ChooserServiceRangePopup(this, amountDisplays);
        serviceRangePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserAmountView.setText(amountDisplays[position]);

                // Takes the bounds pair at the same index, or null for index 0.
                orderAmount = amountParameters[position];

                serviceRangePopup.dismiss();
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });
        serviceRangePopup.showAsDropDown(chooserAmountView);
    }

    /**
     * Works like setUpServiceRange but drives orderWorkingTime, and also reloads from page 1.
     */
    private void setUpWorkingTime() {
        final ChooserServiceRangePopup serviceRangePopup = new ChooserServiceRangePopup(this, workingTimeDisplays);
        serviceRangePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserWorkingTimeView.setText(workingTimeDisplays[position]);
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
