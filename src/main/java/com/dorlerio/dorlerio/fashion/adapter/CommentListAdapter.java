/*
 * Shows comments as rows with a round avatar, user name, post time and comment text. Each bind
 * records its position in currentItem, reuses or creates the row's ViewHolder, and builds the
 * avatar URL from the commenter's user id. That URL is loaded through Picasso with a circular crop
 * and a default avatar for loading and failure. The text fields are set directly from the
 * CommentListItem at that position.
 */
package com.dorlerio.dorlerio.fashion.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.fashion.bean.CommentListItem;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {

    /**
     * Written by getView and read by getCurrentItem. It holds the position most recently bound,
     * which when scrolling in either direction need not be the last row on screen.
     */
    private int currentItem;
    private Context context;
    private ArrayList<CommentListItem> commentList;
    private LayoutInflater inflater;

    public int getCurrentItem() {
        return currentItem;
    }

    public CommentListAdapter(Context context, ArrayList<CommentListItem> commentLists) {

        this.context = context;
        this.commentList = commentLists;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return commentList.size();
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

        currentItem = position;

        final CommentListItem comment = commentList.get(position);
        ViewHolder holder;
        // New rows get a holder at inflation, and recycled ones read it back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_fashion_comment_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.layout_fashion_comment_list_item_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.layout_fashion_comment_list_item_name);
            holder.postTimeView = (TextView) convertView.findViewById(R.id.layout_fashion_comment_list_item_post_time);
            holder.commentView = (TextView) convertView.findViewById(R.id.layout_fashion_comment_list_item_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The method call binds before the concatenation, so the user id replaces the uid token
        // first and the CDN base is prepended afterwards. For user id 42 this loads CDN_URL
        // followed by /factory/42.png!avatar.
        final String path = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid", comment.getUserId());
        Picasso.with(context)
                .load(path)
                .placeholder(R.drawable.icon_default_avatar)
                .error(R.drawable.icon_default_avatar)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap circleBitmap = BitmapUtils.createCricleBitmap(source);
                        // When createCricleBitmap returns a new bitmap, the source is recycled as
                        // Picasso's transformation contract requires. If the source itself comes
                        // back, it is left untouched.
                        if (circleBitmap != source) {
                            source.recycle();
                            System.gc();
                        }
                        return circleBitmap;
                    }

                    @Override
                    public String key() {
                        // Keyed by the full URL with a circle prefix so the round version is
                        // cached apart from other versions of the same image.
                        return "circle_photo" + path;
                    }
                })
                .into(holder.avatarView);
        holder.nameView.setText(comment.getUserName());
        holder.postTimeView.setText(comment.getPostTime());
        holder.commentView.setText(comment.getCommentContent());
        return convertView;
    }

    class ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView postTimeView;
        private TextView commentView;
    }
}
