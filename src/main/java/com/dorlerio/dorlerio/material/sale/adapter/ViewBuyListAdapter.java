/*
 * Binds a list of purchase-request beans to rows of a RecyclerView. onCreateViewHolder inflates
 * one row layout and caches its child views in a ViewHolder, and onBindViewHolder fills those
 * views from the bean at the given position. The type and status strings each pick both a label
 * and a text color, and displayCreateTime cuts the creation timestamp down to a year-month-day
 * form. The photo is loaded from the CDN through Picasso with a square crop, and tapping a row
 * opens a profile screen for that bean. The constructor keeps the caller's list by reference, so a
 * caller that changes the list must notify the adapter.
 */
package com.dorlerio.dorlerio.material.sale.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.material.sale.bean.ViewBuyListBean;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class ViewBuyListAdapter  extends RecyclerView.Adapter<ViewBuyListAdapter.ViewHolder> {

    private LayoutInflater mInflater;

    /**
     * The constructor replaces this empty initial list with the list passed in.
     */
    private List<ViewBuyListBean> listpath = new ArrayList<>();

    /**
     * Holds the position of the row bound most recently, which follows scrolling rather than any
     * user selection; getCurrentItem returns it.
     */
    private int currentItem;
    private Context context;

    public ViewBuyListAdapter(Context context, List<ViewBuyListBean> listpath) {
        mInflater = LayoutInflater.from(context);
        this.listpath = listpath;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row its layout params from the RecyclerView
        // while leaving the attaching to the RecyclerView.
        View view = mInflater.inflate(R.layout.layout_view_buy_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.layout_view_buy_list_item_createdAt = (TextView) view.findViewById(R.id.layout_view_buy_list_item_createdAt);
        viewHolder.layout_view_buy_list_item_type = (TextView) view.findViewById(R.id.layout_view_buy_list_item_type);
        viewHolder.layout_view_buy_list_item_avatar = (ImageView) view.findViewById(R.id.layout_view_buy_list_item_avatar);
        viewHolder.layout_view_buy_list_item_name = (TextView) view.findViewById(R.id.layout_view_buy_list_item_name);
        viewHolder.layout_view_buy_list_item_amount = (TextView) view.findViewById(R.id.layout_view_buy_list_item_amount);
        viewHolder.layout_view_buy_list_item_remarks = (TextView) view.findViewById(R.id.layout_view_buy_list_item_remarks);
        viewHolder.layout_view_buy_list_item_status = (TextView) view.findViewById(R.id.layout_view_buy_list_item_status);
        viewHolder.layout_view_buy_list_item_root = (LinearLayout) view.findViewById(R.id.layout_view_buy_list_item_root);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        currentItem = position;
        String type = listpath.get(position).getType();
        holder.layout_view_buy_list_item_type.setText(type);
        // Only these two type values set a color; any other value keeps the color the recycled row
        // had from an earlier binding.
        if (type.equals("面料")) {
            holder.layout_view_buy_list_item_type.setTextColor(0xffff6600);
        } else if (type.equals("辅料")) {
            holder.layout_view_buy_list_item_type.setTextColor(0xff4671dc);
        }

        final String status = listpath.get(position).getStatus();
        // Status "0" gives a green label and "1" a red one; any other value leaves the text and
        // color from the row's previous binding.
        if (status.equals("0")) {
            holder.layout_view_buy_list_item_status.setText("未完成");
            holder.layout_view_buy_list_item_status.setTextColor(0xFF00FF00);
        } else if (status.equals("1")) {
            holder.layout_view_buy_list_item_status.setText("已完成");
            holder.layout_view_buy_list_item_status.setTextColor(0xFFFF0000);
        }


        String createAt = displayCreateTime(listpath.get(position).getCreateAt());
        holder.layout_view_buy_list_item_createdAt.setText(createAt);

        holder.layout_view_buy_list_item_type.setText(listpath.get(position).getType());
        holder.layout_view_buy_list_item_amount.setText("数量：" + listpath.get(position).getAmount() + listpath.get(position).getUnit());
        holder.layout_view_buy_list_item_name.setText("名称：" + listpath.get(position).getName());
        holder.layout_view_buy_list_item_remarks.setText("备注：" + listpath.get(position).getDescription());

        // The bean's photo path is appended directly to the CDN base, so the path must be relative
        // to that base.
        final String avatarUrl = Client.CDN_URL + listpath.get(position).getPhoto();
        Picasso.with(context)


                .load(avatarUrl)
                .placeholder(R.drawable.layout_factory_list_item_avatar_error)
                .error(R.drawable.layout_factory_list_item_avatar_error)
               .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap result;
                        result = BitmapUtils.createSquareBitmap(source);
                        // Recycling the source only when a new bitmap came back keeps the bitmap
                        // Picasso will display from being recycled.
                        if (result != source) {
                            // Same bitmap is returned if sizes are the same
                            source.recycle();
                            System.gc();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // The key includes the URL, so the cached square results of different
                        // photos stay apart.
                        return "square_avatar_meterial_search_list_avator" + avatarUrl;
                    }
                })
                .tag(avatarUrl)
                .into(holder.layout_view_buy_list_item_avatar);


        holder.layout_view_buy_list_item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The status is the final copy read during this binding, and "0" is always passed
                // as the fourth argument.
                UIUtils.showMaterialBuyPublishOrderProfileActivity(context, listpath.get(position).getId(), listpath.get(position).getType(), listpath.get(position).getFactoryUid(), "0", status);

            }

        });

    }

    @Override
    public int getItemCount() {
        return listpath.size();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView layout_view_buy_list_item_amount;
        ImageView layout_view_buy_list_item_avatar;
        TextView layout_view_buy_list_item_createdAt;
        TextView layout_view_buy_list_item_name;
        TextView layout_view_buy_list_item_remarks;
        LinearLayout layout_view_buy_list_item_root;
        TextView layout_view_buy_list_item_status;
        TextView layout_view_buy_list_item_type;
        public ViewHolder(View itemView) {
            super(itemView);
        }

    }


    /**
     * Keeps only the part before "T" and splits it on "-", so a value shaped yyyy-MM-ddThh:mm:ss
     * becomes yyyy年MM月dd日; the time is dropped and leading zeros are kept.
     */
    private String displayCreateTime(String s) {
        String[] at = s.split("T");
        String[] ct = at[0].split("-");
        String year = ct[0];
        String month = ct[1];
        String day = ct[2];
        String show_time = year + "年" + month + "月" + day + "日";
        return show_time;
    }


}
