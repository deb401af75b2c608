/*
 * Binds a list of buy-order records to RecyclerView rows. Each row shows a formatted creation
 * date, a type label, a status label, the name, the amount with its unit, remarks and a photo from
 * the CDN. onCreateViewHolder inflates the row layout and caches its child views in the ViewHolder
 * once, and onBindViewHolder refills them from the record at the given position on every bind.
 * Tapping a row opens the order profile screen with that record's id, type, factory uid and
 * status. The adapter only reads the list it was given, so the caller must notify it after
 * changing that list.
 */
package com.dorlerio.dorlerio.material.buy.adapter;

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
import com.dorlerio.dorlerio.material.buy.bean.BuyOrderManageListBean;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class BuyOrderManageListAdapter extends RecyclerView.Adapter<BuyOrderManageListAdapter.ViewHolder> {
    /**
     * Backing list shared with the caller; its size is the item count and each adapter position
     * indexes straight into it.
     */
    private List<BuyOrderManageListBean> listpath;
    private LayoutInflater mInflater;
    /**
     * Position passed to the most recent onBindViewHolder call, exposed by getCurrentItem; it
     * follows binding order, not scrolling or selection.
     */
    private int currentItem;
    private Context context;

    public BuyOrderManageListAdapter(Context context, List<BuyOrderManageListBean> listpath) {
        this.context = context;
        this.listpath = listpath;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = mInflater.inflate(R.layout.layout_buy_order_manage_list_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.layout_buy_order_manage_list_item_createdAt = (TextView) view.findViewById(R.id.layout_buy_order_manage_list_item_createdAt);
        viewHolder.layout_buy_order_manage_list_item_avatar = (ImageView) view.findViewById(R.id.layout_buy_order_manage_list_item_avatar);
        viewHolder.layout_buy_order_manage_list_item_name = (TextView) view.findViewById(R.id.layout_buy_order_manage_list_item_name);
        viewHolder.layout_buy_order_manage_list_item_price = (TextView) view.findViewById(R.id.layout_buy_order_manage_list_item_price);
        viewHolder.layout_buy_order_manage_list_item_remarks = (TextView) view.findViewById(R.id.layout_buy_order_manage_list_item_remarks);
        viewHolder.layout_buy_order_manage_list_item_root = (LinearLayout) view.findViewById(R.id.layout_buy_order_manage_list_item_root);
        viewHolder.layout_buy_order_manage_list_button_delete = (TextView) view.findViewById(R.id.layout_buy_order_manage_list_button_delete);
        viewHolder.layout_buy_order_manage_list_item_type = (TextView) view.findViewById(R.id.layout_buy_order_manage_list_item_type);
        viewHolder.layout_buy_order_manage_list_item_status = (TextView) view.findViewById(R.id.layout_buy_order_manage_list_item_status);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        currentItem = position;
        //初始化小项
        holder.layout_buy_order_manage_list_button_delete.setOnClickListener(null);
        // 根据position设置数据
        holder.layout_buy_order_manage_list_item_createdAt.setText(displayCreateTime(listpath.get(position).getCreateAt()));

        // The type text is shown as-is; only the literals "面料" and "辅料" change its color, any
        // other value leaves the color untouched, and a null type throws on equals.
        final String type = listpath.get(position).getType();
        holder.layout_buy_order_manage_list_item_type.setText(type);
        if (type.equals("面料")) {
            holder.layout_buy_order_manage_list_item_type.setTextColor(0xFFFF6600);
        } else if (type.equals("辅料")) {
            holder.layout_buy_order_manage_list_item_type.setTextColor(0xFF4671DC);
        }

        // Status is a string code: "0" shows "未完成" in green and "1" shows "已完成" in red; other
        // codes leave the status text and color as they were, and null throws.
        final String status = listpath.get(position).getStatus();
        if (status.equals("0")) {
            holder.layout_buy_order_manage_list_item_status.setText("未完成");
            holder.layout_buy_order_manage_list_item_status.setTextColor(0xFF00FF00);
        } else if (status.equals("1")) {
            holder.layout_buy_order_manage_list_item_status.setText("已完成");
            holder.layout_buy_order_manage_list_item_status.setTextColor(0xFFFF0000);
        }

        holder.layout_buy_order_manage_list_item_name.setText("名称：" + listpath.get(position).getName());
        // Amount and unit are joined with no separator, so an amount of 5 with unit "m" shows as
        // 5m after the label.
        holder.layout_buy_order_manage_list_item_price.setText("数量：" + listpath.get(position).getAmount() + listpath.get(position).getUnit());
        holder.layout_buy_order_manage_list_item_remarks.setText("备注：" + listpath.get(position).getDescription());

        // The photo field is a relative path appended directly to the CDN base URL; a null path
        // becomes the text "null" in the URL.
        final String avatarUrl = Client.CDN_URL + listpath.get(position).getPhoto();
        // Picasso shows the placeholder while loading and the same drawable on failure, squares
        // the bitmap through the transformation, and tags the request with the URL so it can be
        // paused or cancelled by that tag.
        Picasso.with(context)
                .load(avatarUrl)
                .placeholder(R.drawable.layout_factory_list_item_avatar_error)
                .error(R.drawable.layout_factory_list_item_avatar_error)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap result = BitmapUtils.createSquareBitmap(source);
                        // Picasso expects a transformation that returns a new bitmap to recycle
                        // the source; when the helper returns the same instance, that instance is
                        // the result and must not be recycled.
                        if (result != source) {
                            //从内存中删除
                            source.recycle();
                            System.gc();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // Cache key for the transformed bitmap; appending the URL keeps each
                        // photo's squared copy separate in Picasso's memory cache.
                        return "square_avatar_meterial_search_list_avator" + avatarUrl;
                    }
                }).tag(avatarUrl).into(holder.layout_buy_order_manage_list_item_avatar);

        // The listener captures this bind's position, type and status, and it is replaced on every
        // bind so a reused row opens the record it now shows.
        holder.layout_buy_order_manage_list_item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal "1" is passed through unchanged to the profile screen alongside the
                // record's own status.
                UIUtils.showMaterialBuyPublishOrderProfileActivity(context, listpath.get(position).getOid(), type, listpath.get(position).getFactoryUid(), "1", status);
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


    /**
     * Holds the row's child views, found once in onCreateViewHolder, so binding does not search
     * the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout_buy_order_manage_list_item_root;
        TextView layout_buy_order_manage_list_item_createdAt;
        TextView layout_buy_order_manage_list_item_type;
        TextView layout_buy_order_manage_list_item_status;
        ImageView layout_buy_order_manage_list_item_avatar;
        TextView layout_buy_order_manage_list_item_name;
        TextView layout_buy_order_manage_list_item_price;
        TextView layout_buy_order_manage_list_item_remarks;
        TextView layout_buy_order_manage_list_button_delete;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Takes the part before the first "T" and splits it on "-", so an input of the form
     * yyyy-MM-ddThh:mm:ss becomes yyyy年MM月dd日 and the time is dropped. A date part with fewer than
     * two dashes throws ArrayIndexOutOfBoundsException.
     */
    private String displayCreateTime(String createAt) {
        String[] atime = createAt.split("T");
        String[] ctime = atime[0].split("-");
        String year = ctime[0];
        String month = ctime[1];
        String day = ctime[2];
        String date = year + "年" + month + "月" + day + "日";
        return date;
    }
}
