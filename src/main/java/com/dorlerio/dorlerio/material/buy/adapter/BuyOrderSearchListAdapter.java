/*
 * Binds buy-order search results to RecyclerView rows showing a formatted creation time, name,
 * price, remarks and a CDN photo. Child views are looked up once in onCreateViewHolder and
 * refilled from the list on each onBindViewHolder call. Tapping a row reads the order id, type and
 * factory uid for the bound position, then opens the material buy order profile screen with the
 * fixed mode string "buy". The list is held by reference and only read.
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
import com.dorlerio.dorlerio.material.buy.bean.BuyOrderSearchListBean;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class BuyOrderSearchListAdapter extends RecyclerView.Adapter<BuyOrderSearchListAdapter.ViewHolder> {
    /**
     * Caller-owned list indexed by adapter position; getItemCount returns its size.
     */
    private List<BuyOrderSearchListBean> listpath;
    private LayoutInflater mInflater;
    /**
     * Position of the most recent bind, returned by getCurrentItem.
     */
    private int currentItem;
    private Context context;


    public BuyOrderSearchListAdapter(Context context, List<BuyOrderSearchListBean> listpath) {
        this.listpath = listpath;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.layout_buy_order_search_list_item, parent, false);

        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.layout_buy_search_order_list_item_createdAt = (TextView) view.findViewById(R.id.layout_buy_search_order_list_item_createdAt);
        viewHolder.layout_buy_search_order_list_item_avatar = (ImageView) view.findViewById(R.id.layout_buy_search_order_list_item_avatar);
        viewHolder.layout_buy_search_order_list_item_name = (TextView) view.findViewById(R.id.layout_buy_search_order_list_item_name);
        viewHolder.layout_buy_search_order_list_item_price = (TextView) view.findViewById(R.id.layout_buy_search_order_list_item_price);
        viewHolder.layout_buy_search_order_list_item_remarks = (TextView) view.findViewById(R.id.layout_buy_search_order_list_item_remarks);
        viewHolder.layout_buy_search_order_list_item_root = (LinearLayout) view.findViewById(R.id.layout_buy_search_order_list_item_root);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Records the bound position, then fills the row; the creation time goes through
        // displayCreateTime, which needs a yyyy-MM-dd prefix.
        currentItem = position;
        // 根据position设置数据
        holder.layout_buy_search_order_list_item_createdAt.setText(displayCreateTime(listpath.get(position).getCreateTime()));

        holder.layout_buy_search_order_list_item_name.setText("名称：" + listpath.get(position).getName());

        // The price is appended exactly as the bean returns it, with no number formatting or
        // currency.
        holder.layout_buy_search_order_list_item_price.setText("价格：" + listpath.get(position).getPrice());
        holder.layout_buy_search_order_list_item_remarks.setText("备注：" + listpath.get(position).getRemarks());

        // A new listener is created on each bind so the click uses this bind's position; the
        // record's fields are read at click time, so changes made to the list before the click are
        // picked up.
        holder.layout_buy_search_order_list_item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oid = listpath.get(position).getOid();
                String type = listpath.get(position).getType();
                String factoryuid = listpath.get(position).getFactoryUid();
                UIUtils.showMaterialBuyOrderProfileActivity(context, oid, type, factoryuid, "buy");
            }
        });
        // The photo path is appended straight to the CDN base URL; the shared error drawable shows
        // while loading and on failure, and the tag lets the request be paused or cancelled by
        // URL.
        final String avatarUrl = Client.CDN_URL + listpath.get(position).getPhoto();
        Picasso.with(context)
                .load(avatarUrl)
                .placeholder(R.drawable.layout_factory_list_item_avatar_error)
                .error(R.drawable.layout_factory_list_item_avatar_error)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap result = BitmapUtils.createSquareBitmap(source);
                        // Recycle the source only when the helper made a new bitmap, as Picasso's
                        // transformation contract requires; recycling a source that is also the
                        // result would break the displayed image.
                        if (result != source) {
                            //从内存中删除
                            source.recycle();
                            System.gc();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // Uses the same key prefix as the manage list adapter, so a given URL maps
                        // to one cached squared bitmap in both lists.
                        return "square_avatar_meterial_search_list_avator" + avatarUrl;
                    }
                }).tag(avatarUrl).into(holder.layout_buy_search_order_list_item_avatar);

    }


    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public int getItemCount() {
        return listpath.size();
    }


    /**
     * Caches the row's child views found in onCreateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout_buy_search_order_list_item_root;
        TextView layout_buy_search_order_list_item_createdAt;
        ImageView layout_buy_search_order_list_item_avatar;
        TextView layout_buy_search_order_list_item_name;
        TextView layout_buy_search_order_list_item_price;
        TextView layout_buy_search_order_list_item_remarks;


        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Drops everything from the first "T" onward and reorders the yyyy-MM-dd parts as yyyy年MM月dd日;
     * fewer than three dash-separated parts throws ArrayIndexOutOfBoundsException.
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
