/*
 * Binds each path in the list to a square item by loading it as a local File through Glide,
 * cropped to fill. The list is held by reference, so the caller's later changes show up only after
 * it notifies the adapter.
 */
package com.dorlerio.dorlerio.user;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorlerio.dorlerio.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Square thumbnails of local image files, given by their paths.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private Activity activity;
    /**
     * These are file system paths, not URLs, because each one is wrapped in a File before loading.
     */
    private ArrayList<String> pathList;

    public ImageAdapter(Activity activity, ArrayList<String> pathList) {
        this.activity = activity;
        this.pathList = pathList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_square_img, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The placeholder and error drawables are the same, so a missing or unreadable file looks
        // like an image that has not loaded yet.
        Glide.with(activity)
                .load(new File(pathList.get(position)))
                .placeholder(R.drawable.ic_picture_null)
                .error(R.drawable.ic_picture_null)
                .centerCrop()
                .into(holder.imgView);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no items.
        return pathList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgView;

        public ViewHolder(View itemView) {
            super(itemView);
            imgView = (ImageView) itemView.findViewById(R.id.list_item_square_img);
        }
    }
}
