/*
 * Binds a list of NewsItemBean entries to rows of an AdapterView, using the same row layout, the
 * same fields and the same click behaviour as NewsListAdapter does for a RecyclerView. getView
 * inflates a row only when there is no recycled view to reuse, keeps its child views in a
 * ViewHolder stored as the row's tag, and fills them from the item at that position on every call.
 * A tap on a row opens ArticleProfileActivity with the item's id, title and description, and two
 * Glide requests load the banner and the author avatar from the news host. The list is held by
 * reference, so changes the caller makes to it show after a notify.
 */
package com.dorlerio.dorlerio.market.fashion;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;

import java.util.ArrayList;

public class FashionNewsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Needed later for building the Intent, for startActivity and for Glide.with.
     */
    private Context context;
    private ArrayList<NewsItemBean> newsItemList;

    public FashionNewsAdapter(Context context, ArrayList<NewsItemBean> newsItemList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.newsItemList = newsItemList;
    }

    @Override
    public int getCount() {
        return newsItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so rows are read from newsItemList directly in getView
        // rather than through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes if items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row must be built. Otherwise the holder saved as the tag
        // already holds that row's views, which avoids repeating the findViewById lookups.
        if (convertView == null) {
            // Passing the parent gives the row the parent's layout params, and false leaves
            // attaching the row to the AdapterView.
            convertView = inflater.inflate(R.layout.activity_news_item, parent, false);
            holder = new ViewHolder();
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.feshion_news_item_root);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_news_item_avatar);
            holder.authorView = (TextView) convertView.findViewById(R.id.tex_news_item_author);
            holder.identityView = (TextView) convertView.findViewById(R.id.tex_news_item_identity);
            holder.titleView = (TextView) convertView.findViewById(R.id.tex_news_item_title);
            holder.bannerView = (ImageView) convertView.findViewById(R.id.iv_news_item_banner);
            holder.descView = (TextView) convertView.findViewById(R.id.tex_news_item_desc);
            holder.readNum = (TextView) convertView.findViewById(R.id.tex_news_item_readnumber);
            holder.commentNum = (TextView) convertView.findViewById(R.id.tex_news_item_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on every call, so a recycled row shows nothing left over from the
        // item it held before.
        final NewsItemBean newsItemModel = newsItemList.get(position);
        holder.authorView.setText(newsItemModel.getAuthor());
        holder.titleView.setText(newsItemModel.getTitle());
        // getCategoryInfo must not return null, since the keywords are read from it directly.
        holder.identityView.setText(newsItemModel.getCategoryInfo().getKeywords());
        holder.descView.setText(newsItemModel.getDiscription());
        holder.readNum.setText(newsItemModel.getClickNum());
        holder.commentNum.setText(newsItemModel.getCommentNum());
        // A new listener replaces the previous one on each call. It captures this position's item,
        // so a tap opens the item the row shows now.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleProfileActivity.class);
                intent.putExtra("id_flag", newsItemModel.get_id());
                intent.putExtra("title_flag", newsItemModel.getTitle());
                intent.putExtra("content_flag", newsItemModel.getDiscription());
                context.startActivity(intent);
            }
        });
        // The URL is the news host followed by the item's image path. The same drawable shows
        // while loading and on error, dontAnimate skips the fade-in, and ALL caches both the
        // source and the resized image on disk.
        Glide.with(context)
                .load(Client.getNewsHostName() + newsItemModel.getsImg())
                .placeholder(R.drawable.ic_picture_null)
                .error(R.drawable.ic_picture_null)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.bannerView);
        // Same request settings as the banner, loading the author avatar into the round-trip
        // avatar view.
        Glide.with(context)
                .load(Client.getNewsHostName()+newsItemModel.getAuthorAvatar())
                .placeholder(R.drawable.ic_picture_null)
                .error(R.drawable.ic_picture_null)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatarView);
        return convertView;
    }

    /**
     * Built once per inflated row and kept as that row's tag, so later calls reuse it.
     */
    public class ViewHolder {
       private LinearLayout rootView;
       private ImageView avatarView;
       private TextView authorView;
       private TextView identityView;
       private TextView titleView;
       private ImageView bannerView;
       private TextView descView;
       private TextView readNum;
       private TextView commentNum;
    }
}
