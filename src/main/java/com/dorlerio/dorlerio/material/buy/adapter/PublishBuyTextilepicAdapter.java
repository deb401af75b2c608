/*
 * Drives the picture-upload grid for a fabric request: every stored path is shown as an 80x80
 * thumbnail, and one trailing item serves as the add button. The list passed to the constructor is
 * kept by reference, so removals here alter the caller's list. The add item calls UIUtils to open
 * a picture chooser limited to the room left out of nine. A thumbnail tap opens a confirm dialog
 * whose positive button deletes that path and redraws the grid.
 */
package com.dorlerio.dorlerio.material.buy.adapter;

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

/**
 * 发布求购布料 图片上传控件使用的Adapter
 */

public class PublishBuyTextilepicAdapter extends RecyclerView.Adapter<PublishBuyTextilepicAdapter.ViewHolder>  {

    /**
     * Chosen picture paths, owned by the caller; their count decides which item is the add button
     * and how many more can be picked.
     */
    private List<String> picpath;
    private LayoutInflater mInflater;
    private Activity activity;
    /**
     * Request code 3, sent with each call that opens the picture chooser.
     */
    private int REQUEST_IMAGE = 3;

    public PublishBuyTextilepicAdapter(Activity c, List<String> pathlist) {
        mInflater = LayoutInflater.from(c);
        picpath = pathlist;
        activity = c;
    }

    @Override
    public PublishBuyTextilepicAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.layout_publish_buy_textile_addpic_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.layout_publish_buy_textile_addpic_item_pic = view.findViewById(R.id.layout_publish_buy_textile_addpic_item_pic);
        viewHolder.layout_publish_buy_textile_addpic_item_delete = view.findViewById(R.id.layout_publish_buy_textile_addpic_item_delete);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PublishBuyTextilepicAdapter.ViewHolder holder, final int position) {
        // Since getItemCount adds one, index picpath.size() is the add button: with four paths,
        // item 4 is the button.
        if (position == getItemCount() - 1) { //最后一项是添加图片的按钮
            holder.layout_publish_buy_textile_addpic_item_pic.setImageResource(R.drawable.activity_do_wanted_addpic_selector);
            // Hidden explicitly because a recycled holder may still carry a visible delete mark
            // from a thumbnail.
            holder.layout_publish_buy_textile_addpic_item_delete.setVisibility(View.GONE);
            holder.layout_publish_buy_textile_addpic_item_pic.setOnClickListener(new View.OnClickListener() { //点击添加图片的按钮
                @Override
                public void onClick(View v) {
                    // Requests only the free slots: 9 minus 5 held pictures lets the chooser offer
                    // 4.
                    UIUtils.showChoosePictureActivity(activity, 9 - picpath.size(), REQUEST_IMAGE); //展示选择图片页面
                }
            });
        } else {
            // Decoded on each bind; nothing here keeps the thumbnail for reuse.
            Bitmap bitmap = BitmapUtils.createThumbnailBitmap(picpath.get(position), 80, 80); //创建80*80的缩略图
            holder.layout_publish_buy_textile_addpic_item_pic.setImageBitmap(bitmap); //在图片控件中展示
            holder.layout_publish_buy_textile_addpic_item_delete.setVisibility(View.VISIBLE); //用以删除的叉叉出来
            // The confirm dialog is opened by tapping the picture itself.
            holder.layout_publish_buy_textile_addpic_item_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("要删除这张图片吗")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The captured position dates from binding;
                                    // notifyDataSetChanged then rebinds every item so the
                                    // following ones capture corrected indices.
                                    picpath.remove(position);
                                    notifyItemRemoved(position);
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return picpath.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView layout_publish_buy_textile_addpic_item_pic;
        ImageView layout_publish_buy_textile_addpic_item_delete;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
