/*
 * Binds article rows that show a title and a square-cropped avatar, and starts
 * ArticleDetailActivity with the article's guide, id and counts when a row is tapped. Row views
 * are inflated once, and their sub-views are cached in a ViewHolder kept as the view tag. Each
 * bind rewrites the title, requests the avatar through Picasso and resets the click listener. The
 * avatar request passes through a Transformation that turns the loaded bitmap into a square before
 * it reaches the ImageView.
 */
package com.dorlerio.dorlerio.fashion.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.fashion.activity.ArticleDetailActivity;
import com.dorlerio.dorlerio.fashion.bean.ArticleListItem;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class ArticleListTopAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ArticleListItem> articleLists;

    public ArticleListTopAdapter(Context context, ArrayList<ArticleListItem> articleLists) {
        this.context = context;
        this.articleLists = articleLists;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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

        // Only a null convertView leads to inflation. Otherwise the holder set on that view
        // earlier is reused, so every row must come from this branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_fashion_top_article_list_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.layout_fashion_top_article_list_item_title);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.layout_fashion_top_article_list_item_avatar);
            holder.rootView = convertView.findViewById(R.id.layout_fashion_top_article_list_item_root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(article.getTitle());
        // Picasso's into() on a reused ImageView replaces any earlier request for that view, so a
        // quickly scrolled row ends up with the avatar of its current article.
        Picasso.with(context)
                .load(article.getAvatarPath())
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap result = BitmapUtils.createSquareBitmap(source);
                        // Picasso expects the source to be recycled when a different bitmap is
                        // returned. The identity check keeps the source alive when
                        // createSquareBitmap hands it back unchanged, and the isRecycled check
                        // avoids recycling it twice.
                        if (result != source && !source.isRecycled()) {
                            source.recycle();
                            System.gc();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // The cache key has to differ per avatar path and from untransformed
                        // entries, otherwise Picasso could serve one article's square crop for
                        // another.
                        return "square_photo" + article.getAvatarPath();
                    }
                })
                .into(holder.avatarView);


        // The listener is set on every bind so the captured article matches the row's current
        // position after recycling.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleDetailActivity.class);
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
     * Holds the looked-up sub-views for one row view. As an inner class, each instance also
     * references its adapter.
     */
    public class ViewHolder {
        public View rootView;
        public TextView titleView;
        public ImageView avatarView;
    }

}
