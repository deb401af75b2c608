/*
 * Binds a list of OrderFromClothSearch records to recycled rows of the cutting-order list layout,
 * one row per list element. onCreateViewHolder inflates a row, and its ViewHolder caches the child
 * views. onBindViewHolder then fills them with a coloured status label, a square thumbnail that
 * Picasso fetches from the CDN, and texts built by the private display helpers. It also attaches a
 * click listener that opens the order's profile screen. The list is held by reference, so whoever
 * changes it must notify the adapter, and currentItem is overwritten on every bind.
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

public class OrderListToCuttingAdapter extends RecyclerView.Adapter<OrderListToCuttingAdapter.ViewHolder> {
    /**
     * Backing list shared with the caller; its size is the item count and each adapter position
     * indexes it directly.
     */
    private ArrayList<OrderFromClothSearch> searchArrayList;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Position of the row bound most recently; it follows the order in which RecyclerView binds
     * rows while scrolling, so it need not match any visible row.
     */
    private int currentItem;

    public OrderListToCuttingAdapter(Activity activity, ArrayList<OrderFromClothSearch> searchArrayList) {
        this.activity = activity;
        this.searchArrayList = searchArrayList;
        // Built once from the activity and reused for every row created in onCreateViewHolder.
        inflater = LayoutInflater.from(activity);
    }
    public int getCurrentItem(){
        return  currentItem;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // root's layout params are resolved against it.
        View itemView = inflater.inflate(R.layout.layout_order_list_to_cutting_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        currentItem = position;
        final OrderFromClothSearch order = searchArrayList.get(position);
        // Each view of the row gets this order as its tag, and the checks below compare those tags
        // by reference with the same object.
        holder.avatarView.setTag(order);
        holder.interestView.setTag(order);
        holder.amountView.setTag(order);
        holder.workingTimeView.setTag(order);
        holder.createdAtView.setTag(order);
        holder.rootView.setTag(order);
        String status = searchArrayList.get(position).getStatus();
        // Status "0" shows the unfinished label in green and "1" the finished label in red; any
        // other value, null included, clears the text.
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
            // replace runs on the literal before concatenation, so an order id of 42 gives CDN_URL
            // + "/order/42.png!avatar".
            final String path = Client.CDN_URL+"/order/oid.png".replace("oid", order.getOrderId())+"!avatar";
            // The default avatar drawable shows while loading and on failure; calling into again
            // on a reused ImageView cancels its earlier Picasso request, so a recycled row does
            // not receive a stale image.
            Picasso.with(activity).load(path)
                    .placeholder(R.drawable.icon_default_album_avatar)
                    .error(R.drawable.icon_default_album_avatar)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // createSquareBitmap may hand back its input unchanged; only when it
                            // returns a new bitmap is the source recycled, as Picasso requires of
                            // a transformation that replaces its input.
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
                            // Picasso adds this key to its cache key, so including the path keeps
                            // the squared images of different orders apart in the memory cache.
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
            // The listener is replaced on every bind and captures this order, so a recycled row
            // opens the order it now shows.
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
        // The constructor's list must not be null, since its size is read here directly.
        return searchArrayList.size();
    }

    /**
     * Caches the row's child views once at creation so binding does not repeat findViewById;
     * because rows are reused, every bind must overwrite all of them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView interestView;
        private TextView amountView;
        private TextView workingTimeView;
        private TextView createdAtView;
        private TextView statusView;
        private View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            statusView = (TextView) itemView.findViewById(R.id.layout_order_list_to_cutting_item_status);
            avatarView = (ImageView) itemView.findViewById(R.id.layout_order_list_to_cutting_item_avatar);
            interestView = (TextView) itemView.findViewById(R.id.layout_order_list_to_cutting_item_interest_count);
            amountView = (TextView) itemView.findViewById(R.id.layout_order_list_to_cutting_item_amount);
            workingTimeView = (TextView) itemView.findViewById(R.id.layout_order_list_to_cutting_item_working_time);
            createdAtView = (TextView) itemView.findViewById(R.id.layout_order_list_to_cutting_item_createdAt);
            rootView = itemView.findViewById(R.id.layout_order_list_to_cutting_root);
        }
    }

    /**
     * Parses the value as yyyy-MM-dd and reformats it into the year/month/day form after the
     * created-time label. Parsing stops after the date, so a trailing time is ignored. Null, or
     * text that does not begin with such a date, gives the unknown-date label instead.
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
     * Null, empty and the literal text "null" all give the unknown-quantity label; otherwise the
     * piece unit is appended, so "12" becomes "数量：12件".
     */
    private String displayOrderAmount(String s) {
        if (s == null || s.isEmpty() || s.equals("null")) {
            return "数量未知";
        } else {
            return "数量：" + s + "件";
        }
    }

    /**
     * Only null counts as unknown. The day unit is appended unless the value already contains it,
     * so "7" becomes "期限：7天" and "7天" stays "期限：7天"; trim acts only on the suffix.
     */
    private String displayWorkingTime(String s) {
        if (s == null) {
            return "期限未知";
        }
        return "期限：" + s + (s.contains("天") ? "" : "天").trim();
    }

    /**
     * The same missing-value cases as the quantity show a count of 0; the caller renders the
     * result through Html.fromHtml.
     */
    private String displayInterestCount(String s) {
        if (s == null || s.isEmpty() || s.equals("null")) {
            return "0家厂商对此订单感兴趣";
        } else {
            return s + "家厂商对此订单感兴趣";
        }
    }
}
