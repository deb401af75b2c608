/*
 * Shows a searchable, filterable list of clothing factories that is fetched page by page from
 * SearchApi.getFactoryList and displayed in a RecyclerView. The search box, the three popup
 * choosers and swipe-to-refresh all write into the shared filter fields (factoryName,
 * factoryServiceRange, factorySize, factoryDistance), reset currentPage to 1 and call
 * loadFactoryList. Scrolling to the last item asks for the next page instead. Responses are parsed
 * into FactoryClothSearch objects that are appended to factoryArrayList, the list the adapter also
 * holds. A generation counter discards page-1 replies that a newer page-1 request has already
 * superseded.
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
import com.dorlerio.dorlerio.factory.adapter.FactoryListClothAdapter;
import com.dorlerio.dorlerio.factory.bean.FactoryClothSearch;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.widget.ChooserDistancePopup;
import com.dorlerio.dorlerio.widget.ChooserServiceRangePopup;
import com.dorlerio.dorlerio.widget.ChooserSizePopup;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Arrays;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactoryListClothActivity extends BaseActivity implements View.OnClickListener {

    // 业务对象
    private ArrayList<FactoryClothSearch> factoryArrayList = new ArrayList<>();

    /**
     * Null means no name filter; set from a submitted query and cleared when the search text
     * becomes empty.
     */
    private String factoryName;               // 工厂名称
    /**
     * Null means no range filter; otherwise holds the chosen display label itself, which is what
     * is sent to the server.
     */
    private String factoryServiceRange;       // 工厂服务范围
    /**
     * Either null or one [min, max] pair taken from sizeParameters.
     */
    private String[] factorySize;             // 工厂规模
    /**
     * Either null or one [min, max] pair taken from distanceParameters.
     */
    private String[] factoryDistance;         // 工厂距离

    // 视图相关
    private TextView chooserServiceRangeView;       // 选择工厂服务范围
    /**
     * Index 0 is the "no limit" entry and maps to a null filter; the other labels are sent
     * unchanged as the service range value.
     */
    private String[] serviceRangeDisplays = {"不限", "童装", "成人装"};

    private TextView chooserSizeView;               // 选择工厂规模
    /**
     * Labels parallel sizeParameters index for index, so both arrays must keep the same length and
     * order.
     */
    private String[] sizeDisplays = {"不限", "<10万件", "10-30万件", "30-50万件", "50-100万件",
            "100-200万件", ">200万件"};
    /**
     * Entry 0 is null for "no limit"; e.g. choosing index 2 sends {"100000","300000"}, and the
     * last range uses Integer.MAX_VALUE as an open upper bound.
     */
    private String[][] sizeParameters = {
            null, {"0", "100000"}, {"100000", "300000"}, {"300000", "500000"},
            {"500000", "1000000"}, {"1000000", "2000000"},
            {"2000000", String.valueOf(Integer.MAX_VALUE)}
    };

    private TextView chooserDistanceView;           // 选择距离
    /**
     * Labels parallel distanceParameters index for index.
     */
    private String[] distanceDisplays = {"不限", "<10km", "10-50km", "50-100km", "100-200km",
            "200-300km", ">300km"};
    /**
     * Bounds are the displayed kilometre limits multiplied by 1000, e.g. "10-50km" at index 2
     * sends {"10000","50000"}; entry 0 is null for "no limit".
     */
    private String[][] distanceParameters = {
            null, {"0", "10000"}, {"10000", "50000"}, {"50000", "100000"},
            {"100000", "200000"}, {"200000", "300000"},
            {"300000", String.valueOf(Integer.MAX_VALUE)}
    };

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recycler;
    private FactoryListClothAdapter adapter;

    // 数据加载相关
    private int currentPage = 1;
    /**
     * Incremented by every page-1 request; a response is applied only if its captured generation
     * still equals this value, so an older page-1 reply arriving after a newer one is dropped.
     */
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init methods, since each of them looks up views by id.
        setContentView(R.layout.activity_factory_list_cloth);

        initSystemBar();
        initToolBar();
        initSearchView();
        initChooser();
        initRecyclerView();
        // The first page is requested immediately with no filters set.
        loadFactoryList(currentPage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Closes this screen through AppManager; the call still falls through to the
                // superclass afterwards.
                AppManager.getInstance().finishActivity();
                break;
        }

        return super.onOptionsItemSelected(item);

    }


    //////////////////////////////////////////////init/////////////////////////////////////////////
    private void initSystemBar() {
        // System bar tinting only applies from KitKat on; older versions keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
            tintManager.setNavigationBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_factory_list_cloth_tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is hidden because the toolbar area is taken by the search view.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        final MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE,
                MaterialMenuDrawable.Stroke.THIN);
        // The arrow state makes the navigation icon act as a back button, handled by
        // android.R.id.home in onOptionsItemSelected.
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);

        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    private void initSearchView() {
        SearchView searchView = (SearchView) findViewById(R.id.activity_factory_list_cloth_tool_bar_search_view);
        searchView.setSubmitButtonEnabled(true);
        // Keeping the view expanded while clearing focus shows the input box without raising the
        // keyboard on launch.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();

        SearchView.SearchAutoComplete searchSrcText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchSrcText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting a query restarts the list from page 1 with the new name filter.
                factoryName = query;
                currentPage = 1;
                loadFactoryList(currentPage);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the text triggers a reload (dropping the name filter); typing
                // other text waits for an explicit submit.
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

        chooserServiceRangeView = (TextView) findViewById(R.id.activity_factory_list_cloth_chooser_service_range);
        chooserSizeView = (TextView) findViewById(R.id.activity_factory_list_cloth_chooser_size);
        chooserDistanceView = (TextView) findViewById(R.id.activity_factory_list_cloth_chooser_distance);

        chooserServiceRangeView.setOnClickListener(this);
        chooserSizeView.setOnClickListener(this);
        chooserDistanceView.setOnClickListener(this);

    }

    private void initRecyclerView() {

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_factory_list_cloth_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh keeps all current filters and just reloads the first page.
                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });

        recycler = (RecyclerView) findViewById(R.id.activity_factory_list_cloth_recycler_view);
        adapter = new FactoryListClothAdapter(this, factoryArrayList);
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                log("currentItem ; " + adapter.getCurrentItem());
                // When scrolling stops with the adapter's current item at the last index (for
                // example 19 of a 20-item list), the next page after currentPage is requested.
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

    // 数据加载........................................................................................
    private void loadFactoryList(final int page) {
        // Without a network the request is skipped and any refresh spinner is stopped so it does
        // not spin forever.
        if (!DeviceUtils.isNetConnected(this)) {
            Snackbar.make(recycler, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }

        // The refresh indicator doubles as a busy flag: a next-page load is refused while any load
        // is running, while page-1 loads always proceed.
        if (refreshLayout != null && refreshLayout.isRefreshing() && page != 1) {
            return;
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }

        // Page-1 requests start a new generation; next-page requests reuse the current one, so
        // they are discarded too if a page-1 reload began after them.
        final int generation = page == 1 ? ++loadGeneration : loadGeneration;
        final String accessToken = Token.getLocalAccessToken(this);
        SearchApi.getFactoryList(this, accessToken, factoryName,
                "0", factoryServiceRange, factorySize, factoryDistance,
                null, null, page, new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Ensures the spinner is shown even if it was turned off between the call
                        // and the request starting.
                        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(true);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        // Stale reply from a superseded request: ignored without touching the list
                        // or the spinner.
                        if (generation != loadGeneration) {
                            return;
                        }
                        // An empty later page means the end of the list; the existing items are
                        // kept and only a message is shown.
                        if (page != 1 && (response == null || response.length() == 0)) {
                            Snackbar.make(recycler, "没有更多的数据", Snackbar.LENGTH_SHORT).show();

                            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }

                        } else {

                            ArrayList<FactoryClothSearch> addFactorySearchArrayList =
                                    new ArrayList<>();

                            // Each element is parsed on its own; a JSONException on one element
                            // skips only that factory and the rest are still added.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject object = response.getJSONObject(i);
                                    FactoryClothSearch factory = new FactoryClothSearch();
                                    factory.setFactoryName(object.getString("factoryName"));
                                    factory.setFactoryType(object.getString("factoryType"));

                                    JSONArray sizeArray = object.getJSONArray("factorySize");
                                    // A size is stored only when the array has exactly two
                                    // entries; otherwise the factory keeps whatever default
                                    // FactoryClothSearch gives it.
                                    if (sizeArray != null && sizeArray.length() == 2) {
                                        factory.setFactorySize(new String[]{
                                                sizeArray.getString(0), sizeArray.getString(1)});
                                    }

                                    factory.setUserId(object.getString("uid"));
                                    factory.setFactoryServiceRange(object.getString("factoryServiceRange"));
                                    factory.setFactoryAddress(object.getString("factoryAddress"));
                                    factory.setFactoryDistance(object.getString("distance"));
                                    // The verification status is read from the nested "verify"
                                    // object.
                                    factory.setVerifyStatus(object.getJSONObject("verify").getString("status"));
                                    log("page = " + page);
                                    log("index = " + i);
                                    log("uid = " + factory.getUserId());
                                    log("factoryType = " + factory.getFactoryType());
                                    log("factoryName = " + factory.getFactoryName());
                                    log("factoryServiceRange : " + factory.getFactoryServiceRange());
                                    log("factorySize : " + Arrays.toString(factory.getFactorySize()));
                                    log("factoryAddress : " +factory.getFactoryAddress());
                                    log("factoryDistance : " + factory.getFactoryDistance());
                                    log("factoryVerifyStatus : " + factory.getVerifyStatus());
                                    addFactorySearchArrayList.add(factory);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                            if (page == 1) {
                                // Page 1 replaces the list, so a new search or filter does not mix
                                // with old results.
                                factoryArrayList.clear();      // 如果是第一页，清空原始数据
                            }

                            // 添加数据到列表
                            factoryArrayList.addAll(addFactorySearchArrayList);

                            adapter.notifyDataSetChanged();
                            // currentPage advances only after a successful load, so a failed
                            // next-page request is retried with the same page number on the next
                            // scroll.
                            currentPage = page;

                            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        // Any failure stops the spinner so that the busy check in loadFactoryList
                        // lets later loads through.
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        switch (statusCode) {
                            // A status of 0 means no HTTP status was received, reported as a
                            // connection problem rather than a server error code.
                            case 0:
                                Snackbar.make(recycler, "网络连接异常", Snackbar.LENGTH_SHORT).show();
                                break;
                            default:
                                Snackbar.make(recycler, "状态码：" + statusCode + " 数据加载失败", Snackbar.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        // Non-JSON failure bodies are routed to the JSON failure handler with a
                        // null body so both cases share the same spinner and message handling.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }


                });



    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {

        // Dispatches the three chooser labels registered in initChooser to their popups.
        int id = v.getId();
        switch (id) {
            case R.id.activity_factory_list_cloth_chooser_service_range:      //  工厂服务范围
                setUpServiceRange();
                break;

            case R.id.activity_factory_list_cloth_chooser_size:               // 工厂规模
                setUpSize();
                break;

            case R.id.activity_factory_list_cloth_chooser_distance:           // 距离
                setUpDistance();
                break;

            default:
                break;

        }
    }

    // 弹出工厂服务范围弹出窗口
    private void setUpServiceRange() {
        final ChooserServiceRangePopup serviceRangePopup = new ChooserServiceRangePopup(
                this, serviceRangeDisplays);
        serviceRangePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen label replaces the chooser text so the active filter stays visible.
                chooserServiceRangeView.setText(serviceRangeDisplays[position]);
                // Position 0 is "no limit" and clears the filter; any other position stores its
                // label.
                if (position == 0) {
                    factoryServiceRange = null;
                } else {
                    factoryServiceRange = serviceRangeDisplays[position];
                }

                // Dismissing before reloading, then restarting from page 1 so the new filter
                // applies to the whole list.
                serviceRangePopup.dismiss();
                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        serviceRangePopup.showAsDropDown(chooserServiceRangeView);
    }

    // 弹出工厂规模弹出窗口
    private void setUpSize() {
        final ChooserSizePopup sizePopup = new ChooserSizePopup(this, sizeDisplays);
        sizePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes both sizeDisplays and sizeParameters, so the shown label and
                // the sent range stay in step.
                chooserSizeView.setText(sizeDisplays[position]);
                if (position == 0) {
                    factorySize = null;
                } else {
                    // Stores the shared array element itself rather than a copy.
                    factorySize = sizeParameters[position];
                }

                sizePopup.dismiss();
                currentPage = 1;
                // A new size filter always reloads from page 1, replacing the current items.
                loadFactoryList(currentPage);
            }
        });
        sizePopup.showAsDropDown(chooserSizeView);
    }

    // 弹出距离弹出窗口
    private void setUpDistance() {
        final ChooserDistancePopup distancePopup = new ChooserDistancePopup(this, distanceDisplays);
        distancePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes both distanceDisplays and distanceParameters in the same way as
                // the size chooser.
                chooserDistanceView.setText(distanceDisplays[position]);
                if (position == 0) {
                    factoryDistance = null;
                } else {
                    factoryDistance = distanceParameters[position];
                }

                distancePopup.dismiss();
                currentPage = 1;
                // A new distance filter always reloads from page 1, replacing the current items.
                loadFactoryList(currentPage);
            }
        });
        distancePopup.showAsDropDown(chooserDistanceView);
    }

}
