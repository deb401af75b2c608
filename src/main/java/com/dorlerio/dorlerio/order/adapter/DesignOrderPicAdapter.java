/*
 * Fills a horizontal strip with order photos: each string in picpath is appended to the CDN host
 * name from Client and loaded by Glide into the row's image, and tapping a row opens a zoom view
 * on that same path.
 */
package com.dorlerio.dorlerio.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.utils.UIUtils;

import java.util.ArrayList;

public class DesignOrderPicAdapter extends RecyclerView.Adapter<DesignOrderPicAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Photo paths, one per row; the list is used as given and its size is the row count.
     */
    private ArrayList<String> picpath;

    public DesignOrderPicAdapter(Context context, ArrayList<String> picpath) {
        this.context = context;
        this.picpath = picpath;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_design_order_pic, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String pic_url = picpath.get(position);
        // The host is fetched on every bind and joined by plain concatenation, with no separator
        // added between host and path.
        String head_url = Client.getCDNHostName();
        Glide.with(context)
                .load(head_url + pic_url)
                .placeholder(R.drawable.icon_load_progress)
                .error(R.drawable.icon_load_error)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.item_design_order_pic_img);

        holder.item_design_order_pic_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom view receives the path without the CDN host, as captured in the final
                // local for this row.
                UIUtils.showSinglePicZoom(context, pic_url);
            }
        });

    }

    @Override
    public int getItemCount() {
        return picpath.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView item_design_order_pic_img;
        LinearLayout item_design_order_pic_root;
        public ViewHolder(View itemView) {
            super(itemView);
            item_design_order_pic_img= (ImageView) itemView.findViewById(R.id.item_design_order_pic_img);
            item_design_order_pic_root = (LinearLayout) itemView.findViewById(R.id.item_design_order_pic_root);

        }
    }
}
