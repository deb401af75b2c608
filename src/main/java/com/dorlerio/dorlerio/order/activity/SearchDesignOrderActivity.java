/*
 * Shows a paged list of design orders that match a keyword typed by the user. GeneralListView asks
 * for pages through OnLoadDataListener, and loadListData reads the current search text, requests
 * that page, and turns each JSON item into a SearchDesginOrderBean. Beans go into listpath, the
 * list the adapter displays; page 1 replaces the contents and later pages append. The search
 * button clears the list and calls reloadData so loading starts again. An empty page sets load
 * state 3, a failure or parse error sets 2, and a page that was added sets 4.
 */
package com.dorlerio.dorlerio.order.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.order.SearchDesginOrderBean;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.adapter.SearchDesginListAdapter;
import com.dorlerio.custom.view.GeneralListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDesignOrderActivity extends BaseActivity {
    GeneralListView order_search_design_list;
    SearchDesginListAdapter searchDesginListAdapter;
    EditText search_design_order_edittext_search;
    Button search_design_order_button_search;
    /**
     * Backing list passed to the adapter; loadListData changes it and then calls
     * notifyDataSetChanged.
     */
    List<SearchDesginOrderBean> listpath = new ArrayList<>();
    /**
     * Read again on every page load, so text edited between pages changes the query for the later
     * pages.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_design_order);
        initToolbar();
        init();
        // init's click listener uses order_search_design_list, which is only assigned here; it
        // works because a click can only happen after onCreate returns.
        initView();

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        search_design_order_edittext_search = (EditText) findViewById(R.id.search_design_order_edittext_search);
        search_design_order_button_search = (Button) findViewById(R.id.search_design_order_button_search);
        search_design_order_button_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before the reload empties the old results at once instead of waiting
                // for page 1.
                listpath.clear();
                order_search_design_list.reloadData();
            }
        });
    }

    public void initView() {
        order_search_design_list = (GeneralListView) findViewById(R.id.order_search_design_list);
        searchDesginListAdapter = new SearchDesginListAdapter(listpath, this);
        order_search_design_list.setAdapter(searchDesginListAdapter);
        order_search_design_list.setLayoutManager(new LinearLayoutManager(this));
        order_search_design_list.setOnLoadDataListener(new GeneralListView.OnLoadDataListener() {
            @Override
            public void onLoadData(int page) {
                // The page number is sent as a string; the value "1" is also what triggers the
                // replace at the clear step.
                loadListData(String.valueOf(page));
            }
        });
        // Starts the first load as soon as the list is wired, with an empty keyword unless text is
        // already present.
        order_search_design_list.startLoadData();
    }


    public void loadListData(final String page) {
        keyword = search_design_order_edittext_search.getText().toString().trim();
        OrderApi.getSearchDesignOrderList(this, Token.getLocalAccessToken(this), keyword, page, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // An empty page leaves listpath untouched and only sets state 3.
                if (response.length() == 0) {
                    order_search_design_list.setLoadState(3);
                } else {
                    // Beans are collected locally first, so a parse error returns before any item
                    // of that page reaches listpath.
                    List<SearchDesginOrderBean> searchDesginOrderBeans = new ArrayList<SearchDesginOrderBean>();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            SearchDesginOrderBean designBean = new SearchDesginOrderBean();
                            JSONArray photoArray = object.getJSONArray("photo");
                            List<String> item_photo = new ArrayList<>();
                            if (photoArray.length() != 0) {
                                // A photo array of 2 keeps both entries, and one of 5 keeps
                                // entries 0 to 2.
                                if (photoArray.length() <= 3) {
                                    for (int j = 0; j < photoArray.length(); j++) {
                                        item_photo.add(photoArray.get(j).toString());
                                    }
                                } else if (photoArray.length() > 3) {
                                    // only the first three photos are shown
                                    for (int m = 0; m < 3; m++) {
                                        item_photo.add(photoArray.get(m).toString());
                                    }

                                }

                            }
                            designBean.setPhoto(item_photo);
                            designBean.setCreateAt(object.getString("createdAt"));
                            designBean.setId(object.getString("id"));
                            designBean.setStatus(object.getString("status"));
                            designBean.setTitle(object.getString("name"));
                            designBean.setDescription(object.getString("description"));
                            designBean.setUid(object.getString("userUid"));
                            designBean.setBidWinnerId(object.getString("orderWinnerId"));
                            // Owner is "0" when the item's userUid equals the local profile uid
                            // turned to text, and "1" for anyone else.
                            if (object.getString("userUid").equals(Profile.getLocal((SearchDesignOrderActivity.this)).getUid() + ""))
                                designBean.setOwner("0");
                            else designBean.setOwner("1");

                            searchDesginOrderBeans.add(designBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            order_search_design_list.setLoadState(2);
                            return;
                        }
                    }
                    // Page 1 replaces the list and later pages append, so a reload does not
                    // duplicate rows.
                    if (page.equals("1"))
                        listpath.clear();
                    listpath.addAll(searchDesginOrderBeans);

                    searchDesginListAdapter.notifyDataSetChanged();

                    order_search_design_list.setLoadState(4);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                order_search_design_list.setLoadState(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure with a non-JSON body reuses the JSON failure handler with a null
                // response, so both paths set state 2.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });


    }

}
