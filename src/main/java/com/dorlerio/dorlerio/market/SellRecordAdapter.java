/*
 * Binds seller trade records to RecyclerView rows, one row per record, showing the record's
 * status, its first product and the total fee. onCreateViewHolder inflates a row and ViewHolder
 * looks up its child views once; onBindViewHolder then fills them from the record at that
 * position. The adapter reads the list it was given on every call, so code that changes the list
 * must notify the adapter. Tapping a filled row opens SellRecordDetailActivity for that record.
 */
package com.dorlerio.dorlerio.market;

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
import com.dorlerio.dorlerio.model.market.TradeRecord;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class SellRecordAdapter extends RecyclerView.Adapter<SellRecordAdapter.ViewHolder> {
    /**
     * This is the caller's list itself, not a copy; getItemCount and onBindViewHolder read it on
     * every call.
     */
    private ArrayList<TradeRecord> tradeRecordArrayList;

    private Context context;
    private LayoutInflater inflater;

    public SellRecordAdapter(Context context, ArrayList<TradeRecord> tradeRecordArrayList) {
        this.context = context;
        // Created once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
        this.tradeRecordArrayList = tradeRecordArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the row's layout parameters are resolved.
        View view = inflater.inflate(R.layout.list_item_mall_trade_record, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TradeRecord tradeRecord = tradeRecordArrayList.get(position);
        // Only the first product of a record is shown. A record with an empty product list clears
        // the row.
        ArrayList<TradeRecord.Product> products = tradeRecord.getProducts();
        if (products.size() != 0) {
            // Product fields come from the first product, while status and fee come from the
            // record itself.
            TradeRecord.Product product = tradeRecord.getProducts().get(0);

            String status = tradeRecord.getStatus();
            ArrayList<String> photo = product.getPhoto();
            String name = product.getName();
            String price = product.getPrice();
            String category = product.getCategory();
            String amount = product.getAmount();
            String fee = tradeRecord.getFee();

            // The operation view is reset on every bind because holders are reused between rows.
            // Branches that offer an action make it visible again.
            holder.operationView.setVisibility(View.GONE);
            // Status matching ignores case. Only wait_seller_send and wait_comment show the
            // operation button, and its text is set each time it is shown. finish and any
            // unrecognised status show the same completed text.
            if (status.equalsIgnoreCase("wait_buyer_pay")) {
                holder.statusView.setText("等待买家付款");
            } else if (status.equalsIgnoreCase("wait_seller_send")) {
                holder.statusView.setText("买家已付款");
                holder.operationView.setText("发货");
                holder.operationView.setVisibility(View.VISIBLE);
            } else if (status.equalsIgnoreCase("wait_buyer_receive")) {
                holder.statusView.setText("卖家已发货");
            } else if (status.equalsIgnoreCase("wait_comment")) {
                holder.statusView.setText("待评价");
                holder.operationView.setText("评价");
                holder.operationView.setVisibility(View.VISIBLE);
            } else if (status.equalsIgnoreCase("finish")) {
                holder.statusView.setText("已完成");
                holder.operationView.setVisibility(View.GONE);
            } else {
                holder.statusView.setText("已完成");
                holder.operationView.setVisibility(View.GONE);
            }

            if (photo.size() > 0) {
                holder.photoView.setAspectRatio(1f);
                // The image URL is the CDN host, then the first photo path, then the "!avatar"
                // suffix. If there are no photos, the view is cleared.
                holder.photoView.setImageURI(Uri.parse(Client.getCDNHostName() + photo.get(0) + "!avatar"));
            } else {
                holder.photoView.setImageURI((Uri) null);
            }
            holder.nameView.setText(name);
            // Price, category and amount are shown as strings with a prefix or suffix added. The
            // amount appears twice: an amount of "2" gives "x2" and also the count line. The fee
            // is shown as given and is not computed from price times amount.
            holder.priceView.setText("¥" + price);
            holder.categoryView.setText("分类：" + category);
            holder.amountView.setText("x" + amount);
            holder.amountDescriptionView.setText("共" + amount + "件商品");
            holder.feeView.setText("合计：¥" + fee);

            // A new listener replaces the old one on every bind and captures this record, so a
            // reused row opens the record currently bound to it.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SellRecordDetailActivity.class);
                    // The detail screen receives the record id under ARG_ID and its status under
                    // ARG_TRADE.
                    intent.putExtra("ARG_ID", tradeRecord.get_id());
                    intent.putExtra("ARG_TRADE", tradeRecord.getStatus());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.statusView.setText("");
            holder.photoView.setImageURI((Uri) null);
            holder.nameView.setText("");
            holder.priceView.setText("");
            holder.categoryView.setText("");
            holder.amountView.setText("");
            holder.amountDescriptionView.setText("");
            holder.feeView.setText("");
            holder.operationView.setVisibility(View.GONE);
            // Removing the listener stops a reused row from opening the record it showed before.
            holder.rootView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Returns the shared list's current size, so records added to the list appear once the
        // adapter is notified.
        return tradeRecordArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView statusView;
        private SimpleDraweeView photoView;
        private TextView nameView;
        private TextView priceView;
        private TextView categoryView;
        private TextView amountView;
        private TextView amountDescriptionView;
        private TextView feeView;
        private TextView operationView;

        private View rootView;

        /**
         * Each lookup happens once per inflated row. rootView is found by id as the clickable
         * container instead of using v directly.
         */
        public ViewHolder(View v) {
            super(v);
            rootView = v.findViewById(R.id.list_item_mall_trade_record_root);
            statusView = (TextView) v.findViewById(R.id.list_item_mall_trade_record_status);
            photoView =(SimpleDraweeView) v.findViewById(R.id.list_item_mall_trade_record_photo);
            nameView =(TextView) v.findViewById(R.id.list_item_mall_trade_record_name);
            priceView =(TextView) v.findViewById(R.id.list_item_mall_trade_record_price);
            categoryView =(TextView) v.findViewById(R.id.list_item_mall_trade_record_category);
            amountView =(TextView) v.findViewById(R.id.list_item_mall_trade_record_amount);
            amountDescriptionView = (TextView) v.findViewById(R.id.list_item_mall_trade_record_amount_description);
            feeView =(TextView)  v.findViewById(R.id.list_item_mall_trade_record_fee);
            operationView =(TextView) v.findViewById(R.id.list_item_mall_trade_record_operation);
        }
    }
}
