/*
 * Binds a list of GoodsItem entries into RecyclerView rows inflated from list_item_goods, showing
 * each item's first photo from the CDN, its name, price, sales count and seller city.
 * onCreateViewHolder inflates a row, and the ViewHolder looks up its six child views once.
 * onBindViewHolder then fills them from goodsList at the given position. The list is held by
 * reference, so whoever changes it must call the adapter's notify methods. Tapping a row opens
 * OtherGoodsProfileActivity with the item's id and photo list as extras.
 */
package com.dorlerio.dorlerio.market.mall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.model.market.GoodsItem;
import com.dorlerio.custom.utils.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class OtherGoodsListAdapter extends RecyclerView.Adapter<OtherGoodsListAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<GoodsItem> goodsList;

    /**
     * The inflater is built once here and reused for every row; the context is kept so the click
     * listener can start the profile activity.
     */
    public OtherGoodsListAdapter(Context context, ArrayList<GoodsItem> goodsList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.list_item_goods, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is final so the click listener created below can capture it. Each child view is
        // then tagged with the item it is about to show.
        final GoodsItem goods = goodsList.get(position);
        holder.rootView.setTag(goods);
        holder.photoView.setTag(goods);
        holder.nameView.setTag(goods);
        holder.priceView.setTag(goods);
        holder.salesView.setTag(goods);
        holder.cityView.setTag(goods);

        if (holder.photoView.getTag() == goods) {
            // Only the first photo is shown. An empty list or an empty first path falls through to
            // the resource URI below; otherwise "!small" is appended, so a path "/a.jpg" loads the
            // CDN host followed by "/a.jpg!small".
            if (goods.getPhoto().size() > 0 && !goods.getPhoto().get(0).isEmpty()) {
                String path = goods.getPhoto().get(0);
                holder.photoView.setImageURI(Uri.parse(
                        Client.getCDNHostName() + path + "!small"));
                Log.w("TEST", "onBindViewHolder: " + Client.getCDNHostName() + path + "!small");
            } else {
                // placeholder drawable resource
                holder.photoView.setImageURI(Uri.parse("res:// /2130837661"));
            }
        }
        // Invalid names are set to "" rather than skipped, so a recycled row never keeps the
        // previous item's text; the same holds for the fields below.
        if (holder.nameView.getTag() == goods) {
            if (StringUtil.isDataValid(goods.getName())) {
                holder.nameView.setText(goods.getName());
            } else {
                holder.nameView.setText("");
            }
        }
        if (holder.priceView.getTag() == goods) {
            if (StringUtil.isDataValid(goods.getPrice())) {
                holder.priceView.setText("¥　" + goods.getPrice());
            } else {
                holder.priceView.setText("");
            }
        }
        if (holder.salesView.getTag() == goods) {
            if (StringUtil.isDataValid(goods.getSales())) {
                // The sales count is followed by 人付款, e.g. "30" shows as "30人付款".
                holder.salesView.setText(goods.getSales() + "人付款");
            } else {
                holder.salesView.setText("");
            }
        }
        if (holder.cityView.getTag() == goods) {
            // getUser() is dereferenced without a check, so every item bound here must carry a
            // user.
            if (StringUtil.isDataValid(goods.getUser().getCity())) {
                holder.cityView.setText(goods.getUser().getCity());
            } else {
                holder.cityView.setText("");
            }
        }
        if (holder.rootView.getTag() == goods) {
            // A new listener is set on each bind so a recycled row opens the item it now shows,
            // not the one it showed before.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OtherGoodsProfileActivity.class);
                    intent.putExtra(OtherGoodsProfileActivity.ID_FLAG, goods.getId());
                    // The whole photo list is passed on; OtherGoodsProfileActivity adds all of it
                    // in onCreate and pages through it, so it must be non-null.
                    intent.putExtra(OtherGoodsProfileActivity.PHOTO_FLAG, goods.getPhoto());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly, so it changes as soon as the list does.
        return goodsList.size();
    }

    /**
     * Caches the row's child views so binding does not repeat findViewById for each row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private SimpleDraweeView photoView;
        private TextView nameView;
        private TextView priceView;
        private TextView salesView;
        private TextView cityView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.list_item_goods_root);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.list_item_goods_photo);
            nameView = (TextView) itemView.findViewById(R.id.list_item_goods_name);
            priceView = (TextView) itemView.findViewById(R.id.list_item_goods_price);
            salesView = (TextView) itemView.findViewById(R.id.list_item_goods_sales);
            cityView = (TextView) itemView.findViewById(R.id.list_item_goods_city);
        }
    }
}
