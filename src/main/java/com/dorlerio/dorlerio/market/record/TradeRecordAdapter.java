/*
 * Binds a list of TradeRecord entries to rows. Each row shows the record's creation time and total
 * fee, plus the first product's photo, name, price, category and amount. The list is kept by
 * reference, not copied, so the caller adds records to it and notifies the adapter. Clicking a row
 * serializes the whole record to JSON with Gson and starts TradeRecordProfileActivity with it
 * under the "record_profile" extra.
 */
package com.dorlerio.dorlerio.market.record;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.model.market.TradeRecord;
import com.dorlerio.custom.utils.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class TradeRecordAdapter extends RecyclerView.Adapter<TradeRecordAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TradeRecord> recordList;

    /**
     * The context builds the inflater and is kept for Glide loads and for starting the detail
     * activity from a click.
     */
    public TradeRecordAdapter(Context context, ArrayList<TradeRecord> recordList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.recordList = recordList;
    }

    @Override
    public TradeRecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_market_record, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // These fallback texts are set when a holder is created. onBindViewHolder sets them again
        // for any field whose data is not valid.
        holder.timeView.setText("购买时间暂无");
        holder.photoView.setImageResource(R.drawable.ic_picture_null);
        holder.nameView.setText("名称数据暂无");
        holder.priceView.setText("价格数据暂无");
        holder.categoryView.setText("所选分类数据暂无");
        holder.amountNumView.setText("数量数据暂无");
        holder.amountDisplayView.setText("数量数据暂无");
        holder.feeView.setText("付费数据暂无");

        return holder;
    }

    @Override
    public void onBindViewHolder(TradeRecordAdapter.ViewHolder holder, int position) {
        final TradeRecord record = recordList.get(position);
        // Each record must have at least one product: every field below reads productList.get(0),
        // so an empty product list throws IndexOutOfBoundsException.
        ArrayList<TradeRecord.Product> productList = record.getProducts();

        // The time is set with no validity check, so it replaces the creation-time fallback text
        // on every bind.
        holder.timeView.setText(record.getCreatedTime());
        // Only the first photo of the first product is loaded. With no photo the placeholder is
        // shown.
        if (productList.get(0).getPhoto().size() > 0) {
            // Only the first photo of the first product is loaded, from the CDN host joined with
            // its path. dontAnimate keeps recycled rows from fading between images.
            Glide.with(context)
                    .load(Client.getCDNHostName() + productList.get(0).getPhoto().get(0))
                    .placeholder(R.drawable.ic_picture_null)
                    .error(R.drawable.ic_picture_null)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.photoView);
        } else {
            // The placeholder is also loaded through Glide, so it replaces any earlier request on
            // the same image view when the holder is recycled.
            Glide.with(context).load(R.drawable.ic_picture_null).dontAnimate().into(holder.photoView);
        }
        // Each field is set in both branches, so a recycled holder never keeps the previous row's
        // text.
        if (StringUtil.isDataValid(productList.get(0).getName())) {
            holder.nameView.setText(productList.get(0).getName());
        } else {
            holder.nameView.setText("名称数据暂无");
        }
        if (StringUtil.isDataValid(productList.get(0).getPrice())) {
            holder.priceView.setText("¥ " + productList.get(0).getPrice());
        } else {
            holder.priceView.setText("价格数据暂无");
        }
        if (StringUtil.isDataValid(productList.get(0).getCategory())) {
            holder.categoryView.setText("分类："+productList.get(0).getCategory());
        } else {
            holder.categoryView.setText("所选分类数据暂无");
        }
        if (StringUtil.isDataValid(productList.get(0).getAmount())) {
            // An amount "3" shows as "x3" here and as "共3件商品" in the summary line below.
            holder.amountNumView.setText("x"+productList.get(0).getAmount());
        } else {
            holder.amountNumView.setText("数量数据暂无");
        }
        if (StringUtil.isDataValid(record.getFee())) {
            // The fee comes from the record, not the product, so a fee "99" shows as "合计：99元".
            holder.feeView.setText("合计："+record.getFee()+"元");
        } else {
            holder.feeView.setText("付费数据暂无");
        }
        if (StringUtil.isDataValid(productList.get(0).getAmount())) {
            holder.amountDisplayView.setText("共"+productList.get(0).getAmount()+"件商品");
        } else {
            holder.amountDisplayView.setText("数量数据暂无");
        }

        // The listener is set again on each bind and captures this row's final record, so a
        // recycled holder opens the record it now shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TradeRecordProfileActivity.class);
                String json = new Gson().toJson(record);
                intent.putExtra("record_profile", json);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return recordList.size();
    }

    /**
     * Holds direct references to every row view, so binding needs no repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView timeView;
        private ImageView photoView;
        private TextView nameView;
        private TextView priceView;
        private TextView categoryView;
        private TextView amountNumView;
        private TextView amountDisplayView;
        private TextView feeView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.list_item_market_record_root);
            timeView = (TextView) itemView.findViewById(R.id.list_item_market_record_time);
            photoView = (ImageView) itemView.findViewById(R.id.list_item_market_record_photo);
            nameView = (TextView) itemView.findViewById(R.id.list_item_market_record_name);
            priceView = (TextView) itemView.findViewById(R.id.list_item_market_record_price);
            categoryView = (TextView) itemView.findViewById(R.id.list_item_market_record_category);
            amountNumView = (TextView) itemView.findViewById(R.id.list_item_market_record_amount_num);
            amountDisplayView = (TextView) itemView.findViewById(R.id.list_item_market_record_amount_display);
            feeView = (TextView) itemView.findViewById(R.id.list_item_market_record_fee);
        }
    }
}
