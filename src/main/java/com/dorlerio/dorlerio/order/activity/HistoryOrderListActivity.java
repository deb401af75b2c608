/*
 * Shows the signed-in user's historic orders in a paged list with pull-to-refresh and load-more on
 * scroll. onCreate wires the status bar, toolbar and views, then requests page 1. A swipe requests
 * page 1 again, and scrolling that comes to rest on the last row requests currentPage + 1. Each
 * page arrives from OrderApi.getHistoricOrder as a JSON array whose objects are split into six
 * parallel string lists, where index i in every list describes the same order. Page 1 replaces the
 * lists, later pages append to them, and currentPage only advances once a page has been applied.
 */
package com.dorlerio.dorlerio.order.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.order.adapter.HistoryOrderListAdapter;
import com.dorlerio.custom.utils.DeviceUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryOrderListActivity extends BaseActivity
{
    /**
     * Swipe layout whose refreshing flag also serves as the "request in flight" marker that
     * loadOrderList checks before sending a load-more request.
     */
    SwipeRefreshLayout activity_history_order_refresh;
    RecyclerView activity_historyorderlist_recycleview;

    HistoryOrderListAdapter historyOrderListAdapter;
    /**
     * Last page successfully applied to the lists; starts at 1 and is set only in the success
     * callback, so the next load-more asks for currentPage + 1.
     */
    private int currentPage = 1;

    /**
     * Six parallel lists, one per order field, filled in the same order so that position i in each
     * belongs to the same order; they are passed to the adapter at construction and then refilled
     * in place.
     */
    List<String> historyorder_uid = new ArrayList<>();
    List<String> historyorder_createAt = new ArrayList<>();
    List<String> historyorder_amount = new ArrayList<>();
    List<String> historyorder_workingTime = new ArrayList<>();
    List<String> historyorder_interest = new ArrayList<>();
    List<String> historyorder_oid = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order_list);
        initSystemBar();
        initToolBar();
        init();
        setUpListView();
        // Runs last because the response callback writes to historyOrderListAdapter and the swipe
        // layout, both of which are set up by the calls above.
        loadOrderList(currentPage);
    }


    /***********************************************
     *
     *              初始化
     *
     ***********************************************
     */


    //设置状态栏颜色
    private void initSystemBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    //创建 toolbar
    private void initToolBar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_historyorder_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    //初始化下拉刷新控件和列表控件
    private void init()
    {
        activity_history_order_refresh = (SwipeRefreshLayout) findViewById(R.id.activity_history_order_refresh);
        activity_historyorderlist_recycleview = (RecyclerView) findViewById(R.id.activity_historyorderlist_recycleview);
    }

    //初始化最后显示的 列表
    private void setUpListView()
    {
        activity_history_order_refresh = (SwipeRefreshLayout) findViewById(R.id.activity_history_order_refresh);
        activity_history_order_refresh.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        activity_history_order_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down always restarts from page 1, which on success clears the lists
                // instead of appending to them.
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });

        historyOrderListAdapter = new HistoryOrderListAdapter(this, historyorder_uid, historyorder_oid,historyorder_createAt,historyorder_amount,historyorder_workingTime,historyorder_interest);
        activity_historyorderlist_recycleview.setAdapter(historyOrderListAdapter);
        activity_historyorderlist_recycleview.setHasFixedSize(true);
        activity_historyorderlist_recycleview.setLayoutManager(new LinearLayoutManager(this));
        activity_historyorderlist_recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Compares the adapter's getCurrentItem with the last index of the loaded
                    // lists; e.g. with 10 orders loaded and the reported item at 9, page
                    // currentPage + 1 is requested once scrolling stops.
                    if (historyOrderListAdapter.getCurrentItem() == historyorder_oid.size() - 1) {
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

    /**
     * Requests one page of historic orders and merges it into the lists; page 1 replaces them and
     * any other page is appended.
     */
    private void loadOrderList(final int page)
    {
        // When offline, a toast is shown, the spinner is stopped and no request is sent.
        if(!DeviceUtils.isNetConnected(this)){
            Toast.makeText(this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
            if(activity_history_order_refresh != null) {
                activity_history_order_refresh.setRefreshing(false);
            }
        }else if(activity_history_order_refresh != null && activity_history_order_refresh.isRefreshing() && page != 1){
            return;
        }else {

            if(activity_history_order_refresh != null) {
                // Turning the spinner on before sending is what lets the guard above reject
                // further load-more calls until this request finishes.
                activity_history_order_refresh.setRefreshing(true);
            }
            String accessToken = Token.getLocalAccessToken(this);
            OrderApi.getHistoricOrder(this, accessToken, page, new JsonHttpResponseHandler(){


                //开始获取数据
                @Override
                public void onStart() {
                    super.onStart();
                    if(activity_history_order_refresh != null) {
                        if(!activity_history_order_refresh.isRefreshing()){
                            activity_history_order_refresh.setRefreshing(true);
                        }
                    }
                }

                //获取数据成功，并且追加到列表
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);

                    log("page   "  + page);

                    // The JSONObject overload below also passes null here, so a response that is
                    // an object rather than an array ends in this branch with the no-data toast
                    // and the spinner stopped.
                    if (response == null) {
                        Toast.makeText(HistoryOrderListActivity.this, statusCode+" : 获取不到数据", Toast.LENGTH_SHORT).show();
                        if(activity_history_order_refresh != null) {
                            activity_history_order_refresh.setRefreshing(false);
                        }
                    }else {

                        // The page is parsed into local lists first, so the shared lists are only
                        // touched after the whole array has been read.
                        List<String> more_uid = new ArrayList<>();
                        List<String> more_amount = new ArrayList<>();
                        List<String> more_createAt = new ArrayList<>();
                        List<String> more_workingTime = new ArrayList<>();
                        List<String> more_intertet = new ArrayList<>();
                        List<String> more_oid = new ArrayList<>();

                        for(int i = 0 ; i < response.length() ; i++){
                            JSONObject historyorderlistObject = null;
                            try {
                                // All six getString calls come before any add, so an element
                                // missing one of the keys throws before anything is added and is
                                // skipped whole, keeping the six lists the same length; e.g. a
                                // 5-element page with one bad element adds 4 entries to each list.
                                historyorderlistObject = response.getJSONObject(i);
                                String uid = historyorderlistObject.getString("uid");
                                String amount = historyorderlistObject.getString("amount");
                                String createdAt = historyorderlistObject.getString("createdAt");
                                String workingTime = historyorderlistObject.getString("workingTime");
                                String interest = historyorderlistObject.getString("interest");
                                String oid = historyorderlistObject.getString("oid");
                                more_uid.add(uid);
                                more_amount.add(amount);
                                more_createAt.add(createdAt);
                                more_workingTime.add(workingTime);
                                more_intertet.add(interest);
                                more_oid.add(oid);

                                log("");
                                log("uid : " + historyorderlistObject.getString("uid"));
                                log("amount : "  + historyorderlistObject.getString("amount"));
                                log("workingTime : " + historyorderlistObject.getString("workingTime"));
                                log("interest : " + historyorderlistObject.getString("interest"));
                                log("createdAt : " + historyorderlistObject.getString("createdAt"));
                                log("oid : " + historyorderlistObject.getString("oid"));


                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        if(page == 1) // 第一页时清空旧数据，保持与适配器共用的列表引用
                        {
                            historyorder_oid.clear();
                            historyorder_amount.clear();
                            historyorder_createAt.clear();
                            historyorder_interest.clear();
                            historyorder_uid.clear();
                            historyorder_workingTime.clear();
                        }

                        historyorder_oid.addAll(more_oid);
                        historyorder_uid.addAll(more_uid);
                        historyorder_amount.addAll(more_amount);
                        historyorder_createAt.addAll(more_createAt);
                        historyorder_workingTime.addAll(more_workingTime);
                        historyorder_interest.addAll(more_intertet);

                        historyOrderListAdapter.notifyDataSetChanged();
                        // Set only here, after the lists were updated, so a failed load-more
                        // leaves currentPage unchanged and the next attempt asks for the same page
                        // again.
                        currentPage = page;

                        if(activity_history_order_refresh != null) {
                            if(activity_history_order_refresh.isRefreshing()){
                                activity_history_order_refresh.setRefreshing(false);
                            }
                        }
                    }
                }

                //获取数据失败
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if(activity_history_order_refresh != null) {
                        if(activity_history_order_refresh.isRefreshing()){
                            activity_history_order_refresh.setRefreshing(false);
                        }
                    }
                    // A status code of 0 means no HTTP status was received, so it gets the
                    // network-error message; any other code is shown in front of the load-failed
                    // text.
                    switch(statusCode){
                        case 0:
                            Toast.makeText(HistoryOrderListActivity.this,  "网络连接异常", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(HistoryOrderListActivity.this,  statusCode+" : 数据加载失败", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Routes text error bodies through the JSONObject failure handler, so spinner
                    // and toast handling stay in one place.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Treats an object body as a missing array by passing null, which lands in the
                    // no-data branch of the array handler.
                    onSuccess(statusCode, headers, (JSONArray) null);
                }
            });

        }
    }
}
