/*
 * Shows an order's photos in a RecyclerView, one ImageView per path. Each path is appended to the
 * CDN base URL and loaded with Picasso, which squares the bitmap and caches it under a key built
 * from that path.
 */
package com.dorlerio.dorlerio.material.buy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class OrderProfileShowPicAdapter extends RecyclerView.Adapter<OrderProfileShowPicAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Replaced by the caller's list in the constructor; its entries are relative photo paths.
     */
    List<String> photopath = new ArrayList<>();
    Context context;

    public OrderProfileShowPicAdapter(Context context, List<String> photos) {
        this.photopath = photos;
        this.context = context;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_material_order_profile_show_pic_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.layout_material_order_profile_show_pic_imageview = (ImageView) view.findViewById(R.id.layout_material_order_profile_show_pic_imageview);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String photoUrl = Client.CDN_URL + photopath.get(position);
        // The default album icon shows while loading and on failure; unlike the other lists, the
        // request has no tag.
        Picasso.with(context).load(photoUrl)
                .placeholder(R.drawable.icon_default_album_avatar)
                .error(R.drawable.icon_default_album_avatar)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap result = BitmapUtils.createSquareBitmap(source);
                        // Recycles the source only when the helper returned a new bitmap and the
                        // source is still live, as Picasso expects of a transformation.
                        if (result != source) {
                            if (!source.isRecycled()) {
                                //从内存中删除
                                source.recycle();
                                System.gc();
                            }
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // Reads the path from the list at call time using the bind's position, and
                        // combines fixed text, the CDN base and the path so each photo's squared
                        // copy is cached separately.
                        return "square photo" + Client.CDN_URL + "material buy" + photopath.get(position);
                    }
                }).into(holder.layout_material_order_profile_show_pic_imageview);

    }

    @Override
    public int getItemCount() {
        // One row per path; an empty list shows no rows.
        return photopath.size();
    }

    /**
     * Keeps the row's ImageView, found once in onCreateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView layout_material_order_profile_show_pic_imageview;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}
