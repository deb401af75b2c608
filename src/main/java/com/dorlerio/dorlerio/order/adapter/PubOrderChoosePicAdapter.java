/*
 * Shows the picked image paths as a row of 80-by-80 thumbnails followed by one extra add tile, so
 * the item count is always the list size plus one. The add tile opens the picture chooser through
 * UIUtils with the host activity and requestCode. Each thumbnail's delete icon asks for
 * confirmation and then removes that path from the list passed in by the caller. The constructor
 * keeps the caller's list reference, so removals made here show up in the caller's list too.
 */
package com.dorlerio.dorlerio.order.adapter;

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

public class PubOrderChoosePicAdapter extends RecyclerView.Adapter<PubOrderChoosePicAdapter.ViewHolder> {


    private LayoutInflater mInflater;

    /**
     * Caller-owned list of image paths, one per thumbnail row.
     */
    private List<String> picpath;
    private int REQUEST_IMAGE = 3;

    private Activity activity;

    /**
     * Forwarded to UIUtils.showChoosePictureActivity; stays 0 when the two-argument constructor is
     * used.
     */
    private int requestCode;

    public PubOrderChoosePicAdapter(Activity activity,List<String> picpath) {
        this.mInflater = LayoutInflater.from(activity);
        this.picpath = picpath;
        this.activity = activity;
    }

    /**
     * Same as the constructor above, but also stores the request code that the add tile forwards.
     */
    public PubOrderChoosePicAdapter(Activity activity,List<String> picpath,int requestCode) {
        this.mInflater = LayoutInflater.from(activity);
        this.picpath = picpath;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(
                R.layout.layout_publish_order_addpic_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Both child views are looked up once per holder, so each bind only sets images,
        // visibility and listeners.
        viewHolder.publish_order_addpic_item_pic = (ImageView) view.findViewById(R.id.publish_order_addpic_item_pic);
        viewHolder.publish_order_addpic_item_delete = (ImageView) view.findViewById(R.id.publish_order_addpic_item_delete);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The last position is always the add tile, since getItemCount counts one row beyond the
        // paths; with an empty list, position 0 is that tile.
        if (position == getItemCount() - 1) {
            holder.publish_order_addpic_item_pic.setImageResource(R.drawable.pub_order_addpic_item_pic_selector);
            // A reused holder may have shown a thumbnail, so the delete icon is hidden here and
            // shown again in the other branch.
            holder.publish_order_addpic_item_delete.setVisibility(View.GONE);
            holder.publish_order_addpic_item_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for 9 minus the current count; for example, 4 chosen paths leave 5.
                    UIUtils.showChoosePictureActivity(activity,9-picpath.size(),requestCode);
                }
            });
        } else {
            // The thumbnail is decoded during binding from the path at this row's index.
            Bitmap bitmap = BitmapUtils.createThumbnailBitmap(picpath.get(position),80,80);
            holder.publish_order_addpic_item_pic.setImageBitmap(bitmap);
            holder.publish_order_addpic_item_delete.setVisibility(View.VISIBLE);
            holder.publish_order_addpic_item_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("要删除这张图片吗")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // Removes by the index captured at bind time;
                                    // notifyDataSetChanged then rebinds every row, so each
                                    // listener captures its new index.
                                    picpath.remove(position);
                                    notifyItemRemoved(position);
                                    notifyDataSetChanged();
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        // Plus one for the trailing add tile.
        return picpath.size() + 1;
    }

    /**
     * The fields are filled in by onCreateViewHolder, not by this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView publish_order_addpic_item_pic;
        ImageView publish_order_addpic_item_delete;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
