/*
 * RecyclerView adapter that renders NewsItemBean entries into the news item layout;
 * NewsListActivity and NewsSearchActivity both use it. onCreateViewHolder inflates a row, and the
 * ViewHolder looks up its child views once. onBindViewHolder then fills those views from the item
 * at the given position, sets a tap that opens ArticleProfileActivity, and starts Glide loads for
 * the banner and the avatar. The adapter reads from the list it holds, which the activities also
 * change in place, so both the item count and the bound rows follow that shared list.
 */
package com.dorlerio.dorlerio.market.fashion;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<NewsItemBean> newsItemList;


    public NewsListAdapter(Context context, ArrayList<NewsItemBean> newsItemList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.newsItemList = newsItemList;
    }

    /**
     * Swaps the held reference for the given list and redraws every row. If the argument is the
     * instance the adapter already holds, as in NewsSearchActivity, only the redraw has an effect.
     */
    public void addAll(ArrayList<NewsItemBean> newsItemList) {
        this.newsItemList = newsItemList;
        notifyDataSetChanged();
    }

    /**
     * Each child view is looked up once, when the row is created, and reused on every rebind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootView;
        private ImageView avatarView;
        private TextView authorView;
        private TextView identityView;
        private TextView titleView;
        private ImageView bannerView;
        private TextView descView;
        private TextView readNum;
        private TextView commentNum;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.feshion_news_item_root);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_news_item_avatar);
            authorView = (TextView) itemView.findViewById(R.id.tex_news_item_author);
            identityView = (TextView) itemView.findViewById(R.id.tex_news_item_identity);
            titleView = (TextView) itemView.findViewById(R.id.tex_news_item_title);
            bannerView = (ImageView) itemView.findViewById(R.id.iv_news_item_banner);
            descView = (TextView) itemView.findViewById(R.id.tex_news_item_desc);
            readNum = (TextView) itemView.findViewById(R.id.tex_news_item_readnumber);
            commentNum = (TextView) itemView.findViewById(R.id.tex_news_item_comment);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent gives the row the parent's layout params. false is needed because
        // RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.activity_news_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position must be below the current list size. Every view is set again here, so a
        // recycled row keeps nothing from the item it showed before.
        final NewsItemBean newsItemModel = newsItemList.get(position);
        holder.authorView.setText(newsItemModel.getAuthor());
        holder.titleView.setText(newsItemModel.getTitle());
        // getCategoryInfo must not return null, since the keywords are read from it directly.
        holder.identityView.setText(newsItemModel.getCategoryInfo().getKeywords());
        holder.descView.setText(newsItemModel.getDiscription());
        holder.readNum.setText(newsItemModel.getClickNum());
        holder.commentNum.setText(newsItemModel.getCommentNum());
        // Rebinding replaces the listener, which captures the item bound now, so a tap always
        // opens the item the row shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three extras carry the item's id, title and description to the article screen.
                Intent intent = new Intent(context, ArticleProfileActivity.class);
                intent.putExtra("id_flag", newsItemModel.get_id());
                intent.putExtra("title_flag", newsItemModel.getTitle());
                intent.putExtra("content_flag", newsItemModel.getDiscription());
                context.startActivity(intent);
            }
        });
        // The URL is the news host plus the item's image path. One drawable serves as both
        // placeholder and error image, dontAnimate skips the fade, and ALL keeps both the source
        // and the resized image in the disk cache.
        Glide.with(context)
                .load(Client.getNewsHostName() + newsItemModel.getsImg())
                .placeholder(R.drawable.ic_picture_null)
                .error(R.drawable.ic_picture_null)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.bannerView);
        // Same settings as the banner request, this time for the author's avatar.
        Glide.with(context)
                .load(Client.getNewsHostName()+newsItemModel.getAuthorAvatar())
                .placeholder(R.drawable.ic_picture_null)
                .error(R.drawable.ic_picture_null)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatarView);
    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list is held now, so it changes after addAll or after
        // in-place edits.
        return newsItemList.size();
    }

}
