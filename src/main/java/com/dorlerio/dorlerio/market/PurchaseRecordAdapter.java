/*
 * Binds a list of trade records into RecyclerView rows, one row per record. Each row shows the
 * first product's photo, name, price, category and amount, plus the record's fee and status.
 * onCreateViewHolder inflates the row layout, and ViewHolder looks up its views once.
 * onBindViewHolder then fills those views from the record at that position, turning the status
 * string into a status label and an operation label. Tapping a row opens
 * PurchaseRecordDetailActivity with the record's id and status.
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

public class PurchaseRecordAdapter extends RecyclerView.Adapter<PurchaseRecordAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, not copied, so records added or removed there change
     * what getItemCount and onBindViewHolder see; the caller has to notify the adapter afterwards.
     */
    private ArrayList<TradeRecord> tradeRecordArrayList;
    public PurchaseRecordAdapter(Context context, ArrayList<TradeRecord> tradeRecordArrayList) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tradeRecordArrayList = tradeRecordArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false gives the row the parent's layout params but lets the
        // RecyclerView attach it itself.
        View itemView = inflater.inflate(R.layout.list_item_mall_trade_record, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final TradeRecord tradeRecord = tradeRecordArrayList.get(position);
        ArrayList<TradeRecord.Product> products = tradeRecord.getProducts();
        // Rows show only the first product. A record with an empty product list clears the row
        // and returns here.
        if(products.size() == 0){
            holder.statusView.setText("");
            holder.photoView.setImageURI((Uri) null);
            holder.nameView.setText("");
            holder.priceView.setText("");
            holder.categoryView.setText("");
            holder.amountView.setText("");
            holder.amountDescriptionView.setText("");
            holder.feeView.setText("");
            holder.operationView.setText("");
            holder.rootView.setOnClickListener(null);
            return;
        }
        TradeRecord.Product product = tradeRecord.getProducts().get(0);
        String status = tradeRecord.getStatus();
        ArrayList<String> photos = product.getPhoto();
        String name = product.getName();
        String price = product.getPrice();
        String category = product.getCategory();
        String amount = product.getAmount();
        String fee = tradeRecord.getFee();

        // Recycled holders may have the operation view hidden from a finished record
        holder.operationView.setVisibility(View.VISIBLE);

        // Statuses are compared ignoring case against the detail activity's constants, so rows and
        // the detail screen share one set of values. For wait_buyer_pay, a payment of "enterprise"
        // changes both labels, and a null payment gets the plain buyer labels. Any other status,
        // "finish" included, reads as completed and hides the operation view.
        if (status.equalsIgnoreCase(PurchaseRecordDetailActivity.STATUS_WAIT_BUYER_PAY)) {

            if (tradeRecord.getPayment() != null && tradeRecord.getPayment().equals("enterprise")) {
                holder.statusView.setText("等待主账号付款");
                holder.operationView.setText("等待付款");
            } else {
                holder.statusView.setText("等待买家付款");
                holder.operationView.setText("付款");
            }
        } else if (status.equalsIgnoreCase(PurchaseRecordDetailActivity.STATUS_WAIT_SELLER_SEND)) {
            holder.statusView.setText("买家已付款");
            holder.operationView.setText("联系卖家");
        } else if (status.equalsIgnoreCase(PurchaseRecordDetailActivity.STATUS_WAIT_BUYER_RECEIVE)) {
            holder.statusView.setText("卖家已发货");
            holder.operationView.setText("确认收货");
        } else if (status.equalsIgnoreCase(PurchaseRecordDetailActivity.STATUS_WAIT_COMMENT)) {
            holder.statusView.setText("待评价");
            holder.operationView.setText("评价");
        } else if (status.equalsIgnoreCase("finish")) {
            holder.statusView.setText("已完成");
            holder.operationView.setVisibility(View.GONE);
        }else {
            holder.statusView.setText("已完成");
            holder.operationView.setVisibility(View.GONE);
        }

        // An empty photo list clears the image so a recycled row does not keep the last record's
        // picture. Otherwise the URI joins the CDN host name, the first photo path and the
        // "!avatar" suffix as they are, shown square with aspect ratio 1.0.
        if (photos.size() > 0) {
            holder.photoView.setAspectRatio(1.0f);
            holder.photoView.setImageURI(Uri.parse(Client.getCDNHostName() + photos.get(0) + "!avatar"));
        } else {
            holder.photoView.setImageURI((Uri) null);
        }

        holder.nameView.setText(name);
        // Values are shown as sent, with no formatting: price "12.50" and amount "3" give
        // "¥12.50", "x3" and "共3件商品".
        holder.priceView.setText("¥" + price);
        holder.categoryView.setText("分类：" + category);
        holder.amountView.setText("x" + amount);
        holder.amountDescriptionView.setText("共" + amount + "件商品");
        holder.feeView.setText("合计：¥" + fee);


        // Each bind replaces the previous record's listener. The listener captures this
        // tradeRecord, so a tap sends the record that was bound, not whatever sits at this
        // position later. The extra keys are literal copies of the detail activity's ARG_ID and
        // ARG_STATUS values, so changing those constants means changing these strings.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, PurchaseRecordDetailActivity.class);
                intent.putExtra("ARG_ID", tradeRecord.get_id());
                intent.putExtra("ARG_TRADE", tradeRecord.getStatus());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {

        return tradeRecordArrayList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the view tree
     * again. The detail activity looks up the same ids in its own layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private TextView statusView;

        private SimpleDraweeView photoView;

        private TextView nameView;

        private TextView priceView;

        private TextView categoryView;

        private TextView amountView;

        private TextView amountDescriptionView;

        private TextView feeView;

        private TextView operationView;

        public ViewHolder(View itemView) {

            super(itemView);

            rootView = itemView.findViewById(R.id.list_item_mall_trade_record_root);
            statusView = ((TextView) itemView.findViewById(R.id.list_item_mall_trade_record_status));
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.list_item_mall_trade_record_photo);
            nameView = (TextView) itemView.findViewById(R.id.list_item_mall_trade_record_name);
            priceView = (TextView) itemView.findViewById(R.id.list_item_mall_trade_record_price);
            categoryView = (TextView) itemView.findViewById(R.id.list_item_mall_trade_record_category);
            amountView = (TextView) itemView.findViewById(R.id.list_item_mall_trade_record_amount);
            amountDescriptionView = (TextView) itemView.findViewById(R.id.list_item_mall_trade_record_amount_description);
            feeView = (TextView) itemView.findViewById(R.id.list_item_mall_trade_record_fee);
            operationView = (TextView) itemView.findViewById(R.id.list_item_mall_trade_record_operation);
        }
    }

}
