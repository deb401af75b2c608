/*
 * Shows the news items of one category, whose name arrives as an intent extra, in a
 * GeneralListView backed by NewsListAdapter. The list has this activity as its OnLoadDataListener,
 * and each onLoadData call sends a GET to /api/category on the news host, then parses the JSON
 * array into NewsItemBean objects. The activity and the adapter share one ArrayList: page 1 clears
 * it, and later pages append to it. After each response a load state tells the list whether the
 * page came back empty, came back with items, or failed.
 */
package com.dorlerio.dorlerio.market.fashion;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.custom.view.GeneralListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NewsListActivity extends BaseActivity implements GeneralListView.OnLoadDataListener {


    /**
     * Intent extra key under which callers such as NewsTypeAdapter pass the category name. The
     * name is also used as the toolbar title.
     */
    public static final String CATEGORY_FLAG = "category_flag";
    private GeneralListView listView;
    private NewsListAdapter adapter;
    private ArrayList<NewsItemBean> newsItemList;
    /**
     * Replaced in onCreate by the extra, which must be present, since category.equals is called on
     * it afterwards.
     */
    private String category = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        category = getIntent().getStringExtra(CATEGORY_FLAG);
        initToolbar();
        listView = (GeneralListView) findViewById(R.id.recycler_news_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The same list instance goes to the adapter, so onLoadData's in-place changes are what
        // the adapter shows.
        newsItemList = new ArrayList<>();
        adapter = new NewsListAdapter(this, newsItemList);
        listView.setAdapter(adapter);
        listView.setPaging(!category.equals("最新"));  // "最新" is asked for without a page: a next page would repeat it
        listView.setOnLoadDataListener(this);
        listView.startLoadData();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(category);
        // The navigation icon closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onLoadData(final int page) {
        // With no network, only a toast is shown: no request is sent and no load state is set.
        if (!DeviceUtils.isNetConnected(this)) {
            Toast.makeText(this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            // The token is always sent. Category, page and a page size of 10 are added only for
            // categories other than "最新".
            params.put("access_token", Token.getLocal(this).getAccessToken());
            if (!category.equals("最新")) {
                params.put("category", category);
                params.put("page", page);
                params.put("limit", 10);
            }
            Client.getAppClient().get(this, Client.getNewsHostName()+"/api/category", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A null body leaves both the list and its load state as they were.
                    if (responseBody!=null){
                        Type collectionType = new TypeToken<ArrayList<NewsItemBean>>() {
                        }.getType();
                        ArrayList<NewsItemBean> moreData = new Gson().fromJson(new String(responseBody), collectionType);
                        // Page 1 is a fresh load. The old items are removed and the list's wrapper
                        // is notified before the new items are added, so stale rows are not shown.
                        if (page==1){
                            newsItemList.clear();
                            listView.getWrapper().notifyDataSetChanged();
                        }
                        // Example: page 1 returns 10 items and the list holds 10, with state 4.
                        // Page 2 returns 10 more and the list grows to 20. Page 3 returns [] and
                        // the list stays at 20, with state 3.
                        if (moreData.size()==0){
                            listView.setLoadState(3);
                        }else{
                            newsItemList.addAll(moreData);
                            listView.setLoadState(4);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Any HTTP failure sets state 2 and shows a toast, and the items already
                    // loaded stay in the list.
                    listView.setLoadState(2);
                    Toast.makeText(NewsListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
