/*
 * Binds factory-order search results into cards that show amount, creation time, deadline, a knit
 * or woven label, a status label and one Glide-loaded photo. The factoryOrderType string chooses
 * which detail screen a row opens and whether the limit and other sections are visible. Each bind
 * first resets those sections and the click listener, because holders are reused across rows of
 * different types. Each listener captures the bean itself, so a click opens the order that was
 * bound to that row.
 */
package com.dorlerio.dorlerio.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.model.order.SearchFactoryOrderBean;
import com.dorlerio.dorlerio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFactoryListAdapter extends RecyclerView.Adapter<SearchFactoryListAdapter.ViewHolder> {

    List<SearchFactoryOrderBean> listpath = new ArrayList<>();
    private List<String> subCheck = new ArrayList<>();
    private LayoutInflater mInflater;
    Context context;


    /**
     * Keeps the caller's list reference, so changes to it need a notify call on this adapter.
     */
    public SearchFactoryListAdapter(List<SearchFactoryOrderBean> list, Context context) {
        this.listpath = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);

    }

    // 创建ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_search_order_factory, parent, false);
        SearchFactoryListAdapter.ViewHolder viewHolder = new SearchFactoryListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SearchFactoryListAdapter.ViewHolder holder, final int position) {
        // Read once and captured by the listeners below, so a click uses this bean and not
        // whatever later sits at the same position.
        final SearchFactoryOrderBean bean = listpath.get(position);

        // Defaults for a reused holder: limit section hidden, other section shown, no click
        // handler. The type switch then changes only what differs.
        holder.item_search_factory_design_layout_limit.setVisibility(View.GONE);
        holder.item_search_order_factory_layout_other.setVisibility(View.VISIBLE);
        holder.search_factory_list_item_root.setOnClickListener(null);

        holder.item_search_factory_design_textview_amount.setText(bean.getAmount());
        holder.item_search_factory_design_textview_createAt.setText(bean.getCreateAt());
        holder.item_search_factory_design_textview_deadline.setText(bean.getDeadline());

        // "Normal" and "Other" open their screens with oid, searchShowStatus and owner. "Limit"
        // passes no owner and shows the limit section. "Other" hides the other section. Any other
        // value, including an empty one, shows a short toast asking to retry and leaves the row
        // unclickable; a null type would throw.
        switch (bean.getFactoryOrderType()) {
            case "Normal":
                holder.search_factory_list_item_root.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showNomSearchFactoryOrderProfile(context,bean.getOid(),
                                        bean.getSearchShowStatus(),
                                        bean.getOwner());
                            }
                        });
                break;
            case "Limit":
                holder.item_search_factory_design_layout_limit.setVisibility(View.VISIBLE);
                holder.search_factory_list_item_root.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showLimSearchFactoryOrderProfile(context,bean.getOid(),
                                        bean.getSearchShowStatus());
                            }
                        });
                break;
            case "Other":
                holder.search_factory_list_item_root.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showOtherSearchFactoryOrderProfile(context, bean.getOid(),
                                        bean.getSearchShowStatus(),
                                        bean.getOwner());
                            }
                        });
                holder.item_search_order_factory_layout_other.setVisibility(View.GONE);
                break;
            default:
                // The toast appears on every bind of such a row, including each time it scrolls
                // back into view.
                Toast.makeText(context,"数据加载异常，请重试！",Toast.LENGTH_SHORT).show();
                break;


        }


        // An empty or unlisted type clears the text, so the view does not keep what it showed before.
        switch (bean.getType()) {
            case "knit":
                holder.item_search_factory_design_textview_type.setText("针织");
                break;
            case "woven":
                holder.item_search_factory_design_textview_type.setText("梭织");
                break;
            default:
                holder.item_search_factory_design_textview_type.setText("");
                break;
        }

        // "0" shows as unfinished and anything else as finished, each with its own text color, as
        // in the other search lists.
        switch (bean.getStatus()) {
            case "0":
                holder.item_search_factory_design_textview_status.setText("未完成");
                holder.item_search_factory_design_textview_status.setTextColor(0xff5893d9);
                break;
            default:
                holder.item_search_factory_design_textview_status.setText("已完成");
                holder.item_search_factory_design_textview_status.setTextColor(0xff4dbf4c);
                break;
        }

        // The photo is a relative path joined to the CDN host by concatenation.
        String head_url = Client.getCDNHostName();
        String pic_url = bean.getPhoto();
        // A null or empty photo cancels any pending Glide load on the reused view before the null
        // icon is set, so a late load cannot overwrite it.
        if (pic_url == null || pic_url.equals("")) {
            Glide.clear(holder.item_search_order_factory_avator);
            holder.item_search_order_factory_avator.setImageResource(R.drawable.icon_load_null);
        }else {
            Glide.with(context)
                    .load(head_url + pic_url)
                    .placeholder(R.drawable.icon_load_progress)
                    .error(R.drawable.icon_load_error)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.item_search_order_factory_avator);
        }
    }


    // 重写的方法  总共有多少条数据
    @Override
    public int getItemCount() {

        // There are no extra rows; each bean gives one card.
        return listpath.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout item_search_order_factory_layout_other,item_search_factory_design_layout_limit,search_factory_list_item_root;

        TextView item_search_factory_design_textview_createAt,
                item_search_factory_design_textview_type,
                item_search_factory_design_textview_amount,
                item_search_factory_design_textview_deadline,
                item_search_factory_design_textview_status;

        ImageView item_search_order_factory_avator;

        /**
         * Child views are looked up once per holder, so binding only sets values and visibility.
         */
        public ViewHolder(View view) {
            super(view);
            item_search_order_factory_layout_other = (LinearLayout) view.findViewById(R.id.item_search_order_factory_layout_other);

            item_search_factory_design_textview_createAt = (TextView) view.findViewById(R.id.item_search_factory_design_textview_createAt);
            item_search_factory_design_textview_type = (TextView) view.findViewById(R.id.item_search_factory_design_textview_type);
            item_search_factory_design_textview_amount = (TextView) view.findViewById(R.id.item_search_factory_design_textview_amount);
            item_search_factory_design_textview_deadline = (TextView) view.findViewById(R.id.item_search_factory_design_textview_deadline);
            item_search_factory_design_textview_status = (TextView) view.findViewById(R.id.item_search_factory_design_textview_status);
            search_factory_list_item_root = (LinearLayout) view.findViewById(R.id.search_factory_list_item_root);

            item_search_order_factory_avator = (ImageView)view.findViewById(R.id.item_search_order_factory_avator);

            item_search_factory_design_layout_limit = (LinearLayout) view.findViewById(R.id.item_search_factory_design_layout_limit);




        }

    }
}
