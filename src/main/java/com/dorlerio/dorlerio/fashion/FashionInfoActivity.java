/*
 * Fetches article lists over HTTP and shows them in two ListViews: a pinned list loaded once at
 * creation, and a main list that is refilled after each category button tap, search submission or
 * clearing of the search box. Every load checks connectivity first and shows a Snackbar instead of
 * sending a request when offline. Each successful JSON array response is parsed element by element
 * into ArticleListItem objects, which replace the contents of the list field behind the matching
 * adapter before that adapter is notified. All main-list requests share the counter
 * mainRequestSeq, so only the success response of the most recent one is applied. onCreate must
 * build the views before any load starts, because the loads and their callbacks use those views.
 */
package com.dorlerio.dorlerio.fashion;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.FashionApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.fashion.adapter.ArticleListMainAdapter;
import com.dorlerio.dorlerio.fashion.adapter.ArticleListTopAdapter;
import com.dorlerio.dorlerio.fashion.bean.ArticleListItem;
import com.dorlerio.custom.utils.DeviceUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Article screen with three category buttons (child, man, woman), a list of pinned articles on
 * top, a main article list below, and a search box in the toolbar. The main list shows the result
 * of the latest category or search request.
 */
public class FashionInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three buttons act as tabs. Red text marks the category chosen last, and onClick recolors
     * all three on each tap. The list fields further down are never reassigned: each response
     * clears them and refills them in place, and the adapters were built with these same
     * instances.
     */
    private TextView childButton, manButton, womanButton;
    // 置顶文章的列表
    private ListView topListView;
    // 下部分主要文章的列表
    private ListView mainListView;
    // 置顶文章的适配器
    private ArticleListTopAdapter topAdapter;
    // 主要文章列表的适配器
    private ArticleListMainAdapter mainAdapter;
    // 置顶的文章列表的文章数据源
    private ArrayList<ArticleListItem> topArticleList = new ArrayList<>();
    // 主要文章列表的文章数据源
    private ArrayList<ArticleListItem> mainArticleList = new ArrayList<>();
    // 主要文章列表最近一次请求的序号
    private int mainRequestSeq;

    /**
     * Setup runs in a fixed order: layout, toolbar, status bar, search box and views, then the two
     * initial loads. Reordering it breaks lookups and callbacks that assume earlier steps ran.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every init method below finds its views in it by
        // id.
        setContentView(R.layout.activity_fashion_info);
        initToolBar();
        initSystemBar();
        initSearchView();
        // initView must run before the loads, since both the offline Snackbar and the response
        // callbacks use topListView, mainListView and the adapters it assigns.
        initView();
        loadTopArticleList();
        // The child category loads at start to match the child button that initView highlights.
        // When online, this first main request takes sequence number 1.
        loadChildArticleList();
    }

    /**
     * Only the home item is handled here. Every item, home included, still goes on to the
     * superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // With the toolbar installed as the support action bar, a tap on its navigation arrow
            // arrives here as android.R.id.home.
            case android.R.id.home:
                AppManager.getInstance().finishActivity();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * initialize system bar
     */
    private void initSystemBar() {
        // Status bar tinting is applied only on API 19 (KITKAT) and above. Older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    /**
     * initialize tool bar
     */
    private void initToolBar() {
        // The toolbar has to become the support action bar before getSupportActionBar can return
        // an ActionBar for it. The null check covers the case where none is returned.
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_fashion_info_tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // 设置ActionBar的相关配置
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The navigation icon is a white, thin-stroke MaterialMenuDrawable fixed in its arrow
        // state. Its taps are handled as home in onOptionsItemSelected.
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE,
                MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);

        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    /**
     * Sets up the toolbar search box. Submitting a query starts a search load into the main list,
     * and clearing the text reloads the child category.
     */
    private void initSearchView() {
        SearchView searchView = (SearchView) findViewById(R.id.activity_fashion_info_tool_bar_search_view);
        searchView.setSubmitButtonEnabled(true);
        // The field stays expanded rather than collapsing to an icon. clearFocus then takes focus
        // away, so the field is not focused as soon as the screen opens.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();

        // search_src_text is the id of the text field inside the appcompat SearchView. The cast
        // relies on that field being a SearchAutoComplete.
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                loadSearchArticleList(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing sends no request. Only text that becomes empty, for example when the box
                // is cleared, triggers a load, and that load is always the child category,
                // whichever button is red.
                if (newText.isEmpty()) {
                    loadChildArticleList();
                }
                return true;
            }
        });
    }

    /**
     * Ids other than the three buttons fall through the switch and do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // 童装
            case R.id.activity_fashion_info_button_child:
                // The main list is hidden before the new request and becomes visible again only
                // when a current success response holds at least one article. If the request
                // fails, returns an empty array or is superseded, the list stays hidden.
                mainListView.setVisibility(View.GONE);
                childButton.setTextColor(Color.RED);
                manButton.setTextColor(Color.WHITE);
                womanButton.setTextColor(Color.WHITE);
                loadChildArticleList();
                break;
            // 男装
            case R.id.activity_fashion_info_button_man:
                mainListView.setVisibility(View.GONE);
                childButton.setTextColor(Color.WHITE);
                manButton.setTextColor(Color.RED);
                womanButton.setTextColor(Color.WHITE);
                loadManArticleList();
                break;
            // 女装
            case R.id.activity_fashion_info_button_woman:
                mainListView.setVisibility(View.GONE);
                childButton.setTextColor(Color.WHITE);
                manButton.setTextColor(Color.WHITE);
                womanButton.setTextColor(Color.RED);
                loadWomanArticleList();
                break;
        }
    }

    /**
     * Looks up the buttons and lists, registers this activity as the click listener for the
     * buttons, and attaches an adapter to each list.
     */
    private void initView() {

        childButton = (TextView) findViewById(R.id.activity_fashion_info_button_child);
        manButton = (TextView) findViewById(R.id.activity_fashion_info_button_man);
        womanButton = (TextView) findViewById(R.id.activity_fashion_info_button_woman);
        childButton.setOnClickListener(FashionInfoActivity.this);
        manButton.setOnClickListener(FashionInfoActivity.this);
        womanButton.setOnClickListener(FashionInfoActivity.this);
        // 一开始显示的是童装
        childButton.setTextColor(Color.RED);

        topListView = (ListView) findViewById(R.id.activity_fashion_info_top_article_list);
        // Each adapter is given the list field it displays. The load callbacks later change that
        // list with clear and addAll and then call notifyDataSetChanged.
        topAdapter = new ArticleListTopAdapter(this, topArticleList);
        topListView.setAdapter(topAdapter);

        mainListView = (ListView) findViewById(R.id.activity_fashion_info_main_article_list);
        mainAdapter = new ArticleListMainAdapter(this, mainArticleList);
        mainListView.setAdapter(mainAdapter);
    }

    // 加载置顶文章列表
    private void loadTopArticleList() {

        // When offline, no request is sent and the existing top list is left as it is. Only the
        // Snackbar appears.
        if (!DeviceUtils.isNetConnected(FashionInfoActivity.this)) {
            Snackbar.make(topListView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
        } else {
            FashionApi.getArticeListTop(FashionInfoActivity.this, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // This calls the handler's own JSONObject overload below, passing a null error
                    // body. Both kinds of failure therefore end in the same status-code Snackbar.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // Only the JSONArray overload of onSuccess is overridden. A success body that
                    // parses as a JSONObject or plain string reaches the other overloads and
                    // changes nothing on screen.
                    super.onSuccess(statusCode, headers, response);

                    // Articles are collected into a temporary list, so the shown list is replaced
                    // in one step after parsing. Each element is parsed on its own: if, say, the
                    // second of three objects lacks "guid", getString throws, that element is
                    // skipped, and two articles are shown.
                    ArrayList<ArticleListItem> moreArticles = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        ArticleListItem article = new ArticleListItem();
                        try {
                            // 获取每一篇文章的信息
                            JSONObject object = response.getJSONObject(i);
                            // 获取的是这篇文章的ID
                            String id = object.getString("ID");
                            // 文章的标题
                            String title = object.getString("post_title");
                            // 文章的guide
                            String guide = object.getString("guid");

                            log("id : " + id);
                            log("title : " + title);
                            log("guide : " + guide);

                            // set properties
                            article.setId(id);
                            article.setTitle(title);
                            article.setGuide(guide);

                            moreArticles.add(article);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }// end for

                    // The top list is requested only from onCreate, so its response is applied
                    // without a sequence check.
                    topArticleList.clear();
                    topArticleList.addAll(moreArticles);
                    // This code only ever makes the list visible. An empty array clears the data
                    // but leaves the view's visibility as it was.
                    if (topArticleList.size() > 0) {
                        topListView.setVisibility(View.VISIBLE);
                    }
                    topAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A status of 0 gets the generic message. Any other code is put into the text,
                    // so a 404 failure shows 404 in the Snackbar.
                    switch (statusCode) {
                        case 0:
                            Snackbar.make(topListView, "网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                        default:
                            Snackbar.make(topListView, "状态码：" + statusCode + " 网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    // 加载童装文章列表
    private void loadChildArticleList() {

        // When offline, mainRequestSeq is not increased, so a response still pending from an
        // earlier request keeps its right to update the list.
        if (!DeviceUtils.isNetConnected(FashionInfoActivity.this)) {
            Snackbar.make(mainListView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
        } else {
            // Each main-list request takes the next sequence number and captures it. For example,
            // if the man button is tapped (seq 2) and then the woman button (seq 3), the man
            // response arrives with 2 != 3 and is dropped.
            final int seq = ++mainRequestSeq;
            FashionApi.getArticeListAboutChild(FashionInfoActivity.this, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    // Only success responses are checked against the sequence. Failure Snackbars
                    // appear for stale requests too.
                    if (seq != mainRequestSeq) {
                        return;
                    }

                    ArrayList<ArticleListItem> moreArticles = new ArrayList<>();
                    // Category and search items also need "comment_count" and "like". If any of
                    // the five keys is missing, that element is dropped.
                    for (int i = 0; i < response.length(); i++) {
                        ArticleListItem article = new ArticleListItem();
                        try {
                            JSONObject object = response.getJSONObject(i);
                            // 获取的是这篇文章的ID
                            String id = object.getString("ID");
                            // 文章的标题
                            String title = object.getString("post_title");
                            // 文章的guide
                            String guide = object.getString("guid");
                            // 这篇文章的评论数
                            String commentCount = object.getString("comment_count");
                            // 这篇文章点赞的人次
                            String likeCount = object.getString("like");

                            log("id : " + id);
                            log("title : " + title);
                            log("guide : " + guide);
                            log("commentCount : " + commentCount);
                            log("likeCount : " + likeCount);


                            // set properties
                            article.setId(id);
                            article.setTitle(title);
                            article.setGuide(guide);
                            article.setCommentCount(commentCount);
                            article.setLikeCount(likeCount);

                            moreArticles.add(article);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }// end for

                    // Earlier requests are not cancelled, but only the response to the most recent
                    // category or search request updates the main list.
                    mainArticleList.clear();
                    mainArticleList.addAll(moreArticles);
                    // If the array is empty or every element failed to parse, the list is left
                    // empty and stays hidden, because onClick hid it before the request.
                    if (mainArticleList.size() > 0) {
                        mainListView.setVisibility(View.VISIBLE);
                    }
                    mainAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // The failure handling here matches the top list, except that the Snackbar is
                    // anchored on the main list.
                    switch (statusCode) {
                        case 0:
                            Snackbar.make(mainListView, "网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                        default:
                            Snackbar.make(mainListView, "状态码：" + statusCode + " 网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    // 加载男装文章列表
    private void loadManArticleList() {

        // Same flow as the child load, but it calls the man-category endpoint. It shares the same
        // counter, so it supersedes any main-list request still pending.
        if (!DeviceUtils.isNetConnected(FashionInfoActivity.this)) {
            Snackbar.make(mainListView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
        } else {
            // Taking this number makes any earlier child, woman or search request stale.
            final int seq = ++mainRequestSeq;
            FashionApi.getArticeListAboutMan(FashionInfoActivity.this, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    // A newer category or search request has started since this one, so its result
                    // is discarded.
                    if (seq != mainRequestSeq) {
                        return;
                    }

                    ArrayList<ArticleListItem> moreArticles = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        ArticleListItem article = new ArticleListItem();
                        try {
                            JSONObject object = response.getJSONObject(i);
                            // 获取的是这篇文章的ID
                            String id = object.getString("ID");
                            // 文章的标题
                            String title = object.getString("post_title");
                            // 文章的guide
                            String guide = object.getString("guid");
                            // 这篇文章的评论数
                            String commentCount = object.getString("comment_count");
                            // 这篇文章点赞的人次
                            String likeCount = object.getString("like");

                            log("id : " + id);
                            log("title : " + title);
                            log("guide : " + guide);
                            log("commentCount : " + commentCount);
                            log("likeCount : " + likeCount);


                            // set properties
                            article.setId(id);
                            article.setTitle(title);
                            article.setGuide(guide);
                            article.setCommentCount(commentCount);
                            article.setLikeCount(likeCount);

                            moreArticles.add(article);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }// end for

                    // The list is replaced, not appended to, so the previous category's articles
                    // disappear even if this response is empty.
                    mainArticleList.clear();
                    mainArticleList.addAll(moreArticles);
                    if (mainArticleList.size() > 0) {
                        mainListView.setVisibility(View.VISIBLE);
                    }
                    mainAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    switch (statusCode) {
                        case 0:
                            Snackbar.make(mainListView, "网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                        default:
                            Snackbar.make(mainListView, "状态码：" + statusCode + " 网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    // 加载女装文章列表
    private void loadWomanArticleList() {

        // Same flow as the other category loads, but it calls the woman-category endpoint.
        if (!DeviceUtils.isNetConnected(FashionInfoActivity.this)) {
            Snackbar.make(mainListView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
        } else {
            // The shared counter means whichever main-list request started last decides what the
            // list shows, whatever order the responses arrive in.
            final int seq = ++mainRequestSeq;
            FashionApi.getArticeListAboutWoman(FashionInfoActivity.this, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    // A stale success is dropped before any parsing work is done.
                    if (seq != mainRequestSeq) {
                        return;
                    }

                    ArrayList<ArticleListItem> moreArticles = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        ArticleListItem article = new ArticleListItem();
                        try {
                            JSONObject object = response.getJSONObject(i);
                            // 获取的是这篇文章的ID
                            String id = object.getString("ID");
                            // 文章的标题
                            String title = object.getString("post_title");
                            // 文章的guide
                            String guide = object.getString("guid");
                            // 这篇文章的评论数
                            String commentCount = object.getString("comment_count");
                            // 这篇文章点赞的人次
                            String likeCount = object.getString("like");

                            log("id : " + id);
                            log("title : " + title);
                            log("guide : " + guide);
                            log("commentCount : " + commentCount);
                            log("likeCount : " + likeCount);


                            // set properties
                            article.setId(id);
                            article.setTitle(title);
                            article.setGuide(guide);
                            article.setCommentCount(commentCount);
                            article.setLikeCount(likeCount);

                            moreArticles.add(article);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }// end for

                    // Replacing the list and notifying the adapter happen together on the
                    // callback, so the adapter sees the old list or the new one, never a partly
                    // filled list.
                    mainArticleList.clear();
                    mainArticleList.addAll(moreArticles);
                    if (mainArticleList.size() > 0) {
                        mainListView.setVisibility(View.VISIBLE);
                    }
                    mainAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    switch (statusCode) {
                        case 0:
                            Snackbar.make(mainListView, "网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                        default:
                            Snackbar.make(mainListView, "状态码：" + statusCode + " 网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    // 搜索文章
    private void loadSearchArticleList(String keyWords) {

        // Runs a search with the submitted text. It is reached only from onQueryTextSubmit.
        if (!DeviceUtils.isNetConnected(FashionInfoActivity.this)) {
            Snackbar.make(mainListView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
        } else {
            // A search competes with the category loads under the same counter. Tapping a category
            // button after submitting a search makes the search result stale.
            final int seq = ++mainRequestSeq;
            // The keywords are passed to FashionApi.searchArticleList exactly as the SearchView
            // gave them.
            FashionApi.searchArticleList(FashionInfoActivity.this, keyWords, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    // If the search box was cleared after submitting, the child reload it
                    // triggered took a newer number, and this search result is ignored.
                    if (seq != mainRequestSeq) {
                        return;
                    }

                    ArrayList<ArticleListItem> moreArticles = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        ArticleListItem article = new ArticleListItem();
                        try {
                            JSONObject object = response.getJSONObject(i);
                            // 获取的是这篇文章的ID
                            String id = object.getString("ID");
                            // 文章的标题
                            String title = object.getString("post_title");
                            // 文章的guide
                            String guide = object.getString("guid");
                            // 这篇文章的评论数
                            String commentCount = object.getString("comment_count");
                            // 这篇文章点赞的人次
                            String likeCount = object.getString("like");

                            log("id : " + id);
                            log("title : " + title);
                            log("guide : " + guide);
                            log("commentCount : " + commentCount);
                            log("likeCount : " + likeCount);


                            // set properties
                            article.setId(id);
                            article.setTitle(title);
                            article.setGuide(guide);
                            article.setCommentCount(commentCount);
                            article.setLikeCount(likeCount);

                            moreArticles.add(article);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }// end for

                    // Search results replace whatever category list was shown. The button
                    // highlight stays on the last category tapped.
                    mainArticleList.clear();
                    mainArticleList.addAll(moreArticles);
                    if (mainArticleList.size() > 0) {
                        mainListView.setVisibility(View.VISIBLE);
                    }
                    mainAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    switch (statusCode) {
                        case 0:
                            Snackbar.make(mainListView, "网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                        default:
                            Snackbar.make(mainListView, "状态码：" + statusCode + " 网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }
}
