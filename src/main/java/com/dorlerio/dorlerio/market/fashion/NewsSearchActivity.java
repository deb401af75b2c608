/*
 * Lets the user search news by keyword and lists the matches with NewsListAdapter, in a
 * GeneralListView that has paging turned off. onCreate sets up the toolbar, then the list, then
 * the SearchView. initSearchView must run after initView, since it uses the searchView field that
 * initView fills. Submitting a query stores it in keyword and calls loadSearchData, which sends a
 * GET to /api/search on the news host with the access token and the keyword. A non-empty JSON
 * array replaces the results shown and hides the keyboard, while an empty one only shows a toast
 * and keeps the earlier results.
 */
package com.dorlerio.dorlerio.market.fashion;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.view.GeneralListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class NewsSearchActivity extends BaseActivity {
    private SearchView searchView;
    private GeneralListView listView;
    private NewsListAdapter adapter;
    private ArrayList<NewsItemBean> newsItemList;
    /**
     * Set on submit and cleared when the text field is emptied. It is sent as the keyword request
     * parameter.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_searchview);

        initToolbar();

        initView();
        initSearchView();
    }

    private void initView() {
        searchView = (SearchView) findViewById(R.id.fashionnews_searchview);
        listView = (GeneralListView) findViewById(R.id.fashion_news_search_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        newsItemList = new ArrayList<>();
        adapter = new NewsListAdapter(this, newsItemList);
        listView.setAdapter(adapter);
        // Each search is one request with no further pages. Load state 4 is set before any search,
        // which is the same state set after results arrive.
        listView.setPaging(false);
        listView.setLoadState(4);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the screen closes, the keyboard is hidden through the SearchView's window
                // token, but only when the input method is active.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }
                AppManager.getInstance().finishActivity();
            }
        });
    }

    private void initSearchView() {
        // With no submit button, a search starts from the keyboard's submit action, which reaches
        // onQueryTextSubmit.
        searchView.setSubmitButtonEnabled(false);
        searchView.setIconifiedByDefault(false);
        // The field is shown expanded from the start. clearFocus then drops the focus that
        // expanding gives it, so the keyboard does not open as soon as the screen appears.
        searchView.setIconified(false);
        searchView.clearFocus();
        // search_src_text is the SearchView's inner text field. Its text is set to 15sp.
        SearchView.SearchAutoComplete textView= (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        EditText editTextView = (EditText) searchView.findViewById(R.id.search_src_text);
        // A cursor drawable of 0 makes the cursor take the text color
        try {
            // Reflection reaches a private TextView field. If that field is missing on a platform
            // version, the exception is caught and printed, and the cursor keeps its default look.
            Field mCursorDrawableRes = TextView.class.getDeclaredField(("mCursorDrawableRes"));
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(editTextView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled here, so the SearchView performs no
                // action of its own.
                keyword = query;
                loadSearchData();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Emptying the field resets keyword but leaves the results shown.
                if (newText.isEmpty()) {
                    keyword = null;
                }
                return true;
            }
        });
    }

    private void loadSearchData() {
        // With no network, only a toast is shown: keyword is kept and no request is sent.
        if (!DeviceUtils.isNetConnected(this)) {
            Toast.makeText(this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("access_token", Token.getLocal(this).getAccessToken());
            // The keyword is sent exactly as typed, without trimming.
            params.put("keyword", keyword);

            Client.getAppClient().get(this,Client.getNewsHostName()+"/api/search", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.log(new String(responseBody));
                    Type collectionType = new TypeToken<ArrayList<NewsItemBean>>() {
                    }.getType();
                    // The body must be a JSON array of news objects to parse into the list.
                    ArrayList<NewsItemBean> moreData = new Gson().fromJson(new String(responseBody), collectionType);
                    // Example: searching a term that matches nothing returns [], so a toast
                    // appears and the results of the previous search stay on screen.
                    if (moreData.size() == 0) {
                        Toast.makeText(NewsSearchActivity.this, "抱歉，没有找到您想要的信息", Toast.LENGTH_SHORT).show();
                    } else{
                        // The shared list is refilled in place. Passing that same instance to
                        // adapter.addAll keeps the adapter's reference and triggers a redraw of
                        // all rows.
                        newsItemList.clear();
                        newsItemList.addAll(moreData);
                        adapter.addAll(newsItemList);
                        listView.setLoadState(4);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard once the results are shown.
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Logs the body, or an empty string when it is null, along with the status
                    // code and the error message. Only a toast follows: the list and its load
                    // state are left unchanged.
                    LogUtil.log((responseBody == null ? "" : new String(responseBody)) + "statusCode" + statusCode + "throwadble" + (error == null ? null : error.getMessage()));
                    Toast.makeText(NewsSearchActivity.this, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
