/*
 * Lists orders and routes a tap to the matching detail screen. Each bind shows an
 * OrderManageBean's date, type label, belong label with its colour, a guarantee badge for the two
 * guarantee types and the poster's avatar. It also stores an access code for the position in
 * subCheck, worked out from the owner flag, subStatus and the bid winner compared with the local
 * Profile uid. The click listener reads that code at tap time and, by order type, opens a design,
 * supply or factory detail screen or one of two guarantee screens chosen by contract.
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
import com.dorlerio.dorlerio.model.order.OrderManageBean;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderManagerListAdapter extends RecyclerView.Adapter<OrderManagerListAdapter.ViewHolder> {
    Context context;
    List<OrderManageBean> listpath;
    /**
     * Passed unchanged to every design, supply and factory detail screen.
     */
    private String status;
    private LayoutInflater mInflater;
    /**
     * The access code of each row position, set on every bind from the owner and winner checks below.
     */
    private SparseArray<String> subCheck = new SparseArray<>();

    public OrderManagerListAdapter(Context context, List<OrderManageBean> listpath,String status) {
        this.context = context;
        this.listpath = listpath;
        this.status = status;
        this.mInflater = LayoutInflater.from(context);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are looked up here rather than in the ViewHolder constructor, so a holder built
        // any other way would have null fields.
        View view = mInflater.inflate(R.layout.item_order_manage_single, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.order_manage_item_date = (TextView) view.findViewById(R.id.order_manage_item_date);
        viewHolder.order_manage_item_image = (ImageView) view.findViewById(R.id.order_manage_item_image);
        viewHolder.order_manage_item_order_type = (TextView) view.findViewById(R.id.order_manage_item_order_type);
        viewHolder.order_manage_item_belong = (TextView) view.findViewById(R.id.order_manage_item_belong);
        viewHolder.order_manage_item_root = (LinearLayout) view.findViewById(R.id.order_manage_item_root);
        viewHolder.order_manage_item_limit = (TextView) view.findViewById(R.id.order_manage_item_limit);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // 订单初始化设定 默认不显示担保
        final OrderManageBean bean = listpath.get(position);
        // Badge and listener are reset first because holders are recycled; without this a row
        // could keep the badge or click target of the order it showed before.
        holder.order_manage_item_limit.setVisibility(View.GONE);
        holder.order_manage_item_root.setOnClickListener(null);
        // 订单类型
        final String type = bean.getOrder_type();
        // 日期
        holder.order_manage_item_date.setText(bean.getDate());
        // 订单归属
        String belong = bean.getDisplay_belong();
        // Only these two belong values set text and colour; any other value leaves the view as it
        // was after its previous bind.
        switch (belong) {
            case "本人发布":
                holder.order_manage_item_belong.setText(belong);
                // Opaque ARGB colours tell an order the user posted apart from one they bid on.
                holder.order_manage_item_belong.setTextColor(0xFF47B347);
                break;
            case "参与投标":
                holder.order_manage_item_belong.setText(belong);
                holder.order_manage_item_belong.setTextColor(0xFF5893D9);
                break;
        }
        // 订单类型表示
        holder.order_manage_item_order_type.setText("订单类型： " + bean.getDisplay_order_type());
        // Both the own and the bid form of a guarantee order show the badge.
        if (bean.getOrder_type().equals("limFactory") || bean.getOrder_type().equals("bidLimFactory")) {
            holder.order_manage_item_limit.setVisibility(View.VISIBLE);
        }
        // 发布者的图片
        String head_url = Client.getCDNHostName();
        String photo_url = bean.getAvator_photo();
        // A null or empty avatar path skips the network load; Glide.clear cancels any load still
        // bound to this recycled view so it cannot overwrite the placeholder set next.
        if(photo_url != null && !photo_url.equals("")) {
            Glide.with(context)
                    .load(head_url + photo_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.icon_load_error)
                    .centerCrop()
                    .into(holder.order_manage_item_image);
        } else {
            Glide.clear(holder.order_manage_item_image);
            holder.order_manage_item_image.setImageResource(R.drawable.icon_load_null);
        }

        // 状态管理判断
        if (bean.getOwner().equals("0")) {
            subCheck.put(position, "1");
        } else if (bean.getSubStatus() == 0 && bean.getOwner().equals("1")) {
            subCheck.put(position, "2");
        } else if (bean.getOwner().equals("1") && bean.getBidWinnerId().equals(String.valueOf(Profile.getLocal(context).getUid()))) {
            subCheck.put(position, "3");
        } else if (bean.getOwner().equals("1") && !bean.getBidWinnerId().equals(String.valueOf(Profile.getLocal(context).getUid()))) {
            subCheck.put(position, "4");
        }
        // 识别跳转到哪个画面
        holder.order_manage_item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types without the bid prefix open detail screens with 0 and bid types with 1; a
                // type matching no case leaves the tap without effect.
                switch (type) {
                    case "design":
                        // subCheck is read when the tap happens, so it returns the code stored at
                        // the latest bind of this position.
                        UIUtils.showDesignOrderProfileActivity(context, "0", status, bean.getOid(), "manage", subCheck.get(position), bean.getSubStatus());
                        break;
                    case "supply":
                        UIUtils.showSupplyOrderProfileActivity(context, "0", status, bean.getOid(), "manage", subCheck.get(position), bean.getSubStatus());
                        break;
                    case "factory":
                        UIUtils.showFactoryOrderProfileActivity(context, "0", status, bean.getOid(), "manage", subCheck.get(position), bean.getSubStatus());
                        break;
                    case "bidDesign":
                        UIUtils.showDesignOrderProfileActivity(context, "1", status, bean.getOid(), "manage", subCheck.get(position), bean.getSubStatus());
                        break;
                    case "bidSupply":
                        UIUtils.showSupplyOrderProfileActivity(context, "1", status, bean.getOid(), "manage", subCheck.get(position), bean.getSubStatus());
                        break;
                    case "bidFactory":
                        UIUtils.showFactoryOrderProfileActivity(context, "1", status, bean.getOid(), "manage", subCheck.get(position), bean.getSubStatus());
                        break;
                    case "limFactory":
                        // A contract value of 2 opens the Go screen and any other value the Bef
                        // screen; user is passed here, and other for bidLimFactory below.
                        if(bean.getContract().equals("2")) {
                            // 合约签订完成
                            UIUtils.showLimManageFactoryOrderProfileGoActivity(context, bean.getOid(), "user");
                        } else {
                            // 合约签订完成前
                            UIUtils.showLimManageFactoryOrderProfileBefActivity(context, bean.getOid(), "user");
                        }
                        break;
                    case "bidLimFactory":
                        if(bean.getContract().equals("2")) {
                            // 合约签订完成
                            UIUtils.showLimManageFactoryOrderProfileGoActivity(context, bean.getOid(), "other");
                        } else {
                            // 合约签订完成前
                            UIUtils.showLimManageFactoryOrderProfileBefActivity(context, bean.getOid(), "other");
                        }
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return listpath.size();
    }


    /**
     * Holds no lookups of its own; onCreateViewHolder fills every field after construction.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // 订单图片
        ImageView order_manage_item_image;
        // 日期、订单类型、归属
        TextView order_manage_item_date;
        TextView order_manage_item_order_type;
        TextView order_manage_item_belong;
        // root
        LinearLayout order_manage_item_root;
        // 担保标识
        TextView order_manage_item_limit;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
