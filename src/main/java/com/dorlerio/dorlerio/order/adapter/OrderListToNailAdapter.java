/*
 * Fills recycled rows of the nail-order list layout from a list of OrderFromClothSearch records.
 * Each row's ViewHolder looks up its child views once. Every bind then writes the order's status
 * label, a CDN thumbnail squared by a Picasso transformation, formatted interest, quantity,
 * deadline and creation-date texts, and a click handler that opens the order's profile. The
 * adapter reads the caller's list directly, so changes to it need a notify call. getCurrentItem
 * reports the position of the last bind.
 */
package com.dorlerio.dorlerio.order.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.order.bean.OrderFromClothSearch;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderListToNailAdapter extends RecyclerView.Adapter<OrderListToNailAdapter.ViewHolder> {
    /**
     * Same list object the caller passed in; positions map straight onto its indices and
     * getItemCount returns its size.
     */
    private ArrayList<OrderFromClothSearch> searchArrayList;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Overwritten at the start of every bind, so it holds the most recently bound position rather
     * than a selected or visible one.
     */
    private int currentItem;

    public OrderListToNailAdapter(Activity activity, ArrayList<OrderFromClothSearch> searchArrayList) {
        this.activity = activity;
        this.searchArrayList = searchArrayList;
        // The inflater comes from the activity, which also serves as the Picasso context and the
        // start point for the detail screen.
        inflater = LayoutInflater.from(activity);
    }
    public int getCurrentItem(){
        return currentItem;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it, because RecyclerView attaches rows itself.
        View itemView = inflater.inflate(R.layout.layout_order_list_to_nail_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        currentItem = position;
        final OrderFromClothSearch order = searchArrayList.get(position);
        // The tags are set to this order just before the tag checks below, which compare them by
        // reference.
        holder.avatarView.setTag(order);
        holder.interestView.setTag(order);
        holder.amountView.setTag(order);
        holder.workingTimeView.setTag(order);
        holder.createdAtView.setTag(order);
        holder.rootView.setTag(order);
        String status = searchArrayList.get(position).getStatus();
        // "0" maps to the unfinished label in green and "1" to the finished label in red; other
        // values leave the label empty.
        if ("0".equals(status)){
            holder.statusView.setText("未完成");
            holder.statusView.setTextColor(Color.GREEN);
        }else if("1".equals(status)){
            holder.statusView.setText("已完成");
            holder.statusView.setTextColor(Color.RED);
        }else{
            holder.statusView.setText("");
        }
        if (holder.avatarView.getTag() == order) {
            // The order id replaces the placeholder inside the literal path before the CDN base
            // and the "!avatar" suffix are joined on, for example CDN_URL + "/order/7.png!avatar"
            // for id 7.
            final String path = Client.CDN_URL+"/order/oid.png".replace("oid", order.getOrderId())+"!avatar";
            // A reused ImageView's pending request is cancelled when into is called again, and the
            // default avatar covers both loading and error.
            Picasso.with(activity).load(path)
                    .placeholder(R.drawable.icon_default_album_avatar)
                    .error(R.drawable.icon_default_album_avatar)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // When squaring produces a new bitmap, the unused source is recycled
                            // unless already recycled; if the input comes back as is, it must stay
                            // alive because it is the result.
                            Bitmap result = BitmapUtils.createSquareBitmap(source);
                            if (result != source) {
                                if (!source.isRecycled()) {
                                    source.recycle();
                                    System.gc();
                                }
                            }
                            return result;
                        }

                        @Override
                        public String key() {
                            // Distinct keys per image path stop Picasso's memory cache from mixing
                            // up the squared bitmaps of different orders.
                            return "square_order" + path;
                        }
                    })
                    .into(holder.avatarView);
        }
        if (holder.interestView.getTag() == order) {
            holder.interestView.setText(Html.fromHtml(displayInterestCount(order.getInterestCount())));
        }
        if (holder.amountView.getTag() == order) {
            holder.amountView.setText(displayOrderAmount(order.getAmount()));
        }
        if (holder.workingTimeView.getTag() == order) {
            holder.workingTimeView.setText(displayWorkingTime(order.getWorkingTime()));
        }
        if (holder.createdAtView.getTag() == order) {
            holder.createdAtView.setText(displayCreatedAt(order.getCreatedAt()));
        }
        if (holder.rootView.getTag() == order) {
            // A fresh listener bound to this order replaces any earlier one on the recycled row.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入订单详情
                    UIUtils.showOrderProfileActivity(activity, order.getOrderId(), order.getUserId(),order.getType());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list from the constructor.
        return searchArrayList.size();
    }

    /**
     * Holds references to the row's views so each bind reaches them without searching the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView interestView;
        private TextView amountView;
        private TextView workingTimeView;
        private TextView createdAtView;
        private View rootView;
        private TextView statusView ;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.layout_order_list_to_nail_item_avatar);
            interestView = (TextView) itemView.findViewById(R.id.layout_order_list_to_nail_item_interest_count);
            amountView = (TextView) itemView.findViewById(R.id.layout_order_list_to_nail_item_amount);
            workingTimeView = (TextView) itemView.findViewById(R.id.layout_order_list_to_nail_item_working_time);
            createdAtView = (TextView) itemView.findViewById(R.id.layout_order_list_to_nail_item_createdAt);
            rootView = itemView.findViewById(R.id.layout_order_list_to_nail_root);
            statusView = (TextView) itemView.findViewById(R.id.layout_order_list_to_nail_item_status);
        }
    }

    /**
     * Converts a yyyy-MM-dd value into the year/month/day display form after the created-time
     * label; anything after the date is ignored by parse, and null or an unparseable start yields
     * the unknown-date text.
     */
    private String displayCreatedAt(String s) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat mSimpleDateFormat2 = new SimpleDateFormat("yyyy年MM月dd日");
        if (s == null) {
            return "订单创建日期未知";
        }
        try {
            s = "创建时间：" + mSimpleDateFormat2.format(mSimpleDateFormat.parse(s));
        } catch (ParseException e) {
            e.printStackTrace();
            s = "订单创建日期未知";
        }
        return s;
    }

    /**
     * Treats null, "" and the string "null" as missing; any other value is shown with the quantity
     * label and piece unit, for example "5" becomes "数量：5件".
     */
    private String displayOrderAmount(String s) {
        if (s == null || s.isEmpty() || s.equals("null")) {
            return "数量未知";
        } else {
            return "数量：" + s + "件";
        }
    }

    /**
     * Appends the day unit only when the value lacks it: "30" becomes "期限：30天", while "30天" is
     * kept. An empty value still gets the label and unit.
     */
    private String displayWorkingTime(String s) {
        if (s == null) {
            return "期限未知";
        }
        return "期限：" + s + (s.contains("天") ? "" : "天").trim();
    }

    /**
     * Missing values (null, "", "null") are shown as zero interested factories; the text is later
     * parsed as HTML by onBindViewHolder.
     */
    private String displayInterestCount(String s) {
        if (s == null || s.isEmpty() || s.equals("null")) {
            return "0家厂商对此订单感兴趣";
        } else {
            return s + "家厂商对此订单感兴趣";
        }
    }
}
