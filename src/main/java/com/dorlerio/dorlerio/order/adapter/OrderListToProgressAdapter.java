/*
 * Populates recycled rows of the progress-order list layout from a list of OrderFromClothSearch
 * records. It follows the same create-then-bind flow as the other order adapters, with an extra
 * service-range text per row. onCreateViewHolder inflates the row and its ViewHolder caches the
 * views. onBindViewHolder writes the status label, a Picasso-loaded square thumbnail from the CDN,
 * and the texts from the display helpers, then sets a click listener that opens the order profile.
 * The caller's list is used directly, and currentItem records the last bound position.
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

public class OrderListToProgressAdapter extends RecyclerView.Adapter<OrderListToProgressAdapter.ViewHolder> {
    /**
     * Caller-owned list read in place; its size and indices define the rows.
     */
    private ArrayList<OrderFromClothSearch> searchArrayList;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Each call to onBindViewHolder overwrites this, so it reflects binding order rather than user
     * selection or scroll position.
     */
    private int currentItem;

    public OrderListToProgressAdapter(Activity activity, ArrayList<OrderFromClothSearch> searchArrayList) {
        this.activity = activity;
        this.searchArrayList = searchArrayList;
        // Inflater obtained once from the activity and reused by onCreateViewHolder.
        inflater = LayoutInflater.from(activity);
    }
    public int getCurrentItem(){
        return currentItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to parent here; RecyclerView does that after the holder is returned.
        View itemView = inflater.inflate(R.layout.layout_order_list_to_progress_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        currentItem = position;
        final OrderFromClothSearch order = searchArrayList.get(position);
        // This order becomes the tag of every child view, including the service-range text, and
        // the later checks compare against it by reference.
        holder.avatarView.setTag(order);
        holder.interestView.setTag(order);
        holder.serviceRangeView.setTag(order);
        holder.amountView.setTag(order);
        holder.workingTimeView.setTag(order);
        holder.createdAtView.setTag(order);
        holder.rootView.setTag(order);
        String status = searchArrayList.get(position).getStatus();
        // Only "0" (unfinished, green) and "1" (finished, red) set a label; any other status shows
        // an empty label.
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
            // The placeholder in the literal is swapped for the order id first, so id 15 produces
            // CDN_URL + "/order/15.png!avatar".
            final String path = Client.CDN_URL+"/order/oid.png".replace("oid", order.getOrderId())+"!avatar";
            // The default avatar drawable appears while loading or on error, and a new into call
            // cancels any earlier request for the same ImageView.
            Picasso.with(activity).load(path)
                    .placeholder(R.drawable.icon_default_album_avatar)
                    .error(R.drawable.icon_default_album_avatar)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // The source is recycled only when squaring returns a different bitmap
                            // and the source is not yet recycled; otherwise the source is the
                            // result and must be kept.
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
                            // The path in the key keeps cached squared thumbnails separate per
                            // order.
                            return "square_order" + path;
                        }
                    })
                    .into(holder.avatarView);
        }
        if (holder.interestView.getTag() == order) {
            holder.interestView.setText(Html.fromHtml(displayInterestCount(order.getInterestCount())));
        }
        // Service range appears only in this adapter's rows.
        if (holder.serviceRangeView.getTag() == order) {
            holder.serviceRangeView.setText(displayServiceRange(order.getServiceRange()));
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
            // Replaced on each bind, so the click always opens the order currently bound to the
            // row.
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
        // Assumes the constructor received a non-null list.
        return searchArrayList.size();
    }

    /**
     * Keeps direct references to the row's eight views, found once when the row is inflated; each
     * bind rewrites them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView interestView;
        private TextView serviceRangeView;
        private TextView amountView;
        private TextView workingTimeView;
        private TextView createdAtView;
        private TextView statusView;
        private View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.layout_order_list_to_progress_item_avatar);
            interestView = (TextView) itemView.findViewById(R.id.layout_order_list_to_progress_item_interest_count);
            serviceRangeView = (TextView) itemView.findViewById(R.id.layout_order_list_to_progress_item_service_range);
            amountView = (TextView) itemView.findViewById(R.id.layout_order_list_to_progress_item_amount);
            workingTimeView = (TextView) itemView.findViewById(R.id.layout_order_list_to_progress_item_working_time);
            createdAtView = (TextView) itemView.findViewById(R.id.layout_order_list_to_progress_item_createdAt);
            statusView = (TextView) itemView.findViewById(R.id.layout_order_list_to_progress_item_status);
            rootView = itemView.findViewById(R.id.layout_order_list_to_progress_root);
        }
    }

    /**
     * Null, empty and the string "null" show the unknown-type label; otherwise the value follows
     * the type label, for example "A" gives "类型：A".
     */
    private String displayServiceRange(String s) {
        if (s == null || s.isEmpty() || s.equals("null")) {
            return "类型：未知";
        } else {
            return "类型：" + s;
        }
    }

    /**
     * Parses a yyyy-MM-dd prefix and reformats it into the year/month/day display form after the
     * created-time label; trailing text is ignored, and null or an unparseable value gives the
     * unknown-date label.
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
     * A value of "20" becomes "数量：20件"; null, empty or "null" give the unknown-quantity label.
     */
    private String displayOrderAmount(String s) {
        if (s == null || s.isEmpty() || s.equals("null")) {
            return "数量未知";
        } else {
            return "数量：" + s + "件";
        }
    }

    /**
     * The day unit is added unless already present, so "10" and "10天" both display as "期限：10天";
     * only null yields the unknown-deadline label.
     */
    private String displayWorkingTime(String s) {
        if (s == null) {
            return "期限未知";
        }
        return "期限：" + s + (s.contains("天") ? "" : "天").trim();
    }

    /**
     * Missing values read as a count of 0; the result is rendered through Html.fromHtml in
     * onBindViewHolder.
     */
    private String displayInterestCount(String s) {
        if (s == null || s.isEmpty() || s.equals("null")) {
            return "0家厂商对此订单感兴趣";
        } else {
            return s + "家厂商对此订单感兴趣";
        }
    }
}
