/*
 * Shows a paged, filterable list of factories fetched from SearchApi, in an activity whose toolbar
 * holds a search field and whose chooser views set the filters. The search box, type popup,
 * size/distance/free-status popups and truck toggles each write one filter field, set currentPage
 * to 1 and call loadFactoryList, which sends every current filter with the page number. Choosing a
 * type swaps in the display/parameter tables the later popups use and clears the filters that
 * depend on them, so a type must be picked before those choosers are enabled. Only the response to
 * the latest request touches the list: page 1 replaces it, later pages append, and scrolling to
 * the last item while idle asks for the next page.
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
import com.dorlerio.dorlerio.factory.adapter.FactoryListPartnerAdapter;
import com.dorlerio.dorlerio.factory.bean.FactorySearchItem;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.TimeUtils;
import com.dorlerio.dorlerio.widget.ChooserDistancePopup;
import com.dorlerio.dorlerio.widget.ChooserFactoryTypePopup;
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

/**
 * Handles every chooser tap through onClick and receives type selections through the factory type
 * popup's listener interface.
 */
public class FindPartnerActivity extends BaseActivity implements
        View.OnClickListener, ChooserFactoryTypePopup.ChooserFactoryTypePopupItemSelectedListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recycler;
    /**
     * Shared with the adapter built in initRecyclerView and changed only in place (clear/addAll),
     * so the adapter keeps seeing the same list; it must not be reassigned.
     */
    private ArrayList<FactorySearchItem> factoryArrayList = new ArrayList<>();
    private FactoryListPartnerAdapter adapter;


    // Find Partner Params
    private String factoryName;
    /**
     * Either null (no type filter) or a string such as "1" that
     * onChooserFactoryTypePopupItemSelected parses as an index into typeDisplay.
     */
    private String factoryType;
    private String factoryServiceRange;
    /**
     * Two-element {min, max} row copied from sizeParameter, or null when "不限" (row 0) is chosen or
     * the type changes.
     */
    private String[] factorySize;
    /**
     * A {min, max} row in metres from distanceParameter, or null for no distance limit.
     */
    private String[] factoryDistance;
    /**
     * null, "true" or "false", kept in step with which of the three truck views is selected.
     */
    private String factoryHasTruck;
    private String factoryFreeStatus; // 加工厂空闲状态
    /**
     * Last page that loaded successfully; it only advances in onSuccess, while filter changes
     * reset it to 1 before loading.
     */
    private int currentPage = 1;
    // Id of the latest list request; responses from older requests are ignored.
    private int loadRequestId = 0;

    // 设置控件
    private TextView chooserServiceRangeView,
            chooserSizeView,
            chooserDistanceView,
            chooserFreeStatusView,
            chooserTruckNullView,
            chooserTruckFalseView,
            chooserTruckTrueView;

    /**
     * This title view and truckView are shown or hidden per factory type in
     * onChooserFactoryTypePopupItemSelected.
     */
    private View freeStatusTitleView;
    private View truckView;

    // 工厂类型数据
    // 服装厂、加工厂、代裁厂、锁眼钉扣厂
    private String[] typeDisplay = new String[]{"服装厂", "加工厂", "代裁厂", "锁眼钉扣厂"};

    // 设置服务范围数据
    private String[] serviceRangeClothDisplay = new String[]{"不限", "童装", "成人装"};
    private String[] serviceRangeProcessDisplay = new String[]{"不限", "针织", "梭织"};
    private String[] serviceRangeDisplay = null;

    // 工厂规模数据
    // 不限、< 10万件、10-30万件、30-50万件、50-100万件、100-200万件、> 200万件
    private String[] sizeClothDisplay = new String[]{"不限", "<10万件", "10-30万件",
            "30-50万件", "50-100万件", "100-200万件", ">200万件"};
    // 不限、0-2人、2-4人、4-10人、10-20人、>20人
    private String[] sizeProcessDisplay = new String[]{"不限", "0-2人", "2-4人",
            "4-10人", "10-20人", ">20人"};
    // 不限、0-2人、2-4人、>4人
    private String[] sizeCutDisplay = new String[]{"不限", "0-2人", "2-4人", ">4人"};
    // 不限、0-2人、2-4人、>4人
    private String[] sizeNailDisplay = new String[]{"不限", "0-2人", "2-4人", ">4人"};
    /**
     * Points at one of the per-type size label tables and stays null until a type is chosen;
     * setUpSize uses the popup position to index both this and sizeParameter, so paired tables
     * must keep the same length and order.
     */
    private String[] sizeDisplay = null;

    // 设置服装厂生产规模值
    private String[][] sizeClothParameter = { null,
            {"0", "100000"}, {"100000", "300000"}, {"300000", "500000"},
            {"500000", "1000000"}, {"1000000", "2000000"}, {"2000000", String.valueOf(Integer.MAX_VALUE)}};
    // 设置加工厂生产规模值
    private String[][] sizeProcessParameter = { null,
            {"0", "2"}, {"2", "4"}, {"4", "10"},
            {"10", "20"}, {"20", String.valueOf(Integer.MAX_VALUE)}};
    private String[][] sizeCutParameter = { null,
            {"0", "2"}, {"2", "4"}, {"4", String.valueOf(Integer.MAX_VALUE)}};
    private String[][] sizeNailParameter = { null,
            {"0", "2"}, {"2", "4"}, {"4", String.valueOf(Integer.MAX_VALUE)}};
    /**
     * Row i is the request value for label i; e.g. cloth position 2 "10-30万件" gives {"100000",
     * "300000"}, and the top bucket's upper bound is Integer.MAX_VALUE written as a string.
     */
    private String[][] sizeParameter = null;

    // 工厂距离设置
    // 不限、< 10km、10-50km、50-100km、100-200km、200-300km、> 300km
    private String[] distanceClothDisplay = new String[] {"不限", "<10km", "10-50km", "50-100km",
            "100-200km", "200-300km", ">300km"};
    private String[] distanceProcessDisplay = new String[] {"不限", "<10km", "10-50km", "50-100km",
            "100-200km", "200-300km", ">300km"};
    private String[] distanceCutDisplay = new String[] {"不限", "<1km", "1-5km", "5-10km", ">10km"};
    private String[] distanceNailDisplay = new String[] {"不限", "<1km", "1-5km", "5-10km", ">10km"};
    /**
     * Active distance labels for the chosen type, indexed together with distanceParameter by
     * setUpDistance.
     */
    private String[] distanceDisplay = null;
    // 设置工厂距离
    // km 转化为 m 数量级: 1e3
    private String[][] distanceClothParameter = { null,
            {"0", "10000"}, {"10000", "50000"}, {"50000", "100000"},
            {"100000", "200000"}, {"200000", "300000"}, {"300000", String.valueOf(Integer.MAX_VALUE)}};
    private String[][] distanceProcessParameter = { null,
            {"0", "10000"}, {"10000", "50000"}, {"50000", "100000"},
            {"100000", "200000"}, {"200000", "300000"}, {"300000", String.valueOf(Integer.MAX_VALUE)}};
    /**
     * The cut and nail tables use finer buckets than cloth and process. For example, 1-5km maps to
     * 1000–5000 m.
     */
    private String[][] distanceCuttingParameter = { null,
            {"0", "1000"}, {"1000", "5000"}, {"5000", "10000"}, {"10000", String.valueOf(Integer.MAX_VALUE)}};
    private String[][] distanceNailParameter = { null,
            {"0", "1000"}, {"1000", "5000"}, {"5000", "10000"}, {"10000", String.valueOf(Integer.MAX_VALUE)}};
    /**
     * Active distance rows in metres; row 0 is null so "不限" removes the filter, e.g. cloth
     * "10-50km" becomes {"10000", "50000"}.
     */
    private String[][] distanceParameter = null;

    // 空闲状态设置
    // 不限、1天后空闲、3天后空闲、5天后空闲、10天后空闲
    private String[] freeStatusProcessDisplay = new String[]{"不限", "1天后空闲", "3天后空闲",
            "5天后空闲", "10天后空闲"};
    // 不限、空闲、忙碌
    private String[] freeStatusCutDisplay = new String[]{"不限", "空闲", "忙碌"};
    private String[] freeStatusNailDisplay = new String[]{"不限", "空闲", "忙碌"};
    /**
     * Active free-status labels and, via freeStatusParameter, values: the processing table holds
     * date strings from TimeUtils.dateStringFromNow that are computed once when the activity
     * object is constructed, while the cut and nail tables send the label text itself ("空闲" or
     * "忙碌").
     */
    private String[] freeStatusDisplay = null;
    // status设置
    private String[] freeStatusProcessParameter = { null, TimeUtils.dateStringFromNow(1),
            TimeUtils.dateStringFromNow(3), TimeUtils.dateStringFromNow(5),
            TimeUtils.dateStringFromNow(10), TimeUtils.dateStringFromNow(15)};
    private String[] freeStatusCutParameter = { null, "空闲", "忙碌" };
    private String[] freeStatusNailParameter = { null, "空闲", "忙碌" };
    private String[] freeStatusParameter = null;

    /**
     * Binds all views before the first load, because loadFactoryList needs recycler for its
     * Snackbar and refreshLayout and adapter for its results; the first request is page 1 with
     * every filter null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_partner);

        initSystemBar();
        initToolBar();
        initSearchView();
        initChooser();
        initRecyclerView();
        loadFactoryList(currentPage);
    }

    /**
     * Tinting is applied only on KitKat (API 19) and later; the colour matches the toolbar set in
     * initToolBar.
     */
    private void initSystemBar() {
        // 设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
            tintManager.setNavigationBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        // The title is hidden because the toolbar holds the search view; the arrow drawn by
        // MaterialMenuDrawable arrives as android.R.id.home in onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_find_partner_tool_bar);
        toolbar.setBackgroundColor(Color.parseColor("#467EDC"));
        setSupportActionBar(toolbar);
        ActionBar navBar = getSupportActionBar();
        if(navBar != null)
            navBar.setDisplayShowTitleEnabled(false);

        MaterialMenuDrawable materialMenuIconCompat =
                new MaterialMenuDrawable(this, Color.WHITE,
                        MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);

    }

    private void initSearchView() {
        // The search view is expanded from the start, and clearFocus keeps the field from taking
        // focus when the screen opens.
        SearchView searchView = (SearchView) findViewById(R.id.activity_find_partner_tool_bar_search_view);
        searchView.setSubmitButtonEnabled(true);
        // 设置为默认为展开模式
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();

        // 设置字体大小
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        // Submitting stores the query as factoryName and reloads page 1; clearing the text to
        // empty drops the name filter and reloads; any other edit sends no request, so typing does
        // not query per keystroke.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                factoryName = query;
                currentPage = 1;
                loadFactoryList(currentPage);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.isEmpty()) {
                    factoryName = null;
                    currentPage = 1;
                    loadFactoryList(currentPage);
                }
                return true;
            }
        });
    }

    private void initChooser() {
        // Size, distance and free status start disabled because their tables are null until a type
        // is chosen; a disabled view gets no clicks, so their popups cannot open with null data.
        chooserServiceRangeView = (TextView) findViewById(R.id.activity_find_partner_chooser_type);
        chooserSizeView = (TextView) findViewById(R.id.activity_find_partner_chooser_size);
        chooserDistanceView = (TextView) findViewById(R.id.activity_find_partner_chooser_distance);
        chooserFreeStatusView = (TextView) findViewById(R.id.activity_find_partner_chooser_free_status);
        chooserTruckNullView = (TextView) findViewById(R.id.activity_find_partner_chooser_truck_null);
        chooserTruckFalseView = (TextView) findViewById(R.id.activity_find_partner_chooser_truck_false);
        chooserTruckTrueView = (TextView) findViewById(R.id.activity_find_partner_chooser_truck_true);
        freeStatusTitleView = findViewById(R.id.activity_find_partner_title_free_status);
        truckView = findViewById(R.id.activity_find_partner_chooser_trunk);

        // set on click listener
        chooserServiceRangeView.setOnClickListener(this);
        chooserSizeView.setOnClickListener(this);
        chooserDistanceView.setOnClickListener(this);
        chooserFreeStatusView.setOnClickListener(this);
        chooserTruckNullView.setOnClickListener(this);
        chooserTruckFalseView.setOnClickListener(this);
        chooserTruckTrueView.setOnClickListener(this);

        // set state default is null
        chooserTruckNullView.setSelected(true);
        // set state
        chooserSizeView.setEnabled(false);
        chooserDistanceView.setEnabled(false);
        chooserFreeStatusView.setEnabled(false);
    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_find_partner_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        // Pull-to-refresh reloads page 1 with the current filters rather than appending.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });

        recycler = (RecyclerView) findViewById(R.id.activity_find_partner_recycler_view);
        adapter = new FactoryListPartnerAdapter(this, factoryArrayList);
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                log("currentItem ; " + adapter.getCurrentItem());
                // Load-more fires only when scrolling settles and the adapter's current item
                // equals the last list index; it asks for currentPage + 1, e.g. page 3 after pages
                // 1 and 2 loaded, and because currentPage moves only on success, a failed or empty
                // page is asked for again on the next such scroll.
                boolean isLastItem = adapter.getCurrentItem() == factoryArrayList.size()-1;
                // SCROLL_STATE_IDLE
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isLastItem) {
                    // 加载更多，先检查有没有
                    loadFactoryList(currentPage + 1);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void loadFactoryList(final int page) {
        // When offline, this shows a message, stops the spinner and returns before touching
        // currentPage.
        if (!DeviceUtils.isNetConnected(FindPartnerActivity.this)) {
            // Offline: show a message, stop any spinner and send nothing.
            Snackbar.make(recycler, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            return;
        }

        // While a load is already showing the spinner, load-more calls (page > 1) are dropped;
        // page-1 calls still go out and make any older request stale through loadRequestId.
        if (refreshLayout != null && refreshLayout.isRefreshing() && page != 1)
            return;

        if (refreshLayout != null)
            refreshLayout.setRefreshing(true);
        // Each call takes a new id and the callbacks compare it with loadRequestId; e.g. if page 3
        // is in flight with id 5 and a filter change starts page 1 with id 6, page 3's response
        // sees 5 != 6 and is not appended to the new list.
        final int requestId = ++loadRequestId;
        String token = Token.getLocalAccessToken(FindPartnerActivity.this);
        // Every filter field is passed as it stands, null included, together with the stored
        // access token and the page number.
        SearchApi.getFactoryList(FindPartnerActivity.this,
                token, factoryName,
                factoryType, factoryServiceRange, factorySize,
                factoryDistance, factoryHasTruck, factoryFreeStatus,
                page, new JsonHttpResponseHandler() {

                    // Shows the spinner again if it was not already on when the request starts.
                    @Override
                    public void onStart() {
                        super.onStart();
                        // 开始刷新
                        if (refreshLayout != null && !refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(true);
                    }

                    // For pages after the first, a null or empty array means no more results: show
                    // a message and leave currentPage and the list unchanged.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        if (requestId != loadRequestId) return;
                        if (page != 1) {
                            if (response == null || response.length() == 0) { // 检查时候有更多数据
                                Snackbar.make(recycler, "没有更多的数据", Snackbar.LENGTH_SHORT).show();
                                if (refreshLayout != null && refreshLayout.isRefreshing())
                                    refreshLayout.setRefreshing(false);
                                return;
                            }
                        }

                        // Items are parsed into a separate list so the shared list changes only
                        // once after the loop; a JSONException from any missing field skips just
                        // that item and keeps the rest.
                        ArrayList<FactorySearchItem> moreFactoryArrayList = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);

                                FactorySearchItem factory = new FactorySearchItem();
                                factory.setFactoryName(object.getString("factoryName"));
                                factory.setFactoryType(object.getString("factoryType"));
                                JSONArray sizeArray = object.getJSONArray("factorySize");
                                // factorySize is set only when the server's array has exactly two
                                // entries.
                                if (sizeArray != null && sizeArray.length() == 2) {
                                    factory.setFactorySize(new String[]{
                                            sizeArray.getString(0),
                                            sizeArray.getString(1)});
                                }
                                factory.setUserId(object.getString("uid"));
                                factory.setFactoryServiceRange(object.getString("factoryServiceRange"));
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
                                log("factoryServiceRange : " + factory.getFactoryServiceRange());
                                log("factorySize : " + Arrays.toString(factory.getFactorySize()));
                                log("factoryAddress : " + factory.getFactoryAddress());
                                log("factoryDistance : " + factory.getFactoryDistance());
                                log("factoryTag : " + factory.getFactoryTag());
                                log("factoryFreeTime : " + factory.getFactoryFreeStatus());
                                log("factoryVerifyStatus : " + factory.getVerifyStatus());

                                moreFactoryArrayList.add(factory);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Page 1 replaces the list and later pages append to it; currentPage is
                        // set to the loaded page only here.
                        if (page == 1) factoryArrayList.clear();
                        factoryArrayList.addAll(moreFactoryArrayList);
                        adapter.notifyDataSetChanged();
                        currentPage = page;

                        if (refreshLayout != null && refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                    }

                    // 请求失败
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Stale responses are ignored; otherwise the spinner stops, status 0 is
                        // reported as a connection problem, and any other code is shown in the
                        // message.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (requestId != loadRequestId) return;

                        if (refreshLayout != null && refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);

                        switch (statusCode) {
                            case 0:
                                Snackbar.make(recycler, "网络连接异常",
                                        Snackbar.LENGTH_SHORT).show();
                                break;
                            default:
                                Snackbar.make(recycler, "状态码：" + statusCode + " 数据加载失败",
                                        Snackbar.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    // A failure with a plain-text body is forwarded to the JSON overload with a
                    // null body, so both failure paths share the stale check, spinner handling and
                    // message; the cast chooses that overload.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the activity through AppManager; other items go straight to the
        // superclass.
        int id = item.getItemId();

        switch (id) {
            // 结束当前Activity
            case android.R.id.home:
                AppManager.getInstance().finishActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the size, distance and free-status cases only arrive once a type
        // has enabled those views.
        int id = v.getId();
        switch (id) {
            // choose factory type
            case R.id.activity_find_partner_chooser_type:
                setUpType();
                break;

            case R.id.activity_find_partner_chooser_size:
                setUpSize();
                break;
            case R.id.activity_find_partner_chooser_distance:
                setUpDistance();
                break;
            case R.id.activity_find_partner_chooser_free_status:
                setUpFreeStatus();
                break;

            case R.id.activity_find_partner_chooser_truck_null:
                setUpHasTruckNull();
                break;
            case R.id.activity_find_partner_chooser_truck_true:
                setUpHasTruckTrue();
                break;
            case R.id.activity_find_partner_chooser_truck_false:
                setUpHasTruckFalse();
                break;

        }
    }

    /**
     * The label is the range if given, else the type's name, else "不限"; e.g. type "1" with range
     * null shows "加工厂". Each branch then picks that type's tables and visibility: cloth hides free
     * status and trucks, processing shows both, cut and nail show free status only, and a null
     * type disables the three choosers again.
     */
    @Override
    public void onChooserFactoryTypePopupItemSelected(String type, String range) {
        // restore factory type
        factoryType = type;
        // restore factory service range
        factoryServiceRange = range;
        // init service range display content
        chooserServiceRangeView.setText(range == null ?
                (type != null ? typeDisplay[Integer.parseInt(type)] : "不限") : range);

        if (type == null) {
            chooserSizeView.setText("不限");
            chooserSizeView.setEnabled(false);
            chooserDistanceView.setText("不限");
            chooserDistanceView.setEnabled(false);
            chooserFreeStatusView.setText("不限");
            chooserFreeStatusView.setEnabled(false);

            freeStatusTitleView.setVisibility(View.VISIBLE);
            chooserFreeStatusView.setVisibility(View.VISIBLE);
            truckView.setVisibility(View.GONE);
        } else if (type.equals("0")) {
            // set size
            sizeDisplay = sizeClothDisplay;
            sizeParameter = sizeClothParameter;
            // set distance
            distanceDisplay = distanceClothDisplay;
            distanceParameter = distanceClothParameter;
            // set state
            chooserSizeView.setEnabled(true);
            chooserDistanceView.setEnabled(true);
            freeStatusTitleView.setVisibility(View.GONE);
            chooserFreeStatusView.setVisibility(View.GONE);
            truckView.setVisibility(View.GONE);
        } else if (type.equals("1")) {
            // set size
            sizeDisplay = sizeProcessDisplay;
            sizeParameter = sizeProcessParameter;
            // set distance
            distanceDisplay = distanceProcessDisplay;
            distanceParameter = distanceProcessParameter;
            // set freeStatus
            freeStatusDisplay = freeStatusProcessDisplay;
            freeStatusParameter = freeStatusProcessParameter;
            // set state
            chooserSizeView.setEnabled(true);
            chooserDistanceView.setEnabled(true);
            chooserFreeStatusView.setEnabled(true);

            freeStatusTitleView.setVisibility(View.VISIBLE);
            chooserFreeStatusView.setVisibility(View.VISIBLE);
            truckView.setVisibility(View.VISIBLE);
        } else if (type.equals("2")) {
            // set size
            sizeDisplay = sizeCutDisplay;
            sizeParameter = sizeCutParameter;
            // set distance
            distanceDisplay = distanceCutDisplay;
            distanceParameter = distanceCuttingParameter;
            // set freeStatus
            freeStatusDisplay = freeStatusCutDisplay;
            freeStatusParameter = freeStatusCutParameter;

            chooserSizeView.setEnabled(true);
            chooserDistanceView.setEnabled(true);
            chooserFreeStatusView.setEnabled(true);

            freeStatusTitleView.setVisibility(View.VISIBLE);
            chooserFreeStatusView.setVisibility(View.VISIBLE);
            truckView.setVisibility(View.GONE);
        } else if (type.equals("3")) {
            // set size
            sizeDisplay = sizeNailDisplay;
            sizeParameter = sizeNailParameter;
            // set distance
            distanceDisplay = distanceNailDisplay;
            distanceParameter = distanceNailParameter;
            // set freeStatus
            freeStatusDisplay = freeStatusNailDisplay;
            freeStatusParameter = freeStatusNailParameter;
            // set state
            chooserSizeView.setEnabled(true);
            chooserDistanceView.setEnabled(true);
            chooserFreeStatusView.setEnabled(true);

            freeStatusTitleView.setVisibility(View.VISIBLE);
            chooserFreeStatusView.setVisibility(View.VISIBLE);
            truckView.setVisibility(View.GONE);
        }

        // Dependent filters are cleared on every type change because their values came from the
        // previous type's tables, e.g. a cloth size row counts pieces while a processing size row
        // counts people; the list then reloads from page 1.
        factorySize = null;
        factoryDistance = null;
        factoryFreeStatus = null;
        factoryHasTruck = null;
        chooserSizeView.setText("不限");
        chooserDistanceView.setText("不限");
        chooserFreeStatusView.setText("不限");
        chooserTruckNullView.setSelected(true);
        chooserTruckTrueView.setSelected(false);
        chooserTruckFalseView.setSelected(false);

        currentPage = 1;
        loadFactoryList(currentPage);
    }

    // 选择工厂类型
    private void setUpType() {
        // The popup receives this activity as its only argument and is shown anchored below the
        // type chooser.
        ChooserFactoryTypePopup popup = new ChooserFactoryTypePopup(FindPartnerActivity.this);
        popup.showAsDropDown(chooserServiceRangeView);
    }

    // 选择工厂规模
    private void setUpSize() {
        // The tapped position indexes both sizeDisplay and sizeParameter; position 0 stores null
        // and so removes the size filter before page 1 is reloaded.
        final ChooserSizePopup popup = new ChooserSizePopup(FindPartnerActivity.this, sizeDisplay);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserSizeView.setText(sizeDisplay[position]);
                factorySize = sizeParameter[position];
                popup.dismiss();

                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        popup.showAsDropDown(chooserSizeView);
    }

    // 选择工厂距离
    private void setUpDistance() {
        // Same pattern as size: e.g. processing position 3 "50-100km" stores {"50000", "100000"}.
        final ChooserDistancePopup popup = new ChooserDistancePopup(FindPartnerActivity.this, distanceDisplay);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserDistanceView.setText(distanceDisplay[position]);
                factoryDistance = distanceParameter[position];
                popup.dismiss();

                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        popup.showAsDropDown(chooserDistanceView);
    }

    // 选择工厂空闲状态
    private void setUpFreeStatus() {
        // For processing the stored value is a date string, for cut and nail it is the chosen
        // label text.
        final ChooserFreeStatusPopup popup = new ChooserFreeStatusPopup(FindPartnerActivity.this, freeStatusDisplay);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserFreeStatusView.setText(freeStatusDisplay[position]);
                factoryFreeStatus = freeStatusParameter[position];
                popup.dismiss();

                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        popup.showAsDropDown(chooserFreeStatusView);
    }

    // 是否拥有车辆
    private void setUpHasTruckNull() {
        // The three truck views act as one radio group: each handler selects exactly one, stores
        // null, "true" or "false", and reloads page 1; they are only visible for processing
        // factories.
        chooserTruckNullView.setSelected(true);
        chooserTruckTrueView.setSelected(false);
        chooserTruckFalseView.setSelected(false);
        // restore params info
        factoryHasTruck = null;

        currentPage = 1;
        loadFactoryList(currentPage);
    }
    /**
     * Selects "true" and reloads from page 1.
     */
    private void setUpHasTruckTrue() {
        chooserTruckNullView.setSelected(false);
        chooserTruckTrueView.setSelected(true);
        chooserTruckFalseView.setSelected(false);
        // restore params info
        factoryHasTruck = "true";

        currentPage = 1;
        loadFactoryList(currentPage);
    }

    /**
     * Selects "false" and reloads from page 1.
     */
    private void setUpHasTruckFalse() {
        chooserTruckNullView.setSelected(false);
        chooserTruckTrueView.setSelected(false);
        chooserTruckFalseView.setSelected(true);
        // restore params info
        factoryHasTruck = "false";

        currentPage = 1;
        loadFactoryList(currentPage);
    }

}
