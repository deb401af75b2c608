/*
 * Feeds a list with article rows showing a title, a like count and a comment count, and opens
 * ArticleDetailActivity for the tapped article. getView inflates a row only when no recycled view
 * is passed in. It keeps the row's sub-views in a ViewHolder stored as the view's tag, then
 * rebinds the text and the click listener from the list entry at that position. The list passed to
 * the constructor is stored as is and read on every call.
 */
package com.dorlerio.dorlerio.fashion.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.fashion.activity.ArticleDetailActivity;
import com.dorlerio.dorlerio.fashion.bean.ArticleListItem;
import com.dorlerio.dorlerio.utils.LogUtils;

import java.util.ArrayList;

public class ArticleListMainAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ArticleListItem> articleLists;

    public ArticleListMainAdapter(Context context, ArrayList<ArticleListItem> articleLists) {
        this.context = context;
        this.articleLists = articleLists;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count comes straight from the stored list, so an empty list gives zero rows.
        return articleLists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ArticleListItem article = articleLists.get(position);
        final ViewHolder holder;

        // Inflation and findViewById run only for brand-new rows. Recycled rows read back the
        // holder from their tag, so every row view has to be created through this branch to carry
        // one.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_fashion_main_article_list_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.layout_fashion_main_article_list_item_title);
            holder.likeView = (TextView) convertView.findViewById(R.id.layout_fashion_main_article_list_item_like);
            holder.commentView = (TextView) convertView.findViewById(R.id.layout_fashion_main_article_list_item_comment);
            holder.rootView = convertView.findViewById(R.id.layout_fashion_main_article_list_item_root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(article.getTitle());
        // Each count is turned into text by concatenation with a fixed label, so a count of 3
        // shows as 3 followed directly by the label.
        holder.likeView.setText(article.getLikeCount() + "喜欢");
        holder.commentView.setText(article.getCommentCount() + "评论");


        // The listener is replaced on every bind, so a recycled row opens the article now at its
        // position, not the one it first showed.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ArticleDetailActivity.class);
                LogUtils.log("guide : " + article.getGuide());
                // The detail screen receives the guide as content_path plus the id and both
                // counts, under the same keys the top adapter uses.
                intent.putExtra("content_path", article.getGuide());
                intent.putExtra("article_id", article.getId());
                intent.putExtra("article_comment", article.getCommentCount());
                intent.putExtra("article_like", article.getLikeCount());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * The holder fields are filled once at inflation and read on every later bind of the same row
     * view.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView titleView;
        public TextView likeView;
        private TextView commentView;
    }

}
