/*
 * Shows a searchable, paged list of buy entries fetched through SearchApi. onCreate sets up the
 * bars, the spinner, the search box and the RecyclerView, then loads page 1. Pressing search
 * reloads page 1 under a new searchSerial. Scrolling to the end loads currentPage + 1. Responses
 * from an older search, or for a page no newer than currentPage, are dropped. Page 1 replaces
 * listpath and later pages append to it. The loading flag keeps scroll-triggered requests from
 * stacking. listpath is the same list the adapter renders, so every change to it is followed by
 * notifyDataSetChanged.
 */
package com.dorlerio.dorlerio.material.sale.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.SearchApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.material.sale.adapter.ViewBuyListAdapter;
import com.dorlerio.dorlerio.material.sale.bean.ViewBuyListBean;
import com.dorlerio.custom.utils.DeviceUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewBuyActivity extends BaseActivity {

    /**
     * Labels shown in the spinner; the selected label itself is stored in type and sent to the API
     * unchanged.
     */
    static String[] searchtype = {"面料", "辅料"};
    //recyceleradapter用的数据池
    private ArrayList<ViewBuyListBean> listpath = new ArrayList<>();
    //当前显示的是多少页
    private int currentPage = 1;
    //每次新搜索递增，用于丢弃旧搜索的返回结果
    private int searchSerial;
    //是否有请求尚未返回
    private boolean loading;
    private ViewBuyListAdapter viewBuyListAdapter;
    private Spinner activity_view_buy_spinner_searchtype;
    private Button activity_view_buy_button_search;
    private EditText activity_view_buy_edittext_search;
    private RecyclerView activity_view_buy_recyceler_list;
    private TextView activity_view_buy_noresult;

    //选择查询类型
    public String type;
    //查询的关键字
    private String keyword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before setListView and the first load, because both use views that init
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_buy);
        initSystemBar();
        initToolBar();
        init();
        setListView();
        //开始搜索数据
        loadViewBuyList(currentPage);

    }


    private void initSystemBar() {
        // The status bar tint is applied only from KitKat upward; older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            {
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                // enable status bar tint
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
            }
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_view_buy_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The arrow icon set as the toolbar navigation icon delivers android.R.id.home to
        // onOptionsItemSelected.
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN
        );
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
    }


    //    toolbar点击返回
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Closes this screen through AppManager rather than calling finish directly.
                AppManager.getInstance().finishActivity();

            default:
                break;
        }


        return super.onOptionsItemSelected(item);


    }

    public void init() {
        activity_view_buy_spinner_searchtype = (Spinner) findViewById(R.id.activity_view_buy_spinner_searchtype);
        activity_view_buy_noresult = (TextView) findViewById(R.id.activity_view_buy_noresult);
        activity_view_buy_edittext_search = (EditText) findViewById(R.id.activity_view_buy_edittext_search);
        activity_view_buy_button_search = (Button) findViewById(R.id.activity_view_buy_button_search);
        activity_view_buy_recyceler_list = (RecyclerView) findViewById(R.id.activity_view_buy_recyceler_list);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, searchtype);
        activity_view_buy_spinner_searchtype.setAdapter(adapter);
        activity_view_buy_spinner_searchtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs whenever the spinner selection changes, so type always follows the visible
                // choice once a selection has been made.
                type = searchtype[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        activity_view_buy_button_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting to page 1 makes loadViewBuyList start a new serial and replace the
                // list instead of appending.
                currentPage = 1;
                loadViewBuyList(currentPage);
            }
        });
    }

    private void setListView() {
        LinearLayoutManager mManager = new LinearLayoutManager(this);
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        activity_view_buy_recyceler_list.setLayoutManager(mManager);
        viewBuyListAdapter = new ViewBuyListAdapter(this, listpath);
        activity_view_buy_recyceler_list.setAdapter(viewBuyListAdapter);
        activity_view_buy_recyceler_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped, the adapter's current item
                // is the last index (19 for 20 items), and no request is pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        &&
                        viewBuyListAdapter.getCurrentItem() == listpath.size() - 1
                        && !loading) {

                    loadViewBuyList(currentPage + 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 按查询类型和关键词将buy列表加载进列表
     * page     页码，为1时清空原有数据
     */
    private void loadViewBuyList(final int page) {
        // Without a network connection only a toast is shown; no request is made and loading is
        // left unchanged.
        if (!DeviceUtils.isNetConnected(ViewBuyActivity.this)) {
            Toast.makeText(ViewBuyActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // The keyword is read from the edit text on every call, including next-page loads.
            keyword = activity_view_buy_edittext_search.getText().toString().trim();
            log("searchtype is  " + type + "   keywords     " + keyword);
            // Page 1 starts a new search by incrementing searchSerial, while later pages reuse it.
            // With searchSerial at 2, a search makes it 3 and a later page-2 load also carries 3.
            // If another search moves it to 4 first, the page-2 reply with serial 3 is ignored.
            final int serial = page == 1 ? ++searchSerial : searchSerial;
            // Set before the request and cleared in onFinish, which blocks the scroll listener
            // from firing duplicate loads.
            loading = true;
            SearchApi.getViewBuyList(ViewBuyActivity.this, Token.getLocalAccessToken(ViewBuyActivity.this), keyword, type, page,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                            super.onSuccess(statusCode, headers, response);
                            // Drops stale replies. Take currentPage at 3: a reply for page 2 or 3
                            // is ignored. Page 1 is always accepted while its serial is current.
                            if (serial != searchSerial || page != 1 && page <= currentPage) {
                                return;
                            }


                            // An empty page 1 clears the old results and shows the no-result view.
                            // An empty later page leaves the list as it is. Both cases show a
                            // toast.
                            if (response == null || response.length() == 0) {
                                if (page == 1) {
                                    listpath.clear();
                                    viewBuyListAdapter.notifyDataSetChanged();
                                    activity_view_buy_noresult.setVisibility(View.VISIBLE);
                                }
                                Toast.makeText(ViewBuyActivity.this, "无更多数据", Toast.LENGTH_SHORT).show();

                            } else {
                                List<ViewBuyListBean> viewBuyListBeans = new ArrayList<ViewBuyListBean>();

                                for (int i = 0; i < response.length(); i++) {
                                    try {
                                        JSONObject object = response.getJSONObject(i);
                                        ViewBuyListBean order = new ViewBuyListBean();
                                        // Only the first photo is kept; an empty array leaves the
                                        // photo unset. A missing key makes getJSONArray or
                                        // getString throw, so that one object is skipped and the
                                        // loop carries on with the rest.
                                        if (object.getJSONArray("photo").length() != 0) {
                                            order.setPhoto(object.getJSONArray("photo").get(0) + "");
                                        }
                                        order.setCreateAt(object.getString("createdAt"));
                                        order.setAmount(object.getString("amount"));
                                        order.setFactoryUid(object.getString("factoryUid"));
                                        order.setDescription(object.getString("description"));
                                        order.setType(object.getString("type"));
                                        order.setId(object.getString("id"));
                                        order.setUnit(object.getString("unit"));
                                        order.setCreateAt(object.getString("createdAt"));
                                        order.setStatus(object.getString("status"));
                                        order.setFactoryUid(object.getString("factoryUid"));
                                        order.setName(object.getString("name"));
                                        viewBuyListBeans.add(order);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                // Old items are cleared only once new results have arrived, so the
                                // list never goes blank while a request is in flight.
                                if (page == 1) {
                                    listpath.clear();
                                }
                                listpath.addAll(viewBuyListBeans);
                                viewBuyListAdapter.notifyDataSetChanged();
                                activity_view_buy_noresult.setVisibility(View.GONE);
                                // currentPage advances only on a non-empty reply, so after an
                                // empty page the next scroll asks for the same page again.
                                currentPage = page;
                            }

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Only the current search's request clears loading, so an older
                            // request finishing cannot unlock scrolling while a newer one is still
                            // running.
                            if (serial == searchSerial) {
                                loading = false;
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                            // Only 400 and 401 produce a message; any other failure code is silent
                            // here.
                            if (statusCode == 400) {
                                Toast.makeText(ViewBuyActivity.this, "400: 您尚未登录", Toast.LENGTH_SHORT).show();
                            } else if (statusCode == 401) {
                                Toast.makeText(ViewBuyActivity.this, "401: 您长时间未登录，请返回重新登录", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
}
