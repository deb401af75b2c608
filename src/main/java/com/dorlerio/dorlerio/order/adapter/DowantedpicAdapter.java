/*
 * Shows picked picture paths as thumbnails followed by one extra tile that opens the picture
 * chooser. getItemCount reports the list size plus one, and onBindViewHolder treats the last
 * position as that add tile. Each thumbnail has a delete button that asks for confirmation, then
 * removes the path from the shared list and refreshes the view.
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

public class DowantedpicAdapter extends RecyclerView.Adapter<DowantedpicAdapter.ViewHolder> {

    private List<String> picpath;

    private LayoutInflater mInflater;

    /**
     * Request code passed to the chooser; the hosting activity receives the chooser's result under
     * this code.
     */
    private int REQUEST_IMAGE=3;

    private  Activity activity;


    /**
     * Keeps the caller's list itself, so deletions made here change that list, and paths the
     * activity adds appear after a refresh.
     */
    public DowantedpicAdapter(Activity activity, List<String> picpath) {
        mInflater = LayoutInflater.from(activity);
        this.picpath = picpath;
        this.activity=activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_do_wanted_addpic_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.do_wanted_addpic_item_pic = (ImageView) view.findViewById(R.id.do_wanted_addpic_item_pic);
        viewHolder.do_wanted_addpic_item_delete= (ImageView) view.findViewById(R.id.do_wanted_addpic_item_delete);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The last position is the add tile. For example, with three paths the count is 4 and
        // position 3 is the add tile.
        if (position == getItemCount() - 1) {
            holder.do_wanted_addpic_item_pic.setImageResource(R.drawable.activity_do_wanted_addpic_selector);
            holder.do_wanted_addpic_item_delete.setVisibility(View.GONE);
            // The chooser is asked for 9 minus the current count; with three pictures it allows
            // six more, which keeps the total at nine.
            holder.do_wanted_addpic_item_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 /*
                获取图片
                 */
                    UIUtils.showChoosePictureActivity(activity,9-picpath.size(),REQUEST_IMAGE);
                }
            });
        } else {
            // Decodes an 80 by 80 thumbnail from the stored path on every bind.
            Bitmap bitmap = BitmapUtils.createThumbnailBitmap(picpath.get(position), 80, 80);
            holder.do_wanted_addpic_item_pic.setImageBitmap(bitmap);
            holder.do_wanted_addpic_item_delete.setVisibility(View.VISIBLE);
            holder.do_wanted_addpic_item_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("提示")
                            .setMessage("要删除这张图片吗")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // position is the index captured at bind time; the full
                                    // refresh after the removal animation rebinds every row so the
                                    // remaining listeners capture their new indices.
                                    picpath.remove(position);
                                    //remove动画
                                    notifyItemRemoved(position);
                                    //更新图片的位置
                                    notifyDataSetChanged();
                                    dialog.dismiss();

                                }


                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One more than the picture count for the trailing add tile, so an empty list still shows
        // that tile.
        return picpath.size() + 1;
    }


    /**
     * The views are filled in by onCreateViewHolder rather than by this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView do_wanted_addpic_item_pic,do_wanted_addpic_item_delete;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
