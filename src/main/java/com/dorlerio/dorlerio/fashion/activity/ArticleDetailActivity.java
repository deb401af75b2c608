/*
 * Shows one fashion article with its counts and comments. onCreate reads the intent extras into
 * fields, builds the toolbar, WebView, count labels and comment list, then loads the first comment
 * page. Taps on the like label and the send button both go through onClick, to postLike or
 * postComment. Those callbacks update the shared likeCount and commentCount fields and redraw both
 * labels through showCounts. An accepted comment triggers loadCommentList again, which refills
 * commentList in place so that the adapter, built on that same list, shows the new page.
 */
package com.dorlerio.dorlerio.fashion.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.FashionApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.fashion.adapter.CommentListAdapter;
import com.dorlerio.dorlerio.fashion.bean.CommentListItem;
import com.dorlerio.dorlerio.model.user.Token;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One article of the fashion portal: its page (extra "content_path") in a WebView, its like and
 * comment counts ("article_like", "article_comment"; the top list sends none), the first page of
 * its comments, and a box to add a comment. Started by ArticleListTopAdapter and
 * ArticleListMainAdapter; "article_id" names the article in the portal's calls.
 */
public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once from the intent and passed to every FashionApi call on this screen.
     */
    private String articleId;
    // 点赞数和评论数，未知时为null
    private String likeCount;
    /**
     * Raised by one locally after a comment is accepted, but only when it already holds an integer
     * string.
     */
    private String commentCount;
    private TextView likeView;
    private TextView commentCountView;
    private EditText commentInput;
    /**
     * The adapter holds this same list object, so it is only changed in place with clear and
     * addAll; assigning a new list here would leave the adapter showing the old rows.
     */
    private ArrayList<CommentListItem> commentList = new ArrayList<>();
    private CommentListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity puts this screen on AppManager's stack here, which the back arrow's
        // finishActivity() relies on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        articleId = getIntent().getStringExtra("article_id");
        likeCount = getIntent().getStringExtra("article_like");
        commentCount = getIntent().getStringExtra("article_comment");

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_article_detail_tool_bar);
        toolbar.setTitle("文章详情");
        toolbar.setTitleTextColor(Color.WHITE);
        MaterialMenuDrawable backIcon = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        backIcon.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(backIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the last-created screen on AppManager's stack, which is this one while
                // no later screen is open.
                AppManager.getInstance().finishActivity();
            }
        });

        WebView webView = (WebView) findViewById(R.id.activity_article_detail_content);
        // Links inside the article open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("content_path"));

        likeView = (TextView) findViewById(R.id.activity_article_detail_like);
        commentCountView = (TextView) findViewById(R.id.activity_article_detail_comment_count);
        commentInput = (EditText) findViewById(R.id.activity_article_detail_comment_input);
        likeView.setOnClickListener(this);
        findViewById(R.id.activity_article_detail_button_send).setOnClickListener(this);
        // Must run after likeView and commentCountView are found above; with no counts in the
        // intent the labels read just "喜欢" and "评论".
        showCounts();

        // The adapter has to exist before loadCommentList, because the success callback calls
        // notifyDataSetChanged on it.
        adapter = new CommentListAdapter(this, commentList);
        ((ListView) findViewById(R.id.activity_article_detail_comment_list)).setAdapter(adapter);
        loadCommentList();
    }

    @Override
    public void onClick(View v) {
        // Only two views register this listener: the like label and the send button.
        switch (v.getId()) {
            case R.id.activity_article_detail_like:
                postLike();
                break;
            case R.id.activity_article_detail_button_send:
                postComment();
                break;
        }
    }

    private void showCounts() {
        // For example, likeCount "12" shows "12喜欢", and null shows "喜欢".
        likeView.setText((likeCount == null ? "" : likeCount) + "喜欢");
        commentCountView.setText((commentCount == null ? "" : commentCount) + "评论");
    }

    // 加载评论列表（第一页）
    private void loadCommentList() {
        // Offline, no request is sent and the list keeps whatever it showed before.
        if (!DeviceUtils.isNetConnected(this)) {
            Toast.makeText(this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Always asks for page 1, so a reload after posting shows the first page again, not an
        // extra page.
        FashionApi.getCommentList(this, articleId, 1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // An entry with a missing field is skipped; the list is replaced only after the
                // whole reply is parsed.
                ArrayList<CommentListItem> moreComments = new ArrayList<>();
                // A JSONException from any getter on entry i drops only that entry; the others are
                // still added.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        JSONObject user = object.getJSONObject("user");
                        CommentListItem comment = new CommentListItem();
                        comment.setUserId(user.getString("uid"));
                        comment.setUserName(user.getString("name"));
                        comment.setPostTime(object.getString("createdAt"));
                        comment.setCommentContent(object.getString("comment"));
                        moreComments.add(comment);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Clearing happens only after parsing, so an empty reply leaves an empty list, but
                // a failed request leaves the old rows.
                commentList.clear();
                commentList.addAll(moreComments);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Routes the string-body failure into the JSON-body overload, so both failure
                // kinds show the same toast.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(ArticleDetailActivity.this, "评论加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 点赞：成功后显示服务器给出的点赞数，本页不能再点
    private void postLike() {
        FashionApi.postLike(this, articleId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optString keeps the previous value when the reply has no "like" key; a reply of
                // {"like":"13"} makes the label "13喜欢".
                likeCount = response.optString("like", likeCount);
                // Only a successful like stops further taps, and only for the life of this screen;
                // after a failure the label can be tapped again.
                likeView.setClickable(false);
                showCounts();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(ArticleDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 发表评论：需要登录；成功（200）后清空输入框并重新加载评论
    private void postComment() {
        // Trimmed, so input made only of spaces counts as empty.
        String comment = commentInput.getText().toString().trim();
        String accessToken = Token.getLocalAccessToken(this);
        if (comment.isEmpty()) {
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
        } else if (accessToken == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            FashionApi.postComment(this, accessToken, articleId, comment, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only status 200 counts as accepted; any other code that reaches onSuccess
                    // shows the failure toast and changes nothing.
                    if (statusCode != 200) {
                        Toast.makeText(ArticleDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(ArticleDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                    commentInput.setText("");
                    try {
                        // For example, "5" becomes "6"; null or non-numeric text makes parseInt
                        // throw and the count stays unknown.
                        commentCount = String.valueOf(Integer.parseInt(commentCount) + 1);
                    } catch (NumberFormatException e) {
                        // the count was not known, so it stays unknown
                    }
                    showCounts();
                    // Reloads page 1 from the server, replacing the rows rather than adding the
                    // new comment locally.
                    loadCommentList();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A 401 is taken as an expired login; every other failure code, including no
                    // reply, shows the generic message.
                    Toast.makeText(ArticleDetailActivity.this, statusCode == 401 ? "登录已过期，请重新登录" : "评论失败",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
