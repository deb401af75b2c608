/*
 * Shows the user's published sell-material orders as a paged list with pull-to-refresh and
 * load-more. onCreate binds the views, wires the swipe and scroll listeners, then requests page 1.
 * Every load goes through loadOrderList, which fetches one page with the stored access token. On
 * success it parses the JSON array into beans and either replaces listpath (page 1) or appends to
 * it. listpath is shared by reference with the adapter, so changes appear only after
 * notifyDataSetChanged, and currentPage records the last page that loaded successfully.
 */
package com.dorlerio.dorlerio.material.sale.activity;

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
import com.dorlerio.dorlerio.api.MaterialApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.material.sale.adapter.PublishSaleOrderManageAdapter;
import com.dorlerio.dorlerio.material.sale.bean.PublishSaleOrderManageListBean;
import com.dorlerio.custom.utils.DeviceUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卖材料信息管理 <br>
 */
public class PublishSaleOrderManageListActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter by reference; it is mutated in place (cleared or
     * appended) rather than replaced, so the adapter keeps seeing the same list.
     */
    public List<PublishSaleOrderManageListBean> listpath = new ArrayList<>();
    public RecyclerView activity_publish_sale_order_manage_list_recycleview;
    public PublishSaleOrderManageAdapter publishSaleOrderManageAdapter;
    public SwipeRefreshLayout activity_publish_sale_order_manage_list_refresh;
    /**
     * Last page loaded successfully; starts at 1 and only advances in the success callback, so a
     * failed load-more leaves it unchanged and the next scroll to the bottom asks for the same
     * page again.
     */
    private int currentPage = 1;

    /**
     * Order matters: init must bind the views before setlistview attaches listeners and the
     * adapter, and loadOrderList needs the refresh layout so it can show the spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_sale_order_manage_list);
        initToolBar();
        initSystemBar();
        init();
        setlistview();
        loadOrderList(currentPage);
    }

    /**
     * 沉浸式状态栏
     */
    private void initSystemBar() {
        // Status bar tinting applies only from KitKat upward; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        //加载toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_publish_sale_order_manage_list_toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The navigation icon is drawn as a white back arrow; tapping it arrives in
        // onOptionsItemSelected as android.R.id.home.
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);

        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen through AppManager; every item, including home, is
        // still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化方法
     */
    public void init() {
        activity_publish_sale_order_manage_list_recycleview = (RecyclerView) findViewById(R.id.activity_publish_sale_order_manage_list_recycleview);
        activity_publish_sale_order_manage_list_refresh = (SwipeRefreshLayout) findViewById(R.id.activity_publish_sale_order_manage_list_refresh);
    }

    /**
     * 下拉刷新、上滑加载更多
     */
    public void setlistview() {
        activity_publish_sale_order_manage_list_refresh.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);

        activity_publish_sale_order_manage_list_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts at page 1, which makes the success handler clear
                // listpath before adding the fresh results.
                currentPage = 1;
                loadOrderList(currentPage);
            }
        });

        LinearLayoutManager mManager = new LinearLayoutManager(this);

        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        activity_publish_sale_order_manage_list_recycleview.setLayoutManager(mManager);
        publishSaleOrderManageAdapter = new PublishSaleOrderManageAdapter(PublishSaleOrderManageListActivity.this, listpath);
        activity_publish_sale_order_manage_list_recycleview.setAdapter(publishSaleOrderManageAdapter);
        activity_publish_sale_order_manage_list_recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires only once scrolling has stopped and the adapter's current item
                // equals the last index of listpath; with 10 items and currentPage 1, reaching
                // index 9 requests page 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && publishSaleOrderManageAdapter.getCurrentItem() == listpath.size() - 1) {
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
     * 获取卖材料历史发布订单列表
     */
    private void loadOrderList(final int page) {
        // With no network only a toast is shown. No request is made and the spinner is stopped.
        if (!DeviceUtils.isNetConnected(PublishSaleOrderManageListActivity.this)) {
            Toast.makeText(PublishSaleOrderManageListActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
            if (activity_publish_sale_order_manage_list_refresh != null) {
                activity_publish_sale_order_manage_list_refresh.setRefreshing(false);
            }
            return;
        }
        // A request is sent unless the spinner is already turning for a page after the first,
        // which stops repeated idle scroll events from stacking load-more calls. Page 1 requests
        // always pass, because pull-to-refresh has already switched the spinner on when it calls
        // in.
        if (activity_publish_sale_order_manage_list_refresh == null || !activity_publish_sale_order_manage_list_refresh.isRefreshing() || page == 1) {
            if (activity_publish_sale_order_manage_list_refresh != null) {
                activity_publish_sale_order_manage_list_refresh.setRefreshing(true);
            }
            // Sends the page number and the locally stored access token; the success handler
            // expects the body to be a JSON array of order objects.
            MaterialApi.getMaterialBuyHistoryOrderList(PublishSaleOrderManageListActivity.this, Token.getLocalAccessToken(PublishSaleOrderManageListActivity.this), page, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Turns the spinner on when the request starts if it is not already showing.
                    if (activity_publish_sale_order_manage_list_refresh != null && !activity_publish_sale_order_manage_list_refresh.isRefreshing()) {
                        activity_publish_sale_order_manage_list_refresh.setRefreshing(true);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    // Results are gathered in a separate list so listpath is changed only once,
                    // after the whole array has been parsed.
                    List<PublishSaleOrderManageListBean> publishSaleOrderManageListBeans = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        // Each element is parsed in its own try, so a missing or mistyped field
                        // drops only that order and the rest of the page still loads.
                        try {
                            JSONObject object = response.getJSONObject(i);
                            PublishSaleOrderManageListBean order = new PublishSaleOrderManageListBean();
                            //相片url
                            if (object.getJSONArray("photo").length() != 0) {
                                // Only the first entry of the photo array is stored; an empty
                                // array leaves the bean's photo unset, while a missing photo key
                                // throws and skips the whole order.
                                order.setPhoto(object.getJSONArray("photo").get(0).toString());
                            }
                            //发布时间
                            order.setCreateAt(object.getString("createdAt"));
                            //品名
                            order.setName(object.getString("name"));
                            //价格
                            order.setPrice(object.getString("price"));
                            //备注
                            order.setRemarks(object.getString("description"));
                            //材料类型
                            order.setType(object.getString("type"));
                            //订单id
                            order.setOid(object.getString("id"));
                            //工厂端id
                            order.setFactoryUid(object.getString("factoryUid"));
                            // The order is added before the log calls, so an exception while
                            // logging does not remove it.
                            publishSaleOrderManageListBeans.add(order);
                            log(object.getString("createdAt"));
                            log(object.getString("name"));
                            log(object.getString("description"));
                            log(object.getString("id"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Page 1 replaces the list and any later page appends; with 10 items shown and
                    // page 2 returning 10, the list grows to 20.
                    if (page == 1) {
                        listpath.clear();
                    }

                    listpath.addAll(publishSaleOrderManageListBeans);
                    publishSaleOrderManageAdapter.notifyDataSetChanged();
                    // currentPage moves to the page just loaded, so the next load-more asks for
                    // page + 1.
                    currentPage = page;
                    if (activity_publish_sale_order_manage_list_refresh != null && activity_publish_sale_order_manage_list_refresh.isRefreshing()) {
                        activity_publish_sale_order_manage_list_refresh.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // For an error with a JSON object body the spinner stops; 400 and 401 show a
                    // login toast, and any other status shows nothing.
                    if (activity_publish_sale_order_manage_list_refresh != null && activity_publish_sale_order_manage_list_refresh.isRefreshing()) {
                        activity_publish_sale_order_manage_list_refresh.setRefreshing(false);
                    }
                    if (statusCode == 400) {//没登陆
                        Toast.makeText(PublishSaleOrderManageListActivity.this,"400: 您尚未登录",Toast.LENGTH_SHORT).show();
                    } else if (statusCode == 401) {
                        Toast.makeText(PublishSaleOrderManageListActivity.this,"401: 您长时间未登录，请返回重新登录",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Error bodies that are plain text or a JSON array only stop the spinner, with
                    // no message to the user.
                    if (activity_publish_sale_order_manage_list_refresh != null) {
                        activity_publish_sale_order_manage_list_refresh.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (activity_publish_sale_order_manage_list_refresh != null) {
                        activity_publish_sale_order_manage_list_refresh.setRefreshing(false);
                    }
                }
            });
        }
    }

}
