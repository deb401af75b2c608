/*
 * Shows a paged list of comments about the user whose id is passed to newInstance. GeneralListView
 * calls onLoadData with a page number. Each call fetches that page through UserApi with the
 * locally stored access token, parses the JSON array into Comment objects with Gson, and appends
 * them to commentList, which CommentAdapter reads by position. Page 1 clears the list first; an
 * empty page sets load state 3, a non-empty one appends and sets 4, and either failure path sets
 * 2. The inflated view is cached in rootView, so loading starts only on the first onCreateView.
 */
package com.dorlerio.dorlerio.market.seller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.model.user.Comment;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.view.GeneralListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherCommentFragment extends Fragment implements GeneralListView.OnLoadDataListener {

    public static final String EXTRA_ID = "extra_id";

    private View rootView;
    private GeneralListView listView;

    /**
     * Stays -1 when the fragment has no arguments, and then every request is sent with -1.
     */
    private int id = -1;

    /**
     * Written only by the response handler and read by the adapter; positions passed to
     * onBindViewHolder index into it directly.
     */
    private ArrayList<Comment> commentList = new ArrayList<>();

    public static OtherCommentFragment newInstance(int id) {
        OtherCommentFragment fragment = new OtherCommentFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getInt(EXTRA_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView persists across onCreateView calls, so later calls return the same view and do
        // not restart loading.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_other_comment, container, false);
            listView = (GeneralListView) rootView.findViewById(R.id.other_comment_list);
            listView.setAdapter(new CommentAdapter());
            listView.setOnLoadDataListener(this);
            listView.startLoadData();
        }
        return rootView;
    }

    @Override
    public void onLoadData(final int page) {
        // page is final so the anonymous handler can test it after the response arrives.
        UserApi.getUserComment(getContext(), Token.getLocalAccessToken(getContext()), id, page,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // Comment elements rather than generic maps.
                        Type type = new TypeToken<ArrayList<Comment>>() {}.getType();
                        ArrayList<Comment> list = new Gson().fromJson(response.toString(), type);
                        // Page 1 acts as a refresh: old comments are dropped and the wrapper is
                        // notified at once, so the list no longer shows positions that were
                        // removed.
                        if (page == 1) {
                            commentList.clear();
                            listView.getWrapper().notifyDataSetChanged();
                        }
                        // With 20 comments already loaded, an empty page 3 leaves the list at 20
                        // and only sets state 3.
                        if (list.size() == 0) {
                            // no more data
                            listView.setLoadState(3);
                        } else {
                            // New comments go after the existing ones, so page order must match
                            // request order.
                            commentList.addAll(list);
                            listView.setLoadState(4);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // errorResponse and the status code are ignored; every failure looks the
                        // same to the list.
                        listView.setLoadState(2);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        // Failures whose body is not JSON are routed to the JSON overload with a
                        // null body, so both kinds end in state 2.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                });
    }

    private class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

        private LayoutInflater inflater;

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView avatarView;
            private TextView nameView;
            private TextView createdAtView;
            private TextView contentView;

            public ViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.list_item_seller_comment_avatar);
                nameView = (TextView) itemView.findViewById(R.id.list_item_seller_comment_name);
                createdAtView = (TextView) itemView.findViewById(R.id.list_item_seller_comment_createdAt);
                contentView = (TextView) itemView.findViewById(R.id.list_item_seller_comment_content);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Created from the first parent's context and then reused for every later holder.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            View v = inflater.inflate(R.layout.list_item_seller_comment, parent, false);
            ViewHolder holder = new ViewHolder(v);

            // These defaults fill a fresh holder, but onBindViewHolder overwrites all four views
            // on every bind, so they show only until the first bind.
            holder.avatarView.setImageResource(R.drawable.ic_avatar_null);
            holder.nameView.setText("名称暂无");
            holder.createdAtView.setText("创建时间暂无");
            holder.contentView.setText("内容暂无");

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Comment comment = commentList.get(position);

            // The avatar URL is built from the sender id, e.g. id 42 gives the CDN host plus
            // "/factory/42.png!avatar". getSender() must not be null. The loading drawable shows
            // while fetching, and ic_avatar_null shows on error.
            Glide.with(OtherCommentFragment.this)
                    .load(Client.getCDNHostName() + "/factory/" + comment.getSender().getId() + ".png!avatar")
                    .placeholder(R.drawable.ic_avatar_loading)
                    .error(R.drawable.ic_avatar_null)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .centerCrop()
                    .into(holder.avatarView);
            holder.nameView.setText(comment.getSender().getName());
            holder.createdAtView.setText(comment.getCreatedAt());
            holder.contentView.setText(comment.getComment());
        }

        @Override
        public int getItemCount() {
            // The count reads commentList directly, so it changes as soon as the handler clears
            // the list or appends to it.
            return commentList.size();
        }
    }
}
