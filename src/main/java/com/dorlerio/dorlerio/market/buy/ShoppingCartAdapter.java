/*
 * Binds each CartItem of a caller-supplied list to a cart row showing its first photo, name,
 * amount with unit, category and price. In edit mode each row shows a select toggle and plus/minus
 * buttons. The toggle adds the item to, or removes it from, selectedCartList, which callers read
 * through getSelectedCartList. Outside edit mode a row tap opens ConfirmPurchaseActivity with the
 * item as JSON. Amount changes go through changeAmount, which edits the CartItem in place,
 * rewrites the user's whole local cart and rebinds that row. setEdited only flips the flag, so
 * rows on screen keep their old look until they are bound again.
 */
package com.dorlerio.dorlerio.market.buy;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.market.ConfirmPurchaseActivity;
import com.dorlerio.dorlerio.model.market.CartItem;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.custom.utils.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 购物车列表适配器
 */

public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Stored by reference from the constructor, so this adapter and its caller share one list, and
     * changeAmount saves this whole list.
     */
    private ArrayList<CartItem> cartList;
    //选中的购物项(结算用)
    private ArrayList<CartItem> selectedCartList = new ArrayList<>();
    //判断购物车列表是否处于编辑状态
    private boolean isEdit = false;

    public ShoppingCartAdapter(Context context, ArrayList<CartItem> cartList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.cartList = cartList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.list_item_shopping_cart, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        // Shows the placeholder until the first bind loads a photo.
        holder.photoView.setImageResource(R.drawable.ic_picture_null);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CartItem cart = cartList.get(position);
        // Both branches set visibility because holders are recycled and may carry another row's
        // state.
        if(isEdit){
            holder.selectView.setVisibility(View.VISIBLE);
            holder.addAmountView.setVisibility(View.VISIBLE);
            holder.subtractAmountView.setVisibility(View.VISIBLE);
        }else{
            holder.selectView.setVisibility(View.GONE);
            holder.addAmountView.setVisibility(View.GONE);
            holder.subtractAmountView.setVisibility(View.GONE);
        }
        // The selected state is recomputed from selectedCartList on each bind, so a recycled view
        // never keeps another item's selection.
        holder.selectView.setSelected(selectedCartList.contains(cart));
        //选择按钮点击事件
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's own selected flag decides whether this tap adds or removes the item.
                if(!v.isSelected()){
                    v.setSelected(true);
                    selectedCartList.add(cart);
                }else{
                    v.setSelected(false);
                    selectedCartList.remove(cart);
                }
            }
        });
        //购物项点击事件
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a row tap does nothing, leaving the select and amount buttons as
                // the only actions.
                if(!isEdit){
                    Intent i = new Intent(context, ConfirmPurchaseActivity.class);
                    // The item is passed as a Gson JSON string under "cart_info".
                    i.putExtra("cart_info", new Gson().toJson(cart));
                    context.startActivity(i);
                }
            }
        });
        //减购物数量
        holder.subtractAmountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stock = cart.getGoodsItem().getAmount();
                // Above 1 the amount drops by one, e.g. 3 becomes 2. At 1 or less a toast appears
                // instead: the stock message when stock is "0" or the amount exceeds stock,
                // otherwise the "at least one" message.
                if (cart.getAmount() > 1) {
                    changeAmount(cart, cart.getAmount() - 1);
                } else if (stock.equals("0") || cart.getAmount() > Integer.parseInt(stock)) {
                    Toast.makeText(context, "当前库存不足", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "至少一件", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //加购物数量
        holder.addAmountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stock = cart.getGoodsItem().getAmount();
                // Blocks the increase when stock is "0" or the amount has reached stock. With
                // stock "5", an amount of 5 shows the toast and an amount of 4 becomes 5. Stock
                // must parse as an int, or parseInt throws NumberFormatException.
                if (stock.equals("0") || cart.getAmount() >= Integer.parseInt(stock)) {
                    Toast.makeText(context, "当前库存不足", Toast.LENGTH_SHORT).show();
                } else {
                    changeAmount(cart, cart.getAmount() + 1);
                }
            }
        });
        // Only the first photo is shown, prefixed with the CDN host.
        if(cart.getGoodsItem().getPhoto().size() > 0){
            Glide.with(context).load(Client.getCDNHostName() + cart.getGoodsItem().getPhoto().get(0)).placeholder(R.drawable.ic_picture_null)
                    .error(R.drawable.ic_picture_null).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.photoView);
        }else{
            // Clearing cancels any pending Glide load on this recycled view, so that load cannot
            // replace the placeholder later.
            Glide.clear(holder.photoView);
            holder.photoView.setImageResource(R.drawable.ic_picture_null);
        }
        // When the name fails the check, the TextView is left untouched.
        if(StringUtil.isDataValid(cart.getGoodsItem().getName())){
            holder.nameView.setText(cart.getGoodsItem().getName());
        }
        if(StringUtil.isDataValid(String.valueOf(cart.getAmount()))){
            // The unit falls back to "件" when it is invalid. An amount of 2 with unit "kg" shows
            // "数量：2kg".
            holder.amountView.setText("数量：" + String.valueOf(cart.getAmount()) + (StringUtil.isDataValid(cart.getGoodsItem().getUnit())
                    ? cart.getGoodsItem().getUnit() : "件"));
        }
        if(StringUtil.isDataValid(String.valueOf(cart.getCategory()))){
            holder.categoryView.setText("分类：" + cart.getCategory());
        }
        if(StringUtil.isDataValid(String.valueOf(cart.getGoodsItem().getPrice()))){
            holder.priceView.setText("¥ " + cart.getGoodsItem().getPrice());
        }
    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }

    /*修改购物数量，保存购物车并刷新该项*/
    private void changeAmount(CartItem cart, int amount) {
        // The cart is cleared and then saved in full under the current user's uid. indexOf finds
        // the row to refresh, using CartItem equality.
        cart.setAmount(amount);
        int uid = Profile.getLocal(context).getUid();
        CartItem.clearLocalCart(context, uid);
        CartItem.saveLocalCart(context, uid, cartList);
        notifyItemChanged(cartList.indexOf(cart));
    }

    /*设置是否处于编辑状态*/
    public void setEdited(boolean isEdit){
        // Does not notify the adapter; visibility changes only after rows are bound again.
        this.isEdit = isEdit;
    }

    public ArrayList<CartItem> getSelectedCartList(){
        // Returns the live list, not a copy, so a caller's changes affect the selection state.
        return this.selectedCartList;
    }

    /**
     * Caches the row's child views so binds avoid repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView selectView;
        private ImageView photoView;
        private TextView nameView;
        private TextView categoryView;
        private TextView priceView;
        private ImageView subtractAmountView;
        private ImageView addAmountView;
        private TextView amountView;

        public ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.item_shopping_cart_root);
            selectView = (ImageView) itemView.findViewById(R.id.item_shopping_cart_select);
            photoView = (ImageView) itemView.findViewById(R.id.item_shopping_cart_photo);
            nameView = (TextView) itemView.findViewById(R.id.item_shopping_cart_name);
            categoryView = (TextView) itemView.findViewById(R.id.item_shopping_cart_category);
            priceView = (TextView) itemView.findViewById(R.id.item_shopping_cart_price);
            subtractAmountView = (ImageView) itemView.findViewById(R.id.item_shopping_cart_subtract_amount);
            addAmountView = (ImageView) itemView.findViewById(R.id.item_shopping_cart_add_amount);
            amountView = (TextView) itemView.findViewById(R.id.item_shopping_cart_amount);
        }
    }
}
