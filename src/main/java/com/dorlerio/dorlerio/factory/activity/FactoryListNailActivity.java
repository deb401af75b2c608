/*
 * Shows a searchable, filterable, paged list of factories fetched from a search API. The toolbar
 * search box, three drop-down choosers (size, distance, free status) and the swipe-to-refresh
 * gesture each reset to page 1 and call loadFactoryList, while scrolling to the last item asks for
 * the next page. Filter choices are kept in fields that each request reads when it is sent.
 * Replies are parsed into FactoryNailSearch items in a shared list that backs the adapter; page 1
 * replaces the list and later pages append to it. The refresh spinner doubles as a busy flag, and
 * a generation counter drops success replies from superseded page 1 loads.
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
import com.dorlerio.dorlerio.factory.adapter.FactoryListNailAdapter;
import com.dorlerio.dorlerio.factory.bean.FactoryNailSearch;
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

public class FactoryListNailActivity extends BaseActivity
        implements View.OnClickListener {

    private TextView chooserSizeView, chooserDistanceView, chooserFreeStatusView;
    private RecyclerView recycler;
    private SwipeRefreshLayout refreshLayout;
    private FactoryListNailAdapter adapter;
    /**
     * The adapter is built with this instance, and the list is only cleared and filled in place,
     * never reassigned.
     */
    private ArrayList<FactoryNailSearch> factoryArrayList = new ArrayList<>();
    /**
     * Name filter from the search box; null means no name filter is sent.
     */
    private String factoryName;
    private String[] factorySize;
    /**
     * Labels and query ranges are matched by index: picking position 2 ("2-4人") sends {"2","4"}.
     * Position 0 has a null range, and Integer.MAX_VALUE serves as the open upper end of the last
     * band.
     */
    private String[] sizeDisplays = new String[]{"不限","<2人","2-4人",">4人"};
    private String[][] sizeParameters = new String[][]{null,{"0","2"},{"2","4"},{"4",String.valueOf(Integer.MAX_VALUE)}};
    private String[] factoryDistance;
    /**
     * Bounds are the labelled kilometres times 1000, so "1-5km" at position 2 sends
     * {"1000","5000"}; position 0 is null, meaning no distance filter.
     */
    private String[] distanceDisplays = new String[]{"不限", "<1km", "1-5km", "5-10km", ">10km"};
    private String[][] distanceParameters = new String[][]{
            null,{"0","1000"},{"1000","5000"},{"5000","10000"},{"10000",String.valueOf(Integer.MAX_VALUE)}
    };
    /**
     * Null means no free-status filter; otherwise it holds the chosen label text itself.
     */
    private String factoryFreeStatus;
    private String[] freeStatusDisplays = new String[]{"不限", "空闲", "忙碌"};
    /**
     * Last page that loaded successfully. It is set only in onSuccess, so a failed or empty later
     * page leaves it unchanged and the next scroll asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * Bumped by every page 1 load, so replies to requests made before it are ignored.
     */
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_list_nail);
        initSystemBar();
        initToolBar();
        initSearchView();
        initChooser();
        initRecyclerView();
        // Runs after every init step because the load reads recycler, refreshLayout and adapter,
        // which those steps assign.
        loadFactoryList(currentPage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Closes the screen through AppManager; the item is still passed on to super
                // afterwards.
                AppManager.getInstance().finishActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initSystemBar() {
        // Bar tinting is applied only on KitKat and later; older versions keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
            tintManager.setNavigationBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_factory_list_nail_tool_bar);
        toolbar.setBackgroundColor(Color.parseColor("#467EDC"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        MaterialMenuDrawable materialMenuIconCompat =
                new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    private void initSearchView() {
        SearchView searchView = (SearchView) findViewById(R.id.activity_factory_list_nail_tool_bar_search_view);
        searchView.setSubmitButtonEnabled(true);
        // Shows the query field expanded from the start, then clears focus so the field is not
        // focused when the screen opens.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        SearchView.SearchAutoComplete autoCompleteView =
                (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        autoCompleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting sets the name filter and restarts from page 1, keeping the size,
                // distance and free-status filters.
                factoryName = query;
                currentPage = 1;
                loadFactoryList(currentPage);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the text reloads, dropping the name filter; typing sends nothing
                // until the query is submitted.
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
        chooserSizeView =
                (TextView) findViewById(R.id.activity_factory_list_nail_chooser_size);
        chooserDistanceView =
                (TextView) findViewById(R.id.activity_factory_list_nail_chooser_distance);
        chooserFreeStatusView =
                (TextView) findViewById(R.id.activity_factory_list_nail_chooser_free_status);
        chooserSizeView.setOnClickListener(this);
        chooserDistanceView.setOnClickListener(this);
        chooserFreeStatusView.setOnClickListener(this);
    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_factory_list_nail_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe has already turned the spinner on, which is why loadFactoryList lets
                // page 1 through even while refreshing.
                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        recycler = (RecyclerView) findViewById(R.id.activity_factory_list_nail_recycler_view);
        adapter = new FactoryListNailAdapter(this, factoryArrayList);
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                log("currentItem ; " + adapter.getCurrentItem());
                // When scrolling stops and the adapter's current item is the last index, the page
                // after the last loaded one is requested; loadFactoryList drops that request while
                // the spinner is showing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    if (adapter.getCurrentItem() == factoryArrayList.size() - 1)
                        loadFactoryList(currentPage + 1);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Starts an asynchronous fetch of one page with the current filters. Page 1 always goes ahead
     * and bumps loadGeneration; a later page is skipped while the spinner is showing, so scroll
     * events do not stack requests. The list, adapter, currentPage and spinner state are changed
     * only in the reply callbacks.
     */
    private void loadFactoryList(final int page) {
        // With no connection only a message is shown and the spinner is stopped. No request is
        // made and the page stays unchanged.
        if (!DeviceUtils.isNetConnected(FactoryListNailActivity.this)) {
            Snackbar.make(recycler, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        } else {
            // The spinner acts as an in-flight flag: a scroll asking for page 3 during any load is
            // dropped, but page 1 from a filter, search or swipe is sent anyway.
            if (refreshLayout == null || !refreshLayout.isRefreshing() || page == 1) {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(true);
                // Page 1 takes a new generation and later pages reuse the current one, so a page 2
                // request sent before a filter change also goes stale once the new page 1 starts.
                final int generation = page == 1 ? ++loadGeneration : loadGeneration;
                // The token is read again on each request rather than kept in a field.
                String access_token = Token.getLocalAccessToken(FactoryListNailActivity.this);
                SearchApi.getFactoryList(FactoryListNailActivity.this, access_token, factoryName,
                        "3", null, factorySize, factoryDistance, null, factoryFreeStatus, page,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // Turns the spinner on if it is off by the time the request
                                // actually starts.
                                if (refreshLayout != null && !refreshLayout.isRefreshing())
                                    refreshLayout.setRefreshing(true);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONArray response) {
                                super.onSuccess(statusCode, headers, response);
                                // A newer page 1 load started after this request was sent, so
                                // these items are discarded rather than mixed into the new
                                // results.
                                if (generation != loadGeneration)
                                    return;
                                // An empty later page means the end of the list and leaves
                                // currentPage as it was. An empty page 1 goes to the else branch
                                // and empties the list, so a filter with no matches shows nothing.
                                if (page != 1 && (response == null || response.length() == 0)) {
                                    Snackbar.make(recycler, "没有更多的数据", Snackbar.LENGTH_SHORT).show();
                                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                        refreshLayout.setRefreshing(false);
                                    }
                                } else {
                                    ArrayList<FactoryNailSearch> addFactorySearchArrayList =
                                            new ArrayList<FactoryNailSearch>();
                                    // Each item is parsed on its own: a missing key or a wrong
                                    // type throws JSONException, which skips just that item and
                                    // keeps the rest of the page.
                                    for (int index = 0; index < response.length(); index++) {
                                        try {
                                            JSONObject dataObject = response.getJSONObject(index);
                                            FactoryNailSearch searchBean = new FactoryNailSearch();
                                            searchBean.setFactoryName(dataObject.getString("factoryName"));
                                            searchBean.setFactoryType(dataObject.getString("factoryType"));
                                            JSONArray factorySizeArray = dataObject.getJSONArray("factorySize");
                                            // A two-entry array is copied as a pair; any other
                                            // length leaves the item's size unset.
                                            if (factorySizeArray != null && factorySizeArray.length() == 2) {
                                                searchBean.setFactorySize(new String[]{factorySizeArray.getString(0), factorySizeArray.getString(1)});
                                            }
                                            searchBean.setUserId(dataObject.getString("uid"));
                                            searchBean.setFactoryAddress(dataObject.getString("factoryAddress"));
                                            searchBean.setFactoryDistance(dataObject.getString("distance"));
                                            searchBean.setFactoryFreeStatus(dataObject.getString("factoryFreeTime"));
                                            searchBean.setFactoryTag(dataObject.getString("tag"));
                                            // verify must be an object holding status, or the
                                            // whole item is skipped by the catch below.
                                            searchBean.setVerifyStatus(dataObject.getJSONObject("verify").getString("status"));
                                            log("page = " + page);
                                            log("index = " + index);
                                            log("uid = " + searchBean.getUserId());
                                            log("factoryType = " + searchBean.getFactoryType());
                                            log("factoryName = " + searchBean.getFactoryName());
                                            log("factorySize : " + Arrays.toString(searchBean.getFactorySize()));
                                            log("factoryAddress : " + searchBean.getFactoryAddress());
                                            log("factoryDistance : " + searchBean.getFactoryDistance());
                                            log("factoryTag : " + searchBean.getFactoryTag());
                                            log("factoryFreeTime : " + searchBean.getFactoryFreeStatus());
                                            log("factoryVerifyStatus : " + searchBean.getVerifyStatus());
                                            addFactorySearchArrayList.add(searchBean);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Clearing happens only after parsing, so the old list stays
                                    // visible until the new page 1 reply arrives.
                                    if (page == 1)
                                        factoryArrayList.clear();
                                    factoryArrayList.addAll(addFactorySearchArrayList);
                                    adapter.notifyDataSetChanged();
                                    // Recorded only after the items are in, so the next scroll to
                                    // the end asks for page + 1.
                                    currentPage = page;
                                    if (refreshLayout != null && refreshLayout.isRefreshing())
                                        refreshLayout.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                // Failures have no generation check, so any failing request stops
                                // the spinner and shows a message.
                                if (refreshLayout != null && refreshLayout.isRefreshing())
                                    refreshLayout.setRefreshing(false);
                                // Status 0 means no HTTP status came back and is shown as a
                                // connection error; any other code is shown in the message.
                                switch (statusCode) {
                                    case 0:
                                        Snackbar.make(recycler, "网络连接异常", Snackbar.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        Snackbar.make(recycler, "状态码：" + statusCode + " 数据加载失败",
                                                Snackbar.LENGTH_SHORT).show();
                                        break;
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable throwable, JSONArray errorResponse) {
                                // The array and string failure forms forward here to the
                                // JSONObject form so all failures share one handling; their bodies
                                // are not used.
                                onFailure(statusCode, headers, throwable, (JSONObject) null);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseString, Throwable throwable) {
                                onFailure(statusCode, headers, throwable, (JSONObject) null);
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each chooser view opens its own popup; other ids are ignored.
        int vId = v.getId();
        switch (vId) {
            case R.id.activity_factory_list_nail_chooser_size:
                setUpSize();
                break;
            case R.id.activity_factory_list_nail_chooser_distance:
                setUpDistance();
                break;
            case R.id.activity_factory_list_nail_chooser_free_status:
                setUpFreeStatus();
                break;
        }
    }

    private void setUpSize() {
        // A new popup is built on each click; choosing an entry sets the filter, updates the
        // label, closes the popup and reloads from page 1.
        final ChooserSizePopup sizePopup =
                new ChooserSizePopup(FactoryListNailActivity.this, sizeDisplays);
        sizePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both sizeDisplays and sizeParameters, so the two arrays must
                // keep the same length and order.
                chooserSizeView.setText(sizeDisplays[position]);
                if (position == 0) {
                    // Position 0 ("不限") clears the filter; sizeParameters[0] is null as well, so
                    // both branches give the same result there.
                    factorySize = null;
                } else {
                    factorySize = sizeParameters[position];
                }
                sizePopup.dismiss();
                // Page 1 bumps loadGeneration, so replies still pending under the old size filter
                // are ignored.
                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        sizePopup.showAsDropDown(chooserSizeView);
    }

    private void setUpDistance() {
        // Same flow as the size chooser, using distanceDisplays and distanceParameters.
        final ChooserDistancePopup distancePopup =
                new ChooserDistancePopup(FactoryListNailActivity.this, distanceDisplays);
        distancePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both distanceDisplays and distanceParameters, so they must stay
                // aligned; picking ">10km" sends {"10000", Integer.MAX_VALUE as text}.
                chooserDistanceView.setText(distanceDisplays[position]);
                if (position == 0) {
                    factoryDistance = null;
                } else {
                    factoryDistance = distanceParameters[position];
                }
                distancePopup.dismiss();
                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        distancePopup.showAsDropDown(chooserDistanceView);
    }

    private void setUpFreeStatus() {
        // Same flow as the other choosers, but the filter value comes from the display array, so
        // there is no separate parameter table.
        final ChooserFreeStatusPopup freeStatusPopup =
                new ChooserFreeStatusPopup(FactoryListNailActivity.this, freeStatusDisplays);
        freeStatusPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooserFreeStatusView.setText(freeStatusDisplays[position]);
                // The display text itself is sent as the filter value. "不限" at position 0 clears
                // the filter, as size and distance do.
                if (position == 0) {
                    factoryFreeStatus = null;
                } else {
                    factoryFreeStatus = freeStatusDisplays[position];
                }
                freeStatusPopup.dismiss();
                // Resetting to page 1 makes the reload replace the list instead of appending to
                // it.
                currentPage = 1;
                loadFactoryList(currentPage);
            }
        });
        freeStatusPopup.showAsDropDown(chooserFreeStatusView);
    }
}
