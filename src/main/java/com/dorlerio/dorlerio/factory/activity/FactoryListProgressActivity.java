/*
 * Shows a paged, filterable list of factories, fetched from a search endpoint and displayed in a
 * pull-to-refresh RecyclerView. A name search, pop-up choosers for service range, size, distance
 * and free date, and a three-way truck toggle each write one filter field, reset to page 1 and
 * call loadFactoryList. loadFactoryList sends every current filter with the requested page, and
 * its response handler parses the JSON array into FactoryProgressSearch objects. On page 1 the
 * handler replaces the list the adapter reads; on later pages it appends. The refresh spinner also
 * acts as the busy flag that blocks overlapping next-page loads, and loadGeneration discards
 * replies from superseded loads.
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
import com.dorlerio.dorlerio.factory.adapter.FactoryListProgressAdapter;
import com.dorlerio.dorlerio.factory.bean.FactoryProgressSearch;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.TimeUtils;
import com.dorlerio.dorlerio.widget.ChooserDistancePopup;
import com.dorlerio.dorlerio.widget.ChooserFreeStatusPopup;
import com.dorlerio.dorlerio.widget.ChooserServiceRangePopup;
import com.dorlerio.dorlerio.widget.ChooserSizePopup;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactoryListProgressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Active name query; null means no name filter, set by submitting the search and cleared when
     * its text becomes empty.
     */
    private String factoryName;
    private String factoryFreeStatus;
    private String factoryHasTruck;
    /**
     * Lower and upper distance bounds taken from distanceParameters, or null for no distance
     * filter.
     */
    private String[] factoryDistance;
    /**
     * Lower and upper staff-count bounds taken from sizeParameters, or null for no size filter.
     */
    private String[] factorySize;
    private String factoryServiceRange;

    private TextView chooserServiceRangeView;
    private TextView chooserSizeView;
    private TextView chooserDistanceView;
    private TextView chooserFreeStatusView;
    private TextView chooserTruckNullView;
    private TextView chooserTruckFalseView;
    private TextView chooserTruckTrueView;

    private FactoryListProgressAdapter adapter;
    /**
     * The single list shared with the adapter; loads clear and refill this same instance in place
     * rather than replacing it.
     */
    private ArrayList<FactoryProgressSearch> factoryArrayList = new ArrayList<>();
    private RecyclerView recycler;
    private SwipeRefreshLayout refreshLayout;
    private String serviceRangeDisplays[] = {"不限", "针织", "梭织"};
    private String[] sizeDisplays = {"不限", "<2人", "2-4人", "4-10人", "10-20人", ">20人"};
    /**
     * Indexed in parallel with sizeDisplays: entry i holds the lower and upper bound sent for
     * display option i. Index 0 ("不限") is null. The open-ended last option uses Integer.MAX_VALUE,
     * so ">20人" becomes the pair "20", "2147483647".
     */
    private String[][] sizeParameters = {
            null,
            new String[]{"0", "2"},
            new String[]{"2", "4"},
            new String[]{"4", "10"},
            new String[]{"10", "20"},
            new String[]{"20", String.valueOf(Integer.MAX_VALUE)}
    };
    private String[] distanceDisplays = {"不限", "<10km", "10-50km", "50-100km", "100-200km", "200-300km", ">300km"};
    /**
     * Parallel to distanceDisplays, with each kilometre bound multiplied by 1000; for example
     * "10-50km" sends "10000", "50000". Index 0 is null, and the last option is capped at
     * Integer.MAX_VALUE as in sizeParameters.
     */
    private String[][] distanceParameters = {
            null,
            new String[]{"0", "10000"},
            new String[]{"10000", "50000"},
            new String[]{"50000", "100000"},
            new String[]{"100000", "200000"},
            new String[]{"200000", "300000"},
            new String[]{"300000", String.valueOf(Integer.MAX_VALUE)}
    };
    private String[] freeStatusDisplays = new String[]{"不限", "1天后空闲", "3天后空闲", "5天后空闲", "10天后空闲", "15天后空闲"};
    /**
     * Field initializers run once per activity instance, so these dates are computed when the
     * activity is created, not when the user picks an option. A screen left open past midnight
     * keeps sending the earlier dates. Index 0 is null, so the free-status chooser can copy any
     * position without a special case.
     */
    private String[] freeStatusParameters = new String[]{
            null,
            TimeUtils.dateStringFromNow(1),
            TimeUtils.dateStringFromNow(3),
            TimeUtils.dateStringFromNow(5),
            TimeUtils.dateStringFromNow(10),
            TimeUtils.dateStringFromNow(15)};
    /**
     * Highest page successfully applied to the list; it is updated only inside onSuccess, so a
     * failed or empty next-page load leaves it unchanged.
     */
    private int currentPage = 1;
    /**
     * Counts started loads. A response is applied only if it belongs to the latest load.
     */
    private int loadGeneration = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_list_progress);

        // The views must be bound before the first load, because loadFactoryList uses recycler as
        // the Snackbar anchor and drives refreshLayout.
        initSystemBar();
        initToolBar();
        initSearchView();
        initChooser();
        initRecyclerView();
        loadFactoryList(currentPage);
    }

    //初始化状态栏
    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
            tintManager.setNavigationBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    //初始化Toolbar
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_factory_list_progress_tool_bar);
        toolbar.setBackgroundColor(Color.parseColor("#467EDC"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayShowTitleEnabled(false);
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    //初始化SearchView
    private void initSearchView() {
        SearchView searchView = (SearchView) findViewById(R.id.activity_factory_list_progress_tool_bar_search_view);
        searchView.setSubmitButtonEnabled(true);
        searchView.setIconifiedByDefault(false);
        // Expands the search field without giving it focus, so it stays visible but the keyboard
        // does not open on entry.
        searchView.setIconified(false);
        searchView.clearFocus();
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting a query restarts from page 1 with the new name and keeps every other
                // filter.
                factoryName = query;
                currentPage = 1;
                loadFactoryList(currentPage);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only a cleared field triggers a reload, which drops the name filter. Non-empty
                // keystrokes do nothing until the user submits.
                if (newText.isEmpty()) {
                    factoryName = null;
                    currentPage = 1;
                    loadFactoryList(currentPage);
                }
                return true;
            }
        });
    }

    //初始化条件过滤栏
    private void initChooser() {
        chooserServiceRangeView = (TextView) findViewById(R.id.activity_factory_list_progress_chooser_service_range);
        chooserSizeView = (TextView) findViewById(R.id.activity_factory_list_progress_chooser_size);
        chooserDistanceView = (TextView) findViewById(R.id.activity_factory_list_progress_chooser_distance);
        chooserFreeStatusView = (TextView) findViewById(R.id.activity_factory_list_progress_chooser_free_status);
        chooserTruckNullView = (TextView) findViewById(R.id.activity_factory_list_progress_chooser_truck_null);
        chooserTruckFalseView = (TextView) findViewById(R.id.activity_factory_list_progress_chooser_truck_false);
        chooserTruckTrueView = (TextView) findViewById(R.id.activity_factory_list_progress_chooser_truck_true);

        chooserServiceRangeView.setOnClickListener(this);
        chooserSizeView.setOnClickListener(this);
        chooserDistanceView.setOnClickListener(this);
        chooserFreeStatusView.setOnClickListener(this);
        chooserTruckNullView.setOnClickListener(this);
        chooserTruckFalseView.setOnClickListener(this);
        chooserTruckTrueView.setOnClickListener(this);

        // The "no preference" truck option starts selected, matching the initial null
        // factoryHasTruck.
        chooserTruckNullView.setSelected(true);
    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_factory_list_progress_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });

        recycler = (RecyclerView) findViewById(R.id.activity_factory_list_progress_recycler_view);
        adapter = new FactoryListProgressAdapter(this, factoryArrayList);
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                log("currentItem ; " + adapter.getCurrentItem());
                // Requests the next page once scrolling stops and the adapter's current item
                // equals the last index of the list. If that load returns nothing, currentPage
                // stays the same, so the next idle scroll at the bottom asks for the same page
                // again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getCurrentItem() == factoryArrayList.size() - 1) {
                    loadFactoryList(currentPage + 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    //获取工厂搜索列表
    private void loadFactoryList(final int page) {
        // Without a network connection, no request is sent. The user sees a message, and the
        // spinner is stopped so a swipe refresh does not hang.
        if (!DeviceUtils.isNetConnected(this)) {
            Snackbar.make(recycler, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
        } else if (!(refreshLayout != null && refreshLayout.isRefreshing()) || page == 1) {
            if (refreshLayout != null) refreshLayout.setRefreshing(true);
            // Each started load takes a new number. A callback whose number is no longer the
            // latest returns early, leaving the list and the spinner to the newer load. For
            // example, a page-3 reply that arrives after a filter change started load 5 is
            // discarded.
            final int generation = ++loadGeneration;
            String accessToken = Token.getLocalAccessToken(this);
            SearchApi.getFactoryList(this,
                    accessToken,
                    factoryName,
                    "1",
                    factoryServiceRange,
                    factorySize,
                    factoryDistance,
                    factoryHasTruck,
                    factoryFreeStatus,
                    page,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // Turns the spinner on if it is not already showing, so it stays on
                            // for as long as the request runs.
                            if (refreshLayout != null && !refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                            super.onSuccess(statusCode, headers, response);
                            if (generation != loadGeneration) return;
                            // An empty or null reply to a later page means the list has ended. The
                            // list and currentPage are left untouched, and the user is told there
                            // is no more data.
                            if (page != 1 && (response == null || response.length() == 0)) {
                                Snackbar.make(recycler, "没有更多的数据", Snackbar.LENGTH_SHORT).show();
                                if (refreshLayout != null && refreshLayout.isRefreshing())
                                    refreshLayout.setRefreshing(false);
                            } else {
                                ArrayList<FactoryProgressSearch> addFactorySearchArrayList = new ArrayList<>();
                                // Each array element is parsed on its own inside try/catch. A JSON
                                // failure such as a missing key or a non-object element drops only
                                // that factory, and the rest of the page is still added.
                                for (int i = 0; i < response.length(); i++) {
                                    try {
                                        JSONObject object = response.getJSONObject(i);
                                        final FactoryProgressSearch factory = new FactoryProgressSearch();
                                        //factoryName
                                        factory.setFactoryName(object.getString("factoryName"));
                                        //factoryType
                                        factory.setFactoryType(object.getString("factoryType"));
                                        //factorySize
                                        JSONArray sizeArray = object.getJSONArray("factorySize");
                                        // Size is stored only when the server sends exactly two
                                        // bounds. Otherwise the factory keeps whatever its default
                                        // size value is, which the log line below treats as
                                        // possibly null.
                                        if (sizeArray != null && sizeArray.length() == 2) {
                                            String[] size = new String[2];
                                            size[0] = sizeArray.getString(0);
                                            size[1] = sizeArray.getString(1);
                                            factory.setFactorySize(size);
                                        }
                                        //uid
                                        factory.setUserId(object.getString("uid"));
                                        //factoryServiceRange
                                        factory.setFactoryServiceRange(object.getString("factoryServiceRange"));
                                        //factoryAddress
                                        factory.setFactoryAddress(object.getString("factoryAddress"));
                                        //distance
                                        factory.setFactoryDistance(object.getString("distance"));
                                        //factoryFreeStatus
                                        factory.setFactoryFreeStatus(object.getString("factoryFreeTime"));
                                        //factoryTag
                                        factory.setFactoryTag(object.getString("tag"));
                                        //verify
                                        factory.setVerifyStatus(object.getJSONObject("verify").getString("status"));

                                        log("page = " + page);
                                        log("index = " + i);
                                        log("uid = " + factory.getUserId());
                                        log("factoryType = " + factory.getFactoryType());
                                        log("factoryName = " + factory.getFactoryName());
                                        log("factoryServiceRange : " + factory.getFactoryServiceRange());
                                        log("factorySize : " + (factory.getFactorySize() == null ? null : factory.getFactorySize()[0] + "," + factory.getFactorySize()[1]));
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
                                // Page 1 replaces the whole list, while later pages append. New
                                // items are collected in a separate list first, so entries shown
                                // on screen are not cleared until parsing is done.
                                if (page == 1) factoryArrayList.clear();
                                factoryArrayList.addAll(addFactorySearchArrayList);
                                adapter.notifyDataSetChanged();
                                // currentPage advances only here, after the rows are applied, so
                                // the next scroll-triggered load asks for page + 1 of what is
                                // actually shown.
                                currentPage = page;
                                if (refreshLayout != null && refreshLayout.isRefreshing())
                                    refreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            if (generation != loadGeneration) return;
                            if (refreshLayout != null && refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(false);
                            // Status 0 is reported as a connection problem; any other code is
                            // shown to the user in the message.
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
                            // Routes text failure responses into the JSON overload, so both paths
                            // share the stale check, spinner reset and messages. The cast to
                            // JSONObject selects that overload for the null argument.
                            onFailure(statusCode, headers, throwable, (JSONObject) null);
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The navigation arrow set in initToolBar arrives as android.R.id.home and is
                // handed to AppManager. The item is still passed to the superclass afterwards.
                AppManager.getInstance().finishActivity();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each filter view routes to its own setup method. The pop-up choosers open a drop-down,
        // and the truck options apply their choice immediately.
        switch (v.getId()) {
            case R.id.activity_factory_list_progress_chooser_service_range:
                setUpServiceRange();
                break;
            case R.id.activity_factory_list_progress_chooser_size:
                setUpSize();
                break;
            case R.id.activity_factory_list_progress_chooser_distance:
                setUpDistance();
                break;
            case R.id.activity_factory_list_progress_chooser_free_status:
                setUpFreeStatus();
                break;
            case R.id.activity_factory_list_progress_chooser_truck_null:
                setUpHasTruckNull();
                break;
            case R.id.activity_factory_list_progress_chooser_truck_true:
                setUpHasTruckTrue();
                break;
            case R.id.activity_factory_list_progress_chooser_truck_false:
                setUpHasTruckFalse();
                break;
            default:
                break;
        }
    }

    private void setUpServiceRange() {
        final ChooserServiceRangePopup serviceRangePopup = new ChooserServiceRangePopup(this, serviceRangeDisplays);
        serviceRangePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike size and distance, service range sends the display text itself as the
                // parameter; position 0 ("不限") becomes null, meaning no filter.
                chooserServiceRangeView.setText(serviceRangeDisplays[position]);
                if (position == 0) factoryServiceRange = null;
                else factoryServiceRange = serviceRangeDisplays[position];
                // The pop-up is dismissed before the reload starts. Each chooser opening builds a
                // new pop-up whose listener captures that instance.
                serviceRangePopup.dismiss();

                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        serviceRangePopup.showAsDropDown(chooserServiceRangeView);
    }

    private void setUpSize() {
        final ChooserSizePopup sizePopup = new ChooserSizePopup(this, sizeDisplays);
        sizePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserSizeView.setText(sizeDisplays[position]);
                if (position == 0) factorySize = null;
                else factorySize = sizeParameters[position];
                sizePopup.dismiss();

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
                chooserDistanceView.setText(distanceDisplays[position]);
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
                chooserFreeStatusView.setText(freeStatusDisplays[position]);
                // The parameter is one of the dates fixed at creation, or null for position 0.
                factoryFreeStatus = freeStatusParameters[position];
                freeStatusPopup.dismiss();

                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        freeStatusPopup.showAsDropDown(chooserFreeStatusView);
    }

    /**
     * The three truck options behave like radio buttons: exactly one view is selected.
     * factoryHasTruck becomes null, "true" or "false" to match, and each choice reloads from page
     * 1.
     */
    private void setUpHasTruckNull() {
        chooserTruckNullView.setSelected(true);
        chooserTruckTrueView.setSelected(false);
        chooserTruckFalseView.setSelected(false);

        factoryHasTruck = null;
        currentPage = 1;
        loadFactoryList(currentPage);
    }

    private void setUpHasTruckTrue() {
        chooserTruckNullView.setSelected(false);
        chooserTruckTrueView.setSelected(true);
        chooserTruckFalseView.setSelected(false);

        factoryHasTruck = "true";
        currentPage = 1;
        loadFactoryList(currentPage);
    }

    private void setUpHasTruckFalse() {
        chooserTruckNullView.setSelected(false);
        chooserTruckTrueView.setSelected(false);
        chooserTruckFalseView.setSelected(true);

        factoryHasTruck = "false";
        currentPage = 1;
        loadFactoryList(currentPage);
    }

}
