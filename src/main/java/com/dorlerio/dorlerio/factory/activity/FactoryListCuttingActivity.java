/*
 * Shows a searchable, filterable and paged list of factories loaded through SearchApi. Each
 * search, filter choice or pull-to-refresh reloads from page 1, and scrolling to the end of the
 * list asks for the next page. The search box and the three popup choosers write shared filter
 * fields, and loadFactoryList reads those fields every time it builds a request. Replies are
 * parsed into FactoryCuttingSearch objects and put into the list the adapter was built with: page
 * 1 replaces its contents and later pages append. A generation counter drops replies from requests
 * overtaken by a newer page-1 load, and the refresh spinner also works as the busy flag that stops
 * next-page requests from stacking.
 */
package com.dorlerio.dorlerio.factory.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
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
import com.dorlerio.dorlerio.factory.adapter.FactoryListCuttingAdapter;
import com.dorlerio.dorlerio.factory.bean.FactoryCuttingSearch;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.widget.ChooserDistancePopup;
import com.dorlerio.dorlerio.widget.ChooserFreeStatusPopup;
import com.dorlerio.dorlerio.widget.ChooserSizePopup;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Arrays;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactoryListCuttingActivity extends BaseActivity implements View.OnClickListener {
    // 数据
    private String[] factorySize;//工厂规模
    /**
     * Distance bounds in meters as {min, max}, or null for no distance filter. It is set only from
     * distanceParameters in setUpDistance.
     */
    private String[] factoryDistance;
    /**
     * Holds the chosen free-status label text itself, not an index; null sends no free-status
     * filter.
     */
    private String factoryFreeStatus;//空闲状态
    /**
     * Set when a search is submitted and reset to null when the search text is emptied; null sends
     * no name filter.
     */
    private String factoryName;//工厂名称

    private TextView chooserSizeView;
    private TextView chooserDistanceView;
    private TextView chooserFreeStatusView;

    // 对应RecyclerView
    private RecyclerView recycler;
    private SwipeRefreshLayout refreshLayout;
    private FactoryListCuttingAdapter adapter;
    /**
     * This same instance is handed to the adapter in initRecyclerView. The code only clears it and
     * appends to it, and never reassigns it, before calling notifyDataSetChanged.
     */
    private ArrayList<FactoryCuttingSearch> factoryArrayList = new ArrayList<>();

    //  静态数据定义
    // 规模，以人数作为规模
    private String[] sizeDisplays = {"不限", "<2人", "2-4人", ">4人"};
    /**
     * Rows line up with sizeDisplays by index, so one popup position picks both the label and the
     * bounds; for example, position 2 shows "2-4人" and sends {"2", "4"}. Row 0 is null because
     * "不限" means no size filter, and the last row uses Integer.MAX_VALUE as an open upper bound.
     */
    private String[][] sizeParameters = {null,
            {"0", "2"},
            {"2", "4"},
            {"4", String.valueOf(Integer.MAX_VALUE)}};

    // 距离，参数单位是米
    private String[] distanceDisplays = {"不限", "<1km", "1-5km", "5-10km", ">10km"};
    /**
     * Indexed like distanceDisplays; for example, position 3 ("5-10km") sends {"5000", "10000"}
     * meters. Row 0 is null for no filter.
     */
    private String[][] distanceParameters = {null,
            {"0", "1000"},
            {"1000", "5000"},
            {"5000", "10000"},
            {"10000", String.valueOf(Integer.MAX_VALUE)}};

    // 空闲状态
    private String[] freeStatusDisplays = {"不限", "空闲", "忙碌"};

    /**
     * The last page whose reply was applied. Only onSuccess advances it, so a failed or empty
     * next-page load leaves it unchanged and the next scroll to the end asks for the same page
     * again.
     */
    private int currentPage = 1;
    /**
     * Every page-1 request increments this; next-page requests reuse the current value. A reply is
     * applied only if its captured value still matches. For example, a page-1 load tagged 1 is
     * discarded if a filter change has since started load 2.
     */
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_list_cutting);
        initSystemBar();
        initToolBar();
        initSearchView();
        initChooser();
        initRecyclerView();
        // The views and the adapter must exist first, because loadFactoryList uses recycler for
        // its Snackbar messages and onSuccess calls adapter.notifyDataSetChanged.
        loadFactoryList(currentPage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home arrow is routed to AppManager's finishActivity, and the item is still
                // passed on to the superclass afterwards.
                AppManager.getInstance().finishActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initSystemBar() {
        // Bar tinting is applied only from KitKat up. Both bars get the same color the toolbar
        // uses in initToolBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
            tintManager.setNavigationBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.activity_factory_list_cutting_tool_bar);
        toolbar.setBackgroundColor(Color.parseColor("#467EDC"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // 返回箭头图标
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this,
                Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        // The drawable is fixed in its arrow state and never animated to another state here.
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    private void initSearchView() {
        SearchView searchView = findViewById(R.id.activity_factory_list_cutting_tool_bar_search_view);
        searchView.setSubmitButtonEnabled(true);
        // The view is kept expanded and then has its focus cleared, so the text field shows at
        // once without taking focus when the screen opens.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        SearchView.SearchAutoComplete textSearch = searchView.findViewById(R.id.search_src_text);
        textSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting stores the query as the name filter and reloads from page 1.
                // Returning true tells SearchView the submit was handled.
                FactoryListCuttingActivity.this.factoryName = query;
                currentPage = 1;
                loadFactoryList(currentPage);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // 重置
                if (newText.isEmpty()) {
                    FactoryListCuttingActivity.this.factoryName = null;
                    currentPage = 1;
                    loadFactoryList(currentPage);
                }
                return true;
            }
        });
    }

    private void initChooser() {
        chooserSizeView = findViewById(R.id.activity_factory_list_cutting_chooser_size);
        chooserDistanceView = findViewById(R.id.activity_factory_list_cutting_chooser_distance);
        chooserFreeStatusView = findViewById(R.id.activity_factory_list_cutting_chooser_free_status);

        chooserSizeView.setOnClickListener(this);
        chooserDistanceView.setOnClickListener(this);
        chooserFreeStatusView.setOnClickListener(this);
    }

    private void initRecyclerView() {
        refreshLayout = findViewById(R.id.activity_factory_list_cutting_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 with whatever filters are currently set.
                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        recycler = findViewById(R.id.activity_factory_list_cutting_recycler_view);
        adapter = new FactoryListCuttingAdapter(this, factoryArrayList);
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                log("currentItem ; " + adapter.getCurrentItem());
                // When scrolling settles and the adapter's getCurrentItem equals the last index of
                // the list, the page after currentPage is requested. With an empty list the index
                // to match is -1. loadFactoryList itself drops the request while the spinner is
                // showing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getCurrentItem() == factoryArrayList.size() - 1)
                    loadFactoryList(currentPage + 1);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    private void loadFactoryList(final int page) {
        // With no network, only a message is shown and the spinner is stopped. The list and
        // currentPage are left as they were.
        if (!DeviceUtils.isNetConnected(this)) {
            Snackbar.make(recycler, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
        } else if (refreshLayout == null || (!refreshLayout.isRefreshing() || page == 1)) {
            if (refreshLayout != null) refreshLayout.setRefreshing(true);
            // A page-1 request takes a new generation, which makes replies from all earlier
            // requests stale. A next-page request keeps the current generation, so its reply is
            // applied unless a page-1 load starts before it returns.
            final int generation = page == 1 ? ++loadGeneration : loadGeneration;
            String accessToken = Token.getLocalAccessToken(this);
            // The name, size, distance and free-status fields are read at call time, so the
            // chooser and search handlers set them before calling this method.
            SearchApi.getFactoryList(this, accessToken, factoryName, "2", null, factorySize,
                    factoryDistance, null, factoryFreeStatus, page, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // Makes sure the spinner shows once the request starts, which also
                            // keeps the guard above blocking further next-page loads.
                            if (refreshLayout != null && !refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                            super.onSuccess(statusCode, headers, response);
                            // This is a stale reply from a request overtaken by a newer page-1
                            // load. It returns without touching the list, the spinner or
                            // currentPage, because the newer request owns them.
                            if (generation != loadGeneration) return;

                            // 没有更多数据
                            if (page != 1 && (response == null || response.length() == 0)) {
                                Snackbar.make(recycler, "没有更多的数据", Snackbar.LENGTH_SHORT).show();
                                if (refreshLayout != null && refreshLayout.isRefreshing())
                                    refreshLayout.setRefreshing(false);
                                return;
                            }

                            ArrayList<FactoryCuttingSearch> addFactorySearchArrayList = new ArrayList<>();
                            // 解析数据
                            for (int i = 0; i < response.length(); i++) {
                                // Each element is parsed in its own try, so a JSONException, for
                                // example from a missing key, drops only that factory and the rest
                                // still load.
                                try {
                                    JSONObject object = response.getJSONObject(i);
                                    FactoryCuttingSearch factory = new FactoryCuttingSearch();
                                    factory.setFactoryName(object.getString("factoryName"));
                                    factory.setFactoryType(object.getString("factoryType"));

                                    JSONArray sizeArray = object.getJSONArray("factorySize");
                                    // The size is set only when the reply gives exactly two
                                    // values; otherwise the factory keeps whatever size
                                    // FactoryCuttingSearch starts with.
                                    if (sizeArray != null && sizeArray.length() == 2) {
                                        factory.setFactorySize(new String[]{sizeArray.getString(0), sizeArray.getString(1)});
                                    }

                                    factory.setUserId(object.getString("uid"));
                                    factory.setFactoryAddress(object.getString("factoryAddress"));
                                    factory.setFactoryDistance(object.getString("distance"));
                                    factory.setFactoryFreeStatus(object.getString("factoryFreeTime"));
                                    factory.setFactoryTag(object.getString("tag"));
                                    factory.setVerifyStatus(object.getJSONObject("verify").getString("status"));
                                    log("page = " + page);
                                    log("index = " + i);
                                    log("uid = " + factory.getUserId());
                                    log("factoryType = " + factory.getFactoryType());
                                    log("factoryName = " + factory.getFactoryName());
                                    log("factorySize : " + Arrays.toString(factory.getFactorySize()));
                                    log("factoryAddress : " + factory.getFactoryAddress());
                                    log("factoryDistance : " + factory.getFactoryDistance());
                                    log("factoryTag : " + factory.getFactoryTag());
                                    log("factoryFreeTime : " + factory.getFactoryFreeStatus());
                                    log("factoryVerifyStatus : " + factory.getVerifyStatus());
                                    addFactorySearchArrayList.add(factory);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // 清空重置
                            if (page == 1) factoryArrayList.clear();
                            // 添加
                            factoryArrayList.addAll(addFactorySearchArrayList);
                            adapter.notifyDataSetChanged();
                            // This is the only place currentPage advances, and it happens after a
                            // reply has been applied.
                            currentPage = page;
                            if (refreshLayout != null && refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // The spinner is stopped first so the guard in loadFactoryList does
                            // not block the next next-page request.
                            if (refreshLayout != null && refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(false);
                            // Status 0 gets the network-connection message. Any other code is
                            // shown inside the load-failure message.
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
                            // Replies that are not JSON go to the JSON overload with a null body.
                            // The cast selects that overload, so the same spinner and message
                            // handling runs.
                            onFailure(statusCode, headers, throwable, (JSONObject) null);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_factory_list_cutting_chooser_size:
                setUpSize();
                break;
            case R.id.activity_factory_list_cutting_chooser_distance:
                setUpDistance();
                break;
            case R.id.activity_factory_list_cutting_chooser_free_status:
                setUpFreeStatus();
                break;
        }
    }

    private void setUpSize() {
        final ChooserSizePopup sizePopup = new ChooserSizePopup(this, sizeDisplays);
        sizePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 先显示
                chooserSizeView.setText(sizeDisplays[position]);
                // 设置请求参数
                if (position == 0) factorySize = null;
                else factorySize = sizeParameters[position];

                sizePopup.dismiss();
                // Each choice reloads from page 1. That load takes a new generation, so replies
                // for the old filter are dropped.
                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        sizePopup.showAsDropDown(chooserSizeView);
    }

    private void setUpDistance() {
        final ChooserDistancePopup distancePopup = new ChooserDistancePopup(this, distanceDisplays);
        distancePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 先显示
                chooserDistanceView.setText(distanceDisplays[position]);
                // 设置请求参数
                if (position == 0) factoryDistance = null;
                else factoryDistance = distanceParameters[position];

                distancePopup.dismiss();
                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        distancePopup.showAsDropDown(chooserDistanceView);
    }

    private void setUpFreeStatus() {
        final ChooserFreeStatusPopup freeStatusPopup = new ChooserFreeStatusPopup(this, freeStatusDisplays);
        freeStatusPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 先显示
                chooserFreeStatusView.setText(freeStatusDisplays[position]);
                // 设置请求参数
                if (position == 0) factoryFreeStatus = null;
                else factoryFreeStatus = freeStatusDisplays[position];

                freeStatusPopup.dismiss();
                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        // The popup opens below its chooser label, and the label text is replaced only after an
        // item is picked.
        freeStatusPopup.showAsDropDown(chooserFreeStatusView);
    }

}
