/*
 * Binds supply-order search results into cards that show creation time, amount, a status label,
 * name, display type and one photo loaded by Glide from the CDN host. Like the design list, it
 * works out a per-position mark from the owner flag, the status, and the bid winner compared with
 * the local user's uid. The mark is kept in subCheck and passed, together with owner, status and
 * id, to the supply profile screen when the row root is clicked.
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
import com.dorlerio.dorlerio.model.order.SearchSupplyOrderBean;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchSupplyListAdapter extends RecyclerView.Adapter<SearchSupplyListAdapter.ViewHolder> {

    List<SearchSupplyOrderBean> listpath = new ArrayList<>();
    /**
     * Position-keyed marks, written during binding and read at click time.
     */
    private SparseArray<String> subCheck = new SparseArray<>();
    private LayoutInflater mInflater;
    Context context;


    /**
     * Keeps the caller's list reference, so changes to it need a notify call on this adapter.
     */
    public SearchSupplyListAdapter(List<SearchSupplyOrderBean> list, Context context) {
        this.listpath = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);

    }

    // 创建ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_search_order_supply, parent, false);
        SearchSupplyListAdapter.ViewHolder viewHolder = new SearchSupplyListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SearchSupplyListAdapter.ViewHolder holder, final int position) {

        holder.item_search_supply_order_textview_createAt.setText(listpath.get(position).getCreateAt());
        holder.item_search_supply_order_textview_amount.setText(listpath.get(position).getAmount());

        // Only "0" shows as unfinished; any other string shows as finished. A null status would
        // throw in this switch.
        switch (listpath.get(position).getStatus()) {
            case "0":
                holder.item_search_supply_order_textview_status.setText("未完成");
                holder.item_search_supply_order_textview_status.setTextColor(0xff5893d9);
                break;
            default:
                holder.item_search_supply_order_textview_status.setText("已完成");
                holder.item_search_supply_order_textview_status.setTextColor(0xff4dbf4c);
                break;

        }
        holder.item_search_supply_order_textview_title.setText(listpath.get(position).getName());
        // The display type text is shown as received, whereas the factory list maps its type codes
        // to labels.
        holder.item_search_supply_order_textview_type.setText(listpath.get(position).getDisplay_type());
        String pic_url = listpath.get(position).getPhoto();
        String head_url = Client.getCDNHostName();
        // A null or empty photo cancels any pending Glide load on the reused view and shows the
        // null icon instead.
        if (pic_url == null || pic_url.equals("")) {
            Glide.clear(holder.item_search_order_supply_avator);
            holder.item_search_order_supply_avator.setImageResource(R.drawable.icon_load_null);
        }else {
            Glide.with(context)
                    .load(head_url + pic_url)
                    .placeholder(R.drawable.icon_load_progress)
                    .error(R.drawable.icon_load_error)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.item_search_order_supply_avator);
        }

        // 根据订单归属、状态和中标者记录点击时传给详情页的标记
        if (listpath.get(position).getOwner().equals("0")) {
            // Owner "0" gives "1" whatever the status. The later branches need owner "1", and
            // status "0" gives "2" before the bid winner is checked. For example, owner "1",
            // status "0" and a bidWinnerId matching the uid still give "2".
            subCheck.put(position, "1");
        } else if (listpath.get(position).getStatus().equals("0") &&
                listpath.get(position).getOwner().equals("1")) {
            subCheck.put(position, "2");
        } else if (listpath.get(position).getOwner().equals("1") &&
                listpath.get(position).getBidWinnerId().equals(String.valueOf(Profile.getLocal(context).getUid()))) {
            // The uid goes through String.valueOf, so it is compared with bidWinnerId as text; uid
            // 15 matches "15" but not "015".
            subCheck.put(position, "3");
        } else if (listpath.get(position).getOwner().equals("1") &&
                !listpath.get(position).getBidWinnerId().equals(String.valueOf(Profile.getLocal(context).getUid()))) {
            subCheck.put(position, "4");
        }

        // The listener reads the list and subCheck at click time. For an owner other than "0" or
        // "1", subCheck.get returns whatever that position held before, or null.
        holder.search_supply_list_item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showSupplyOrderProfileActivity(context, listpath.get(position).getOwner(), listpath.get(position).getStatus(),
                        listpath.get(position).getId(), "search", subCheck.get(position), 0);
            }
        });
    }


    // 重写的方法  总共有多少条数据
    @Override
    public int getItemCount() {

        // There are no extra rows; each bean gives one card.
        return listpath.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout search_supply_list_item_root;
        ImageView item_search_order_supply_avator;

        TextView item_search_supply_order_textview_createAt,
                item_search_supply_order_textview_status,
                item_search_supply_order_textview_title,
                item_search_supply_order_textview_amount,
                item_search_supply_order_textview_type;

        /**
         * Child views are looked up once per holder, so each bind only sets values.
         */
        public ViewHolder(View view) {
            super(view);
            search_supply_list_item_root = (LinearLayout) view.findViewById(R.id.search_supply_list_item_root);
            item_search_order_supply_avator = (ImageView) view.findViewById(R.id.item_search_order_supply_avator);

            item_search_supply_order_textview_createAt = (TextView) view.findViewById(R.id.item_search_supply_order_textview_createAt);
            item_search_supply_order_textview_status = (TextView) view.findViewById(R.id.item_search_supply_order_textview_status);
            item_search_supply_order_textview_title = (TextView) view.findViewById(R.id.item_search_supply_order_textview_title);
            item_search_supply_order_textview_amount = (TextView) view.findViewById(R.id.item_search_supply_order_textview_amount);
            item_search_supply_order_textview_type = (TextView) view.findViewById(R.id.item_search_supply_order_textview_type);


        }
    }
}
