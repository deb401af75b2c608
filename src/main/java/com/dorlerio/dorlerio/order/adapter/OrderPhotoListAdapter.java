package com.dorlerio.dorlerio.order.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// 订单相册展示 - 一行订单图片，点击放大

/**
 * Shows an order's photos in one row. Each entry of photoPaths is a full URL (the callers put
 * Client.CDN_URL in front), and the list is the caller's own, so adding to it and notifying shows
 * the new photos.
 */
public class OrderPhotoListAdapter extends RecyclerView.Adapter<OrderPhotoListAdapter.ViewHolder> {

	private Activity context;
	private ArrayList<String> photoPaths;

	public OrderPhotoListAdapter(Activity context, ArrayList<String> photoPaths) {
		this.context = context;
		this.photoPaths = photoPaths;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_order_photo, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final String path = photoPaths.get(position);
		Picasso.with(context).load(path)
				.placeholder(R.drawable.icon_default_album_avatar)
				.error(R.drawable.icon_default_album_avatar)
				.fit().centerCrop()
				.into(holder.imageView);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.showSinglePicZoom(context, path);
			}
		});
	}

	@Override
	public int getItemCount() {
		return photoPaths.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;

		public ViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.layout_order_photo_content);
		}
	}
}
