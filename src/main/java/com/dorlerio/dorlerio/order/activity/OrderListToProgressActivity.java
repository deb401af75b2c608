/*
 * Shows the orders returned by SearchApi.getOrderList in a paged RecyclerView that can be
 * refreshed by pulling down, with three dropdown filters for service range, amount and working
 * time. Each filter pick, the pull-to-refresh and onCreate all load page 1, which replaces the
 * list. When scrolling settles on the last row, the next page is loaded and appended. Parsed rows
 * go into searchArrayList, the list the adapter was built with, and notifyDataSetChanged then
 * shows them. The refresh spinner also acts as a busy flag that blocks further paging, and
 * loadGeneration makes each page-1 load discard responses from any load started before it.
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

public class OrderListToProgressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Labels for the service range popup; index 0 means no filter, and any other label is sent to
     * the server unchanged as the filter value.
     */
    private String[] serviceRangeDisplays = new String[]{"不限", "针织", "梭织"};
    private String[] amountDisplays = new String[]{"不限","<500件", "500-1000件", "1000-2000件", "2000-5000件", ">5000件"};
    /**
     * One entry per amountDisplays label at the same index, each a {min, max} pair of strings;
     * index 0 is null so no range is set, e.g. picking "500-1000件" at index 2 sends {"500",
     * "1000"}, and the open-ended last bucket uses Integer.MAX_VALUE as its upper bound.
     */
    private String[][] amountParameters = new String[][]{null, new String[]{"0", "500"},
            new String[]{"500", "1000"}, new String[]{"1000", "2000"}, new String[]{"2000", "5000"},
            new String[]{"5000", String.valueOf(Integer.MAX_VALUE)}};
    /**
     * Same pattern as serviceRangeDisplays: index 0 clears the filter and every other label is
     * sent as its own text.
     */
    private String[] workingTimeDisplays = new String[]{"不限", "1天", "1-3天", "3天", "3-5天", "5天", "5天以上"};

    private RecyclerView recycler;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Handed to the adapter at construction; this code only changes it in place with clear and
     * addAll, then calls notifyDataSetChanged.
     */
    private ArrayList<OrderFromClothSearch> searchArrayList = new ArrayList<>();
    private OrderListToProgressAdapter adapter;
    private TextView chooserAmountView, chooserServiceRangeView, chooserWorkingTimeView;
    private String orderServiceRange; // 进行中 - 服务范围
    private String[] orderAmount; // 进行中 - 下单数量
    private String orderWorkingTime; // 进行中 - 工期
    /**
     * Page last loaded with data; reset to 1 before every fresh load and advanced only when a page
     * returns, so an empty later page leaves it unchanged and the next scroll asks for the same
     * page number again.
     */
    private int currentPage = 1;
    /**
     * Raised by every page-1 load. A response that belongs to an earlier value is ignored.
     */
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_to_progress);
        initSystemBar();
        initToolBar();
        initChooser();
        initRecyclerView();
        // Must follow initRecyclerView, since loadOrderList shows its snackbars on recycler and
        // its results through adapter.
        loadOrderList(currentPage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's navigation arrow arrives as android.R.id.home; closing is handed to
            // AppManager, and super is still called for every item.
            case android.R.id.home:
                AppManager.getInstance().finishActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initSystemBar() {
        // Status bar tinting through SystemBarTintManager is applied only from KitKat on; older
        // versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_order_list_to_progress_tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden and the activity title is copied into the layout's own
            // TextView instead.
            actionBar.setDisplayShowTitleEnabled(false);
            TextView titleView = (TextView) findViewById(R.id.activity_order_list_to_progress_tool_bar_title);
            titleView.setText(getTitle());
        }
        // A white thin-stroke MaterialMenuDrawable fixed in its arrow state serves as the back
        // icon; its taps come through onOptionsItemSelected as home.
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    private void initChooser() {
        chooserServiceRangeView = (TextView) findViewById(R.id.activity_order_list_to_progress_chooser_service_range);
        chooserAmountView = (TextView) findViewById(R.id.activity_order_list_to_progress_chooser_amount);
        chooserWorkingTimeView = (TextView) findViewById(R.id.activity_order_list_to_progress_chooser_working_time);
        // All three choosers share this activity as listener; onClick tells them apart by view id.
        chooserServiceRangeView.setOnClickListener(this);
        chooserAmountView.setOnClickListener(this);
        chooserWorkingTimeView.setOnClickListener(this);
    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_order_list_to_progress_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        // Pull-to-refresh always restarts from page 1, which starts a new generation and replaces
        // the list on success.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });

        recycler = (RecyclerView) findViewById(R.id.activity_order_list_to_progress_recycler_view);
        adapter = new OrderListToProgressAdapter(this, searchArrayList);
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                log("currentItem ; " + adapter.getCurrentItem());
                // Loads the next page once scrolling stops and the adapter's current item is the
                // last index, e.g. with 20 rows loaded, item 19 asks for page currentPage + 1; on
                // an empty list the last index is -1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getCurrentItem() == searchArrayList.size() - 1) {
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
     * Fetches one page with the current filters; page 1 replaces the list and starts a new
     * generation, higher pages append. Offline, it only shows a snackbar and stops the spinner.
     */
    private void loadOrderList(final int page) {
        if (!DeviceUtils.isNetConnected(this)) {
            Snackbar.make(recycler, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } else if (refreshLayout != null && refreshLayout.isRefreshing() && page != 1) {
            // 当不是首次则,正在加载中,则不再加载.
        } else {
            // Turning the spinner on here is what the paging guard above checks, so further scroll
            // triggers are ignored until this request ends.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            if (page == 1) {
                // Only page-1 loads start a new generation, so a pending next-page response from
                // before a filter change or refresh is dropped as well, not just an older page-1
                // response.
                loadGeneration++;
            }
            // Captured per request so the callbacks below can compare it with the field when they
            // run.
            final int generation = loadGeneration;
            String accessToken = Token.getLocalAccessToken(this);
            // The filter fields are passed as they stand at call time, null for a filter left at
            // "不限"; the "1" is a fixed argument.
            SearchApi.getOrderList(this, accessToken, "1", orderServiceRange, orderWorkingTime, orderAmount, page, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Turns the spinner back on if it was switched off between the call and the
                    // request start.
                    if (refreshLayout != null) {
                        if (!refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(true);
                        }
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    // A response from an earlier generation is ignored entirely, leaving the list
                    // and spinner to the newer request.
                    if (generation != loadGeneration) {
                        return;
                    }
                    // An empty later page marks the end of the list: only a snackbar is shown and
                    // currentPage stays put.
                    if (page != 1 && (response == null || response.length() == 0)) { // 当没有数据时并且不是第一页
                        Snackbar.make(recycler, "没有更多的数据", Snackbar.LENGTH_SHORT).show();
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    } else {
                        ArrayList<OrderFromClothSearch> addOrderSearchArrayList = new ArrayList<OrderFromClothSearch>();
                        // A row where any of these fields can't be read throws JSONException and
                        // is skipped, while the rest of the page is still added.
                        for (int i = 0; i < response.length(); i++) {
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
                        // Clearing only after parsing keeps the old rows visible until page 1 has
                        // actually arrived.
                        if (page == 1) {
                            searchArrayList.clear();
                        }
                        searchArrayList.addAll(addOrderSearchArrayList);
                        adapter.notifyDataSetChanged();
                        currentPage = page;
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Same generation check as onSuccess, so a stale failure neither stops the
                    // newer request's spinner nor shows a message.
                    if (generation != loadGeneration) {
                        return;
                    }
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    // Status 0 gets the generic connection message; any other code is shown in the
                    // text, e.g. a 500 reads "状态码：500 数据加载失败".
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
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    // The other failure forms all funnel into the JSONObject handler above, so
                    // message and spinner handling live in one place.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A JSON object body counts as a failure because only a JSON array is parsed;
                    // with a 200 status the snackbar reads "状态码：200 数据加载失败".
                    onFailure(statusCode, headers, null, (JSONObject) null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // A plain-text body is treated the same way as a JSON object body.
                    onFailure(statusCode, headers, null, (JSONObject) null);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.activity_order_list_to_progress_chooser_service_range:
                setUpServiceRange();
                break;
            case R.id.activity_order_list_to_progress_chooser_amount:
                setUpAmount();
                break;
            case R.id.activity_order_list_to_progress_chooser_working_time:
                setUpWorkingTime();
                break;
        }
    }

    /**
     * 设置服务范围
     */
    private void setUpServiceRange() {
        // Each tap builds a new popup; choosing a label updates the chooser text and the filter,
        // closes the popup and reloads from page 1.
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

    /**
     * 设置订单数量
     */
    private void setUpAmount() {
        final ChooserServiceRangePopup serviceRangePopup = new ChooserServiceRangePopup(this, amountDisplays);
        serviceRangePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserAmountView.setText(amountDisplays[position]);
                // Takes the matching {min, max} pair, or null for "不限".
                orderAmount = amountParameters[position];
                serviceRangePopup.dismiss();
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });
        serviceRangePopup.showAsDropDown(chooserAmountView);
    }

    /**
     * 设置订单工期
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
                // Resetting currentPage first makes the reload a page-1 load, which starts a new
                // generation and drops responses still pending for the old filter.
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });
        serviceRangePopup.showAsDropDown(chooserWorkingTimeView);
    }
}
