/*
 * Shows the picked picture paths as thumbnails followed by one extra "add" tile. Tapping the add
 * tile opens a picture chooser limited to 9 minus the number already picked. Tapping a thumbnail
 * asks for confirmation and then removes that path. picpath is the caller's list and is changed in
 * place, so the caller sees every removal.
 */
package com.dorlerio.dorlerio.material.sale.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;

import java.util.List;

public class PublishSaleOrderListPicAdapter extends RecyclerView.Adapter<PublishSaleOrderListPicAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<String> picpath;
    private Activity activity;
    /**
     * Request code handed to the picture chooser; whoever handles the chooser's result has to use
     * the same value.
     */
    private int REQUEST_IMAGE = 3;

    public PublishSaleOrderListPicAdapter(Activity activity, List<String> picpath) {
        mInflater = LayoutInflater.from(activity);
        this.picpath = picpath;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The same item layout serves both thumbnails and the add tile; onBindViewHolder decides
        // which one a row shows.
        View view = mInflater.inflate(R.layout.layout_publish_sale_order_addpic_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.layout_publish_sale_order_addpic_item_pic = (ImageView) view.findViewById(R.id.layout_publish_sale_order_addpic_item_pic);
        viewHolder.layout_publish_sale_order_addpic_item_delete = (ImageView) view.findViewById(R.id.layout_publish_sale_order_addpic_item_delete);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The last position is always the add tile, even with an empty picpath (count 1). With 3
        // paths, positions 0–2 are thumbnails, position 3 is the add tile, and the chooser allows
        // 6 more.
        if (position == getItemCount() - 1) {
            holder.layout_publish_sale_order_addpic_item_pic.setImageResource(R.drawable.activity_do_wanted_addpic_selector);
            // The delete badge is hidden on the add tile and shown again on thumbnails, because
            // holders are recycled between the two roles.
            holder.layout_publish_sale_order_addpic_item_delete.setVisibility(View.GONE);
            holder.layout_publish_sale_order_addpic_item_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtils.showChoosePictureActivity(activity, 9 - picpath.size(), REQUEST_IMAGE);
                }
            });
        } else {

            // The thumbnail is decoded again at 80 by 80 on every bind; nothing is cached here.
            Bitmap bitmap = BitmapUtils.createThumbnailBitmap(picpath.get(position),
                    80, 80);
            holder.layout_publish_sale_order_addpic_item_pic.setImageBitmap(bitmap);
            holder.layout_publish_sale_order_addpic_item_delete.setVisibility(View.VISIBLE);
            holder.layout_publish_sale_order_addpic_item_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog builder = new AlertDialog.Builder(activity).setTitle("提示")
                            .setMessage("要删除这张图片吗").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the path from the shared list. Every row is then
                                    // rebound so the positions captured in click listeners match
                                    // the shortened list.
                                    picpath.remove(position);
                                    notifyItemRemoved(position);
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    builder.show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the number of paths, to make room for the trailing add tile.
        return picpath.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView layout_publish_sale_order_addpic_item_pic;
        ImageView layout_publish_sale_order_addpic_item_delete;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
