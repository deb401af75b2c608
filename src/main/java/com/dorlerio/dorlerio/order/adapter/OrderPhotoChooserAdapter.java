/*
 * Shows up to nine chosen photo paths as square bitmaps, followed by an add tile while fewer than
 * nine are chosen, and lets the user remove a photo or blur all of them. Bitmaps come from a
 * thumbnail cache filled elsewhere, which is shared when passed to the second constructor, and are
 * copied into a square cache when a row is bound. blurAllBitmap rewrites both caches on a worker
 * thread, then posts to the handler, which refreshes the rows on the thread that built the
 * adapter. createResultFiles writes whatever the thumbnail cache then holds to PNG files.
 */
package com.dorlerio.dorlerio.order.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.order.activity.PublishOrderActivity;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.LogUtils;
import com.dorlerio.dorlerio.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 订单相册选择 毛玻璃效果 - 支持点击打开本地相册 - 支持删除相片

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class OrderPhotoChooserAdapter extends RecyclerView.Adapter<OrderPhotoChooserAdapter.ViewHolder> {

	/**
	 * The VM's heap ceiling converted from bytes to kilobytes; a 64 MB limit gives 65536, and each
	 * cache below is sized with an eighth of that, 8192.
	 */
	public final static int MAX_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024);
	public final static int blurStep = 10;

	private LayoutInflater inflater;
	private ArrayList<String> sourcePaths;
	private Activity context;
	/**
	 * Photo cap; the item count, the add tile and the number of photos the picker may still return
	 * all derive from it.
	 */
	private int MAX_NUM = 9;
	private LruCache<String, Bitmap> thumbnailLruCache = new LruCache<>(MAX_MEMORY / 8);
	private LruCache<String, Bitmap> squareLruCache = new LruCache<>(MAX_MEMORY / 8);
	private ProgressDialog dialog;
	private List<Bitmap> tpath = new ArrayList<>();
	private boolean isBluring = false;

	public OrderPhotoChooserAdapter(Activity context, ArrayList<String> sourcePaths) {
		this.context = context;
		this.sourcePaths = sourcePaths;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Uses the caller's thumbnail cache instead of a fresh one, so blurring replaces bitmaps in
	 * that shared cache too.
	 */
	public OrderPhotoChooserAdapter(Activity context, ArrayList<String> sourcePaths, LruCache<String, Bitmap> thumbnailLruCache) {
		this.context = context;
		this.sourcePaths = sourcePaths;
		this.thumbnailLruCache = thumbnailLruCache;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public OrderPhotoChooserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemVIew = inflater.inflate(R.layout.layout_order_photo, parent, false);
		return new ViewHolder(itemVIew);
	}

	@Override
	public void onBindViewHolder(OrderPhotoChooserAdapter.ViewHolder holder, final int position) {
		// The add tile is only the slot just past the last path, and only while under the cap:
		// with 3 paths, position 3 is the add tile.
		if (sourcePaths.size() < MAX_NUM && position == sourcePaths.size()) {
			holder.imageView.setImageResource(R.drawable.activity_do_wanted_addpic_selector);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker is only offered the remaining slots, e.g. 9 - 3 = 6.
					UIUtils.showChoosePictureActivity(context, MAX_NUM - sourcePaths.size(), PublishOrderActivity.REQUEST_TYPE_ORDER);
				}
			});
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			final String path = sourcePaths.get(position);
			holder.imageView.setTag(path);
			holder.deleteButton.setTag(path);
			if (holder.imageView.getTag() == path) {
				// Squares are filled lazily from the thumbnail; if neither cache holds the path,
				// the view receives a null bitmap.
				if (squareLruCache.get(path) == null && thumbnailLruCache.get(path) != null) {
					squareLruCache.put(path, thumbnailLruCache.get(path));
				}
				holder.imageView.setImageBitmap(squareLruCache.get(path));
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
			if (holder.deleteButton.getTag() == path) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtils.log("OrderPhotoChooserAdapter : " + position);
						// position was captured at bind time; the full refresh below rebinds every
						// row, so later clicks capture the shifted indices, and both caches drop
						// the path so its bitmaps are no longer held.
						sourcePaths.remove(position);
						notifyItemRemoved(position);
						notifyDataSetChanged();
						thumbnailLruCache.remove(path);
						squareLruCache.remove(path);
					}
				});
			}
		}
	}

	@Override
	public int getItemCount() {
		// One extra item for the add tile while under the cap: 4 paths give 5 items, 9 paths give
		// 9.
		int length = sourcePaths.size();
		if (length < MAX_NUM)
			length++;
		return length;
	}

	public void blurAllBitmap() {
		// The flag blocks a second run until the handler clears it after the worker finishes.
		if (!isBluring) {
			isBluring = true;
			showProgressDialog();
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							// Squares are cleared first so each one is rebuilt from the blurred
							// thumbnail; a path with no thumbnail ends up with no square.
							squareLruCache.evictAll();
							for (String path : sourcePaths) {
								Bitmap source = thumbnailLruCache.get(path);
								if (source != null) {
									Bitmap thumbnail = BitmapUtils.fastBlur(source, blurStep);    // 高斯模糊效果
									thumbnailLruCache.put(path, thumbnail);
									// The old bitmap is not recycled here, because a row may still
									// be showing it until the rows are refreshed.

									Bitmap square = BitmapUtils.createSquareBitmap(thumbnail);    // 正方形
									squareLruCache.put(path, square);
								}
							}
							// Message 1 is the only code the handler acts on; it moves the row
							// refresh and dialog dismissal back to the handler's thread.
							handler.sendEmptyMessage(1);
						}
					}).start();
		}
	}

	private void showProgressDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("模糊中，请稍后...");
		}
		dialog.show();
	}

	private void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				notifyDataSetChanged();
				isBluring = false;
				dismissProgressDialog();
			}
		}
	};

	/**
	 * Writes each path's current thumbnail, already blurred if blurAllBitmap has run, and returns
	 * the files in sourcePaths order.
	 */
	public ArrayList<File> createResultFiles() {
		ArrayList<File> files = new ArrayList<>();
		for (String path : sourcePaths) {
			// index keeps names unique when several files are written in the same millisecond
			File file = new File(context.getExternalCacheDir(),
					String.valueOf(new Date().getTime()) + "_" + files.size() + ".png");
			BitmapUtils.compressBmpToFile(thumbnailLruCache.get(path), file);
			files.add(file);
		}
		return files;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;
		private ImageView deleteButton;

		public ViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.layout_order_photo_content);
			deleteButton = (ImageView) itemView.findViewById(R.id.layout_order_photo_button_delete);
		}
	}
}
