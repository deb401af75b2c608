/*
 * Binds design-order search results into cards that show creation time, a status label, title,
 * description and up to three thumbnails loaded by Glide from the CDN host. While binding, it also
 * works out a one-character mark for each row from the order's owner flag, its status, and its bid
 * winner compared with the local user's uid. That mark is stored in subCheck by position and
 * handed to the design profile screen when the row's root is clicked. The bean list is the
 * caller's own reference, and getItemCount reads its size directly.
 */
package com.dorlerio.dorlerio.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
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
import com.dorlerio.dorlerio.model.order.SearchDesginOrderBean;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchDesginListAdapter extends RecyclerView.Adapter<SearchDesginListAdapter.ViewHolder> {

    List<SearchDesginOrderBean> listpath = new ArrayList<>();
    /**
     * Mark per adapter position, written in onBindViewHolder and read by the click listener; a
     * position has an entry only after it has been bound.
     */
    private SparseArray<String> subCheck = new SparseArray<>();
    private LayoutInflater mInflater;
    Context context;


    /**
     * Keeps the caller's list rather than a copy, so any change the caller makes must be followed
     * by a notify call on this adapter.
     */
    public SearchDesginListAdapter(List<SearchDesginOrderBean> list, Context context) {
        this.listpath = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);

    }

    // 创建ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_search_order_design, parent, false);
        SearchDesginListAdapter.ViewHolder viewHolder = new SearchDesginListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SearchDesginListAdapter.ViewHolder holder, final int position) {

        holder.item_search_order_design_textview_createAt.setText(listpath.get(position).getCreateAt());

        // Only "0" counts as unfinished; any other status string, including an empty one, shows as
        // finished with its own text color. A null status would throw, since switching on a String
        // dereferences it.
        switch (listpath.get(position).getStatus()) {
            case "0":
                holder.item_search_order_design_textview_status.setText("未完成");
                holder.item_search_order_design_textview_status.setTextColor(0xff5893d9);
                break;
            default:
                holder.item_search_order_design_textview_status.setText("已完成");
                holder.item_search_order_design_textview_status.setTextColor(0xff4dbf4c);
                break;

        }

        // Photo entries are relative paths joined to this host by plain string concatenation.
        String head_url = Client.getCDNHostName();

        // Only counts 0 to 3 have a case; any other count leaves all three image views as the
        // previous bind left them.
        switch (listpath.get(position).getPhoto().size()) {
          case 0:
                // Clearing cancels any Glide load still running for this reused view, so it cannot
                // later replace the null icon set next.
                Glide.clear(holder.item_search_order_design_img_1);
                holder.item_search_order_design_img_1.setImageResource(R.drawable.icon_load_null);
                holder.item_search_order_design_img_2.setVisibility(View.GONE);
                holder.item_search_order_design_img_3.setVisibility(View.GONE);
                break;
            case 1: {
                String pic_url = listpath.get(position).getPhoto().get(0);
                Glide.with(context)
                        .load(head_url + pic_url)
                        .placeholder(R.drawable.icon_load_progress)
                        .error(R.drawable.icon_load_error)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.item_search_order_design_img_1);
                // The first image view is never hidden; the second and third are hidden or shown
                // to match the photo count, because holders are reused.
                holder.item_search_order_design_img_2.setVisibility(View.GONE);
                holder.item_search_order_design_img_3.setVisibility(View.GONE);
                break;
            }
            case 2: {
                String pic_url_1 = listpath.get(position).getPhoto().get(0);
                String pic_url_2 = listpath.get(position).getPhoto().get(1);
                Glide.with(context)
                        .load(head_url + pic_url_1)
                        .placeholder(R.drawable.icon_load_progress)
                        .error(R.drawable.icon_load_error)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.item_search_order_design_img_1);
                Glide.with(context)
                        .load(head_url + pic_url_2)
                        .placeholder(R.drawable.icon_load_progress)
                        .error(R.drawable.icon_load_error)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.item_search_order_design_img_2);
                // Set back to visible because an earlier bind of this holder may have hidden it.
                holder.item_search_order_design_img_2.setVisibility(View.VISIBLE);
                holder.item_search_order_design_img_3.setVisibility(View.GONE);
                break;
            }
            case 3: {
                String pic_url_1 = listpath.get(position).getPhoto().get(0);
                String pic_url_2 = listpath.get(position).getPhoto().get(1);
                String pic_url_3 = listpath.get(position).getPhoto().get(2);
                Glide.with(context)
                        .load(head_url + pic_url_1)
                        .placeholder(R.drawable.icon_load_progress)
                        .error(R.drawable.icon_load_error)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.item_search_order_design_img_1);
                Glide.with(context)
                        .load(head_url + pic_url_2)
                        .placeholder(R.drawable.icon_load_progress)
                        .error(R.drawable.icon_load_error)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.item_search_order_design_img_2);
                Glide.with(context)
                        .load(head_url + pic_url_3)
                        .placeholder(R.drawable.icon_load_progress)
                        .error(R.drawable.icon_load_error)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.item_search_order_design_img_3);
                holder.item_search_order_design_img_2.setVisibility(View.VISIBLE);
                holder.item_search_order_design_img_3.setVisibility(View.VISIBLE);
                break;
            }


        }
        // The checks run in order and the first match wins. Owner "0" gives "1". Owner "1" with
        // status "0" gives "2". Owner "1" with any other status gives "3" when bidWinnerId equals
        // the local uid as a string, and "4" otherwise. For example, owner "1", status "2",
        // bidWinnerId "15" and local uid 15 give "3". An owner other than "0" or "1" stores
        // nothing, so the click passes whatever that position held before, or null.
        if (listpath.get(position).getOwner().equals("0")) {
            subCheck.put(position, "1");
        } else if (listpath.get(position).getStatus().equals("0") &&
                listpath.get(position).getOwner().equals("1")) {
            subCheck.put(position, "2");
        } else if (listpath.get(position).getOwner().equals("1") &&
                listpath.get(position).getBidWinnerId().equals(String.valueOf(Profile.getLocal(context).getUid()))) {
            subCheck.put(position, "3");
        } else if (listpath.get(position).getOwner().equals("1") &&
                !listpath.get(position).getBidWinnerId().equals(String.valueOf(Profile.getLocal(context).getUid()))) {
            subCheck.put(position, "4");
        }
        holder.item_search_order_design_textview_description.setText(listpath.get(position).getDescription());
        holder.item_search_order_design_textview_title.setText(listpath.get(position).getTitle());
        // The listener reads the list and subCheck at click time using the bound position. It
        // passes the owner, status, id, the fixed string "search", the mark and 0.
        holder.search_design_list_item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showDesignOrderProfileActivity(context, listpath.get(position).getOwner(), listpath.get(position).getStatus(),
                        listpath.get(position).getId(), "search", subCheck.get(position), 0);
            }
        });
    }


    // 重写的方法  总共有多少条数据
    @Override
    public int getItemCount() {

        // There are no header or footer rows; each bean gives one card.
        return listpath.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout search_design_list_item_root;
        TextView item_search_order_design_textview_createAt,
                item_search_order_design_textview_status,
                item_search_order_design_textview_title,
                item_search_order_design_textview_description;
        ImageView item_search_order_design_img_1,item_search_order_design_img_2,item_search_order_design_img_3;

        /**
         * Every child view is looked up once here, so each bind only sets values.
         */
        public ViewHolder(View view) {
            super(view);
            search_design_list_item_root = (LinearLayout) view.findViewById(R.id.search_design_list_item_root);
            item_search_order_design_textview_createAt = (TextView) view.findViewById(R.id.item_search_order_design_textview_createAt);
            item_search_order_design_textview_status = (TextView) view.findViewById(R.id.item_search_order_design_textview_status);
            item_search_order_design_textview_title = (TextView) view.findViewById(R.id.item_search_order_design_textview_title);
            item_search_order_design_textview_description = (TextView) view.findViewById(R.id.item_search_order_design_textview_description);
            item_search_order_design_img_1 = (ImageView) view.findViewById(R.id.item_search_order_design_img_1);
            item_search_order_design_img_2 = (ImageView) view.findViewById(R.id.item_search_order_design_img_2);
            item_search_order_design_img_3 = (ImageView) view.findViewById(R.id.item_search_order_design_img_3);
        }
    }

}
