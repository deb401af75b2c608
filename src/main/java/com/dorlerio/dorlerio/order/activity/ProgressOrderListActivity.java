/*
 * Shows a paged, pull-to-refresh list of in-progress orders. Six parallel string lists, one per
 * field, are handed to the adapter when it is built and are then changed only in place, by
 * clearing and appending. loadOrderList fetches a page and parses each JSON row into all six lists
 * at the same index, then notifies the adapter. A pull resets to page 1 and replaces the lists,
 * while an idle scroll at the last row asks for currentPage + 1 and appends. loadGeneration ties
 * each reply to the latest page-1 request, so replies that a newer refresh has overtaken are
 * ignored.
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
import com.dorlerio.dorlerio.order.adapter.ProgressOrderListAdapter;
import com.dorlerio.custom.utils.DeviceUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressOrderListActivity extends BaseActivity {

    SwipeRefreshLayout activity_progress_order_refresh;
    RecyclerView activity_progressorderlist_recycleview;
    ProgressOrderListAdapter progressOrderListAdapter;
    /**
     * The six lists form one table: index i in each holds a field of the same order, so they are
     * only ever cleared and appended together.
     */
    List<String> progressorder_uid=new ArrayList<>();
    List<String> progressorder_createAt=new ArrayList<>();  //创建时间
    List<String> progressorder_amount=new ArrayList<>();
    List<String> progressorder_workingTime=new ArrayList<>();
    List<String> progressorder_interest=new ArrayList<>();   //对应接单工厂数量
    List<String> progressorder_oid=new ArrayList<>();

    /**
     * Last page loaded without error; it changes only in onSuccess, so a failed load-more asks for
     * the same page again on the next idle scroll.
     */
    private int currentPage = 1;
    /**
     * Counter raised by each page-1 request. A callback compares the value it captured with this
     * one and ignores itself on a mismatch. For example, refresh A captures 3 and a newer refresh
     * B captures 4, so A's late reply is discarded.
     */
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_order_list);
        initSystemBar();
        initToolBar();
        init();
        setUpListView();
        // init and setUpListView must run first, because loadOrderList uses the refresh layout and
        // its callback notifies the adapter.
        loadOrderList(currentPage);
    }

    /**
     * set system bar color
     */
    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_progressorder_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes the screen through AppManager, and the event still goes on to
            // the superclass.
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void init(){
        activity_progress_order_refresh=(SwipeRefreshLayout)findViewById(R.id.activity_progress_order_refresh);
        activity_progressorderlist_recycleview=(RecyclerView)findViewById(R.id.activity_progressorderlist_recycleview);
    }

    private void setUpListView(){
        activity_progress_order_refresh=(SwipeRefreshLayout)findViewById(R.id.activity_progress_order_refresh);
        activity_progress_order_refresh.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        activity_progress_order_refresh.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts from page 1, which starts a new generation and makes
                // onSuccess clear the lists.
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });
        progressOrderListAdapter=new ProgressOrderListAdapter(this,progressorder_uid,progressorder_oid,progressorder_createAt,
                                                progressorder_amount,progressorder_workingTime,progressorder_interest);
        activity_progressorderlist_recycleview.setAdapter(progressOrderListAdapter);
        activity_progressorderlist_recycleview.setHasFixedSize(true);
        activity_progressorderlist_recycleview.setLayoutManager(new LinearLayoutManager(this));

        activity_progressorderlist_recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for the next page once scrolling stops with the adapter's current item
                // equal to the last index, e.g. 19 when 20 orders are held. With empty lists the
                // right side is -1.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && progressOrderListAdapter.getCurrentItem() == progressorder_oid.size()-1) {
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
     * Fetches one page of orders. Page 1 replaces the list and begins a new generation. Any other
     * page is appended and shares the current generation, so a refresh started in the meantime
     * makes it stale.
     */
    private void loadOrderList(final int page){
        //不给我网我就不给你数据请求
        if (!DeviceUtils.isNetConnected(this)) {
            Toast.makeText(this,"没有可用的网络连接",Toast.LENGTH_SHORT).show();
            if (activity_progress_order_refresh != null) {
                activity_progress_order_refresh.setRefreshing(false);
            }
            return ;
        }
        // A load-more is dropped while the spinner shows, so it cannot overlap a refresh or
        // another load. A page-1 request still goes ahead.
        if(activity_progress_order_refresh != null && activity_progress_order_refresh.isRefreshing()
                && page != 1){
            return;
        }
        if(activity_progress_order_refresh != null){
            activity_progress_order_refresh.setRefreshing(true);
        }

        // Pre-increment gives page 1 a fresh value, e.g. 2 after one earlier refresh, while a
        // load-more reuses the current value.
        final int generation = page == 1 ? ++loadGeneration : loadGeneration;
        OrderApi.getProgressOrder(this, Token.getLocalAccessToken(this), page, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                // Shows the spinner again if it is off when the request actually starts.
                if (activity_progress_order_refresh != null && !activity_progress_order_refresh.isRefreshing()) {
                    activity_progress_order_refresh.setRefreshing(true);
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // A reply from an older generation is dropped before it touches the lists, the
                // page counter or the spinner.
                if (generation != loadGeneration) {
                    return;
                }
                log("page   "+page);
                if (response == null) {
                    Toast.makeText(ProgressOrderListActivity.this,statusCode + " : 获取不到数据",Toast.LENGTH_SHORT).show();
                } else {
                    // Rows are gathered into temporary lists first, so the shared lists change in
                    // one step after parsing ends.
                    List<String> more_uid = new ArrayList<>();
                    List<String> more_amount = new ArrayList<>();
                    List<String> more_createAt = new ArrayList<>();
                    List<String> more_workingTime = new ArrayList<>();
                    List<String> more_intertet = new ArrayList<>();
                    List<String> more_oid = new ArrayList<>();
                    // getString throws when a key is absent. The exception is printed, that row is
                    // skipped whole and the loop goes on with the next row.
                    for(int i = 0 ; i < response.length() ; i++){
                        try {
                            JSONObject progressorderlistObject = response.getJSONObject(i);
                            // All six fields are read before anything is added. A row with a
                            // missing key therefore adds to none of the lists, and the indexes
                            // stay aligned.
                            String row_uid = progressorderlistObject.getString("uid");
                            String row_amount = progressorderlistObject.getString("amount");
                            String row_createAt = progressorderlistObject.getString("createdAt");
                            String row_workingTime = progressorderlistObject.getString("workingTime");
                            String row_interest = progressorderlistObject.getString("interest");
                            String row_oid = progressorderlistObject.getString("oid");
                            more_uid.add(row_uid);
                            more_amount.add(row_amount);
                            more_createAt.add(row_createAt);
                            more_workingTime.add(row_workingTime);
                            more_intertet.add(row_interest);
                            more_oid.add(row_oid);

                           log("");
                            log("uid : "+progressorderlistObject.getString("uid"));
                            log("amount : "+progressorderlistObject.getString("amount"));
                            log("workingTime : "+progressorderlistObject.getString("workingTime"));
                            log("interest : "+progressorderlistObject.getString("interest"));
                            log("createdAt : "+progressorderlistObject.getString("createdAt"));
                            log("oid : "+progressorderlistObject.getString("oid"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Page 1 replaces what is shown; later pages are appended after it.
                    if(page == 1){
                        progressorder_oid.clear();
                        progressorder_amount.clear();
                        progressorder_createAt.clear();
                        progressorder_interest.clear();
                        progressorder_uid.clear();
                        progressorder_workingTime.clear();
                    }
                    progressorder_oid.addAll(more_oid);
                    progressorder_uid.addAll(more_uid);
                    progressorder_amount.addAll(more_amount);
                    progressorder_createAt.addAll(more_createAt);
                    progressorder_workingTime.addAll(more_workingTime);
                    progressorder_interest.addAll(more_intertet);
                    progressOrderListAdapter.notifyDataSetChanged();
                    // Recorded only after a reply is parsed, so the scroll listener's next request
                    // is this page + 1.
                    currentPage = page;
                    if(activity_progress_order_refresh != null && activity_progress_order_refresh.isRefreshing()) {
                        activity_progress_order_refresh.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Routes a text-body failure into the JSONObject overload with a null body, so
                // both failure paths share the generation check, the spinner reset and the
                // messages.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (generation != loadGeneration) {
                    return;
                }
                if (activity_progress_order_refresh != null && activity_progress_order_refresh.isRefreshing()) {
                    activity_progress_order_refresh.setRefreshing(false);
                }
                // Status 0 means no HTTP status arrived and gets the network message. Any other
                // code is shown with the code in front, e.g. "500 : 数据加载失败".
                switch (statusCode) {
                    case 0:
                        //网络异常
                        Toast.makeText(ProgressOrderListActivity.this,"网络连接异常",Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(ProgressOrderListActivity.this,statusCode + " : 数据加载失败",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
