/*
 * Renders order rows from a shared bean list. Each row shows the created date rewritten into a
 * 年/月/日 form, a type label coloured by its value, labelled name, price and remarks, and a square
 * avatar loaded with Picasso from CDN_URL plus the photo path. Tapping a row opens the order
 * profile with the row's oid, type and factory uid, plus the fixed string "sale". currentItem
 * records the position bound most recently, and the owning list polls it to decide when to load
 * more.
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
import com.dorlerio.dorlerio.material.sale.bean.PublishSaleOrderManageListBean;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class PublishSaleOrderManageAdapter extends RecyclerView.Adapter<PublishSaleOrderManageAdapter.ViewHolder> {
    //点击跳转
    private Context context;
    /**
     * Owned by the caller; this adapter only reads it, so the caller must call notify methods
     * after changing it.
     */
    private List<PublishSaleOrderManageListBean> listpath;
    private LayoutInflater mInflater;
    //这个值表示此时显示到第几个Item了 用于上拉加载更多
    private int currentItem;

    public PublishSaleOrderManageAdapter(Context mContext, List<PublishSaleOrderManageListBean> listpath) {
        this.listpath = listpath;
        mInflater = LayoutInflater.from(mContext);
        this.context = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.layout_publish_sale_order_manage_list_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.layout_publish_sale_order_manage_list_item_createdAt = (TextView) view.findViewById(R.id.layout_publish_sale_order_manage_list_item_createdAt);
        viewHolder.layout_publish_sale_order_manage_list_item_avatar = (ImageView) view.findViewById(R.id.layout_publish_sale_order_manage_list_item_avatar);
        viewHolder.layout_publish_sale_order_manage_list_item_name = (TextView) view.findViewById(R.id.layout_publish_sale_order_manage_list_item_name);
        viewHolder.layout_publish_sale_order_manage_list_item_price = (TextView) view.findViewById(R.id.layout_publish_sale_order_manage_list_item_price);
        viewHolder.layout_publish_sale_order_manage_list_item_remarks = (TextView) view.findViewById(R.id.layout_publish_sale_order_manage_list_item_remarks);
        viewHolder.layout_publish_sale_order_manage_list_item_root = (LinearLayout) view.findViewById(R.id.layout_publish_sale_order_manage_list_item_root);
        viewHolder.layout_publish_sale_order_manage_list_item_type = (TextView) view.findViewById(R.id.layout_publish_sale_order_manage_list_item_type);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Records whichever row was bound last. Scrolling down, this reaches the final index once
        // the last row binds; scrolling back up lowers it again.
        currentItem = position;
        holder.layout_publish_sale_order_manage_list_item_createdAt.setText(displayCreateTime(listpath.get(position).getCreateAt()));
        String type = listpath.get(position).getType();
        holder.layout_publish_sale_order_manage_list_item_type.setText(type);
        // The first type label gets orange and the second gets blue; any other value leaves the
        // text colour as it was.
        if (type.equals("面料")) {
            holder.layout_publish_sale_order_manage_list_item_type.setTextColor(0xFFFF6600);


        } else if (type.equals("辅料")) {
            holder.layout_publish_sale_order_manage_list_item_type.setTextColor(0xFF4671DC);
        }
        holder.layout_publish_sale_order_manage_list_item_name.setText("名称：" + listpath.get(position).getName());
        holder.layout_publish_sale_order_manage_list_item_price.setText("价格：" + listpath.get(position).getPrice());
        holder.layout_publish_sale_order_manage_list_item_remarks.setText("备注：" + listpath.get(position).getRemarks());
        //点击跳转界面
        holder.layout_publish_sale_order_manage_list_item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read from listpath at click time, using the position captured when
                // the row was bound.
                String oid = listpath.get(position).getOid();
                String type = listpath.get(position).getType();
                String factoryuid = listpath.get(position).getFactoryUid();
                UIUtils.showMaterialBuyOrderProfileActivity(context, oid, type, factoryuid, "sale");
            }
        });

        // The avatar URL is the CDN base with the bean's photo path appended directly.
        final String avatarUrl = Client.CDN_URL + listpath.get(position).getPhoto();
        Picasso.with(context).load(avatarUrl).placeholder(R.drawable.layout_factory_list_item_avatar_error)
                .error(R.drawable.layout_factory_list_item_avatar_error)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // Picasso requires a transformation to recycle the source itself when it
                        // returns a different bitmap; if the source is returned unchanged, it must
                        // not be recycled.
                        Bitmap result = BitmapUtils.createSquareBitmap(source);
                        if (result != source) {
                            source.recycle();
                            System.gc();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // The URL is part of the cache key, so each avatar's squared result is
                        // cached separately.
                        return "square_avatar_meterial_search_list_avator" + avatarUrl;
                    }
                }).tag(avatarUrl)
                .into(holder.layout_publish_sale_order_manage_list_item_avatar);
    }


    /*
   返回最近绑定的Item位置，用于上拉加载更多
    */
    public int getCurrentItem() {
        // Returns 0 until the first bind, then the most recently bound position.
        return currentItem;
    }

    @Override
    public int getItemCount() {
        return listpath.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView layout_publish_sale_order_manage_list_item_createdAt;
        ImageView layout_publish_sale_order_manage_list_item_avatar;
        TextView layout_publish_sale_order_manage_list_item_name;
        TextView layout_publish_sale_order_manage_list_item_price;
        TextView layout_publish_sale_order_manage_list_item_remarks;
        TextView layout_publish_sale_order_manage_list_item_type;
        LinearLayout layout_publish_sale_order_manage_list_item_root;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    //转化createtime
    private String displayCreateTime(String createAt) {
        // Expects an ISO-like "YYYY-MM-DDThh:mm:ss" value: the part before "T" is split on "-"
        // into year, month and day, giving "YYYY年MM月DD日". A date part with fewer than three pieces
        // throws ArrayIndexOutOfBoundsException.
        String atime[] = createAt.split("T");
        String ctime[] = atime[0].split("-");
        String year = ctime[0];
        String month = ctime[1];
        String day = ctime[2];
        String date = year + "年" + month + "月" + day + "日";
        return date;
    }
}
