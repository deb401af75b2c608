/*
 * Lists a user's goods in RecyclerView rows built from list_item_goods, showing the photo, name
 * and sold count, with the price and city views hidden. Rows work in two modes switched by
 * setEdit: normally a tap opens UserGoodsProfileActivity for the item, while in edit mode a tap
 * toggles the row's selected state and adds or removes the item in selectedGoodsList. The owner
 * reads that selection through getSelectedItem. onBindViewHolder restores each row's selected
 * state from the list, so recycled rows show the right selection.
 */
package com.dorlerio.dorlerio.market.mall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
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

public class UserGoodsListAdapter extends RecyclerView.Adapter<UserGoodsListAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<GoodsItem> goodsList;
    /**
     * Holds the items picked in edit mode; contains and remove compare with equals. The list is
     * never cleared here, even when edit mode ends.
     */
    private ArrayList<GoodsItem> selectedGoodsList = new ArrayList<>();
    /**
     * Starts in browse mode, where a tap opens the item.
     */
    private boolean isEdit = false;

    public UserGoodsListAdapter(Context context, ArrayList<GoodsItem> goodsList) {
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
        // The item is final so the click listener below can capture it.
        final GoodsItem goods = goodsList.get(position);
        holder.rootView.setTag(goods);
        holder.photoView.setTag(goods);
        holder.nameView.setTag(goods);
        holder.priceView.setTag(goods);
        holder.salesView.setTag(goods);
        holder.cityView.setTag(goods);

        if (holder.photoView.getTag() == goods) {
            // Same photo rule as the other goods list: the first non-empty path with "!small",
            // otherwise the resource URI.
            if (goods.getPhoto().size() > 0 && !goods.getPhoto().get(0).isEmpty()) {
                holder.photoView.setImageURI(Uri.parse(
                        Client.getCDNHostName() + goods.getPhoto().get(0) + "!small"));
            } else {
                // placeholder drawable resource
                holder.photoView.setImageURI(Uri.parse("res:// /2130837661"));
            }
        }
        if (holder.nameView.getTag() == goods) {
            if (StringUtil.isDataValid(goods.getName())) {
                holder.nameView.setText(goods.getName());
            } else {
                holder.nameView.setText("");
            }
        }
        // The count is wrapped as 已售…件, e.g. "7" shows as "已售7件".
        if (holder.salesView.getTag() == goods) {
            if (StringUtil.isDataValid(goods.getSales())) {
                holder.salesView.setText("已售" + goods.getSales() + "件");
            } else {
                holder.salesView.setText("");
            }
        }
        if (holder.rootView.getTag() == goods) {
            // Selection is restored from the list on every bind, because a recycled row may still
            // carry the previous item's selected state.
            holder.rootView.setSelected(selectedGoodsList.contains(goods));
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isEdit is read at click time, so switching modes affects rows already on
                    // screen without a rebind.
                    if (isEdit) {
                        // The view's selected flag decides between add and remove. Bind keeps it
                        // in step with the list, so an item is not added twice.
                        if (!v.isSelected()) {
                            v.setSelected(true);
                            selectedGoodsList.add(goods);
                        } else {
                            v.setSelected(false);
                            selectedGoodsList.remove(goods);
                        }
                    } else {
                        Intent intent = new Intent(context, UserGoodsProfileActivity.class);
                        // Only the id is sent, under the other activity's ID_FLAG key; no photo
                        // list goes with it.
                        intent.putExtra(OtherGoodsProfileActivity.ID_FLAG, goods.getId());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    /**
     * Changing the mode neither clears the selection nor rebinds rows.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * Returns the adapter's own list rather than a copy, so later taps in edit mode keep changing
     * what the caller holds.
     */
    public ArrayList<GoodsItem> getSelectedItem() {
        return selectedGoodsList;
    }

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
            // Price and city are hidden once per holder because this adapter never fills them.
            priceView.setVisibility(View.GONE);
            salesView = (TextView) itemView.findViewById(R.id.list_item_goods_sales);
            cityView = (TextView) itemView.findViewById(R.id.list_item_goods_city);
            cityView.setVisibility(View.GONE);
        }
    }
}
