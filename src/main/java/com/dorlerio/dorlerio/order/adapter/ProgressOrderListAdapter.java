/*
 * Lists in-progress orders held as six parallel lists, one entry per order at the same index, with
 * the order-id list setting the item count. Each row shows the formatted amount, deadline,
 * interest count and creation date, loads a square avatar through Picasso, and opens the order's
 * profile on click. Deletion sits behind a confirmation dialog: a confirmed delete calls OrderApi
 * with the locally stored access token and, on success, removes the order from all six lists
 * together so their indices stay aligned.
 */
package com.dorlerio.dorlerio.order.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * 正在进行的订单列表的适配器
 */
public class ProgressOrderListAdapter extends RecyclerView.Adapter<ProgressOrderListAdapter.ViewHolder> {


	/**
	 * Order ids; getItemCount and every position lookup rely on this list matching the other five
	 * in length and order.
	 */
	private List<String> progressorder_oid = new ArrayList<>();                    // 订单id

	private List<String> progressorder_createAt = new ArrayList<>();            // 订单创建时间
	private List<String> progressorder_amount = new ArrayList<>();                // 订单件数
	private List<String> progressorder_workingTime = new ArrayList<>();         // 工作期限
	private List<String> progressorder_interest = new ArrayList<>();

	private List<String> progressorder_uid = new ArrayList<>();                    // 用户uid

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Last position passed to onBindViewHolder, so it tracks binding order rather than a selected
	 * or visible row.
	 */
	private int currentItem;

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * The caller's list references are stored as given, so a successful delete also shrinks the
	 * caller's lists, and all six must have equal length with matching order.
	 */
	public ProgressOrderListAdapter(Context context, List<String> progressorder_uid, List<String> progressorder_oid,
									List<String> progressorder_createdAt, List<String> progressorder_amount,
									List<String> progressorder_workingTime, List<String> progressorder_interest) {
		this.context = context;
		this.progressorder_uid = progressorder_uid;
		this.progressorder_createAt = progressorder_createdAt;
		this.progressorder_amount = progressorder_amount;
		this.progressorder_workingTime = progressorder_workingTime;
		this.progressorder_interest = progressorder_interest;

		this.progressorder_oid = progressorder_oid;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Every row view is looked up once here, so binding only sets values and listeners.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.layout_progress_order_list_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.layout_progress_order_list_item_amount = (TextView) view.findViewById(R.id.layout_progress_order_list_item_amount);
		viewHolder.layout_progress_order_list_item_created_at = (TextView) view.findViewById(R.id.layout_progress_order_list_item_created_at);
		viewHolder.layout_progress_order_list_item_interest = (TextView) view.findViewById(R.id.layout_progress_order_list_item_interest);
		viewHolder.layout_progress_order_list_item_photo = (ImageView) view.findViewById(R.id.layout_progress_order_list_item_photo);
		viewHolder.layout_progress_order_list_item_root = (LinearLayout) view.findViewById(R.id.layout_progress_order_list_item_root);
		viewHolder.layout_progress_order_list_item_time = (TextView) view.findViewById(R.id.layout_progress_order_list_item_time);
		viewHolder.layout_progress_order_list_button_delete = (TextView) view.findViewById(R.id.layout_progress_order_list_button_delete);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		currentItem = position;

		holder.layout_progress_order_list_item_amount.setText("订单数量：" + displayAmount(progressorder_amount.get(position)));// 订单件数
		holder.layout_progress_order_list_item_time.setText("订单期限：" + displayWorkingTime(progressorder_workingTime.get(position)));// 工作期限
		holder.layout_progress_order_list_item_interest.setText(displayInterest(progressorder_interest.get(position)));// 多少人，感兴趣
		holder.layout_progress_order_list_item_created_at.setText(displayCreatedAt(progressorder_createAt.get(position)));// 订单创建时间
		holder.layout_progress_order_list_button_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setTitle("删除订单").setMessage("删除订单后，此订单将不会出现在订单列表中。是否删除订单？")
						.setPositiveButton("是，删除订单", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								// With no stored token the request is not sent and nothing is
								// shown to the user.
								String accessToken = Token.getLocalAccessToken(context);
								if (accessToken != null) {
									// The id is read from the bound position at confirm time and
									// identifies the order from here on.
									final String oid = progressorder_oid.get(position);
									OrderApi.deleteOrder(context, accessToken, oid,
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
													// The order is found again by id because rows may
													// have moved while the request was in flight; -1
													// means it is already gone, and then only the dialog
													// is dismissed.
													int index = progressorder_oid.indexOf(oid);
													if (index != -1) {
														progressorder_uid.remove(index);
														progressorder_amount.remove(index);
														progressorder_createAt.remove(index);
														progressorder_oid.remove(index);
														progressorder_workingTime.remove(index);
														progressorder_interest.remove(index);
														// All six lists drop the same index before
														// notifying, which keeps later binds reading one
														// order's values per position.
														notifyItemRemoved(index);
														notifyDataSetChanged();
													}
													dialog.dismiss();
												}

												@Override
												public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
													// Status 0 means no HTTP response arrived, so it is
													// reported as a connection problem; any other code
													// is shown alongside the failure text.
													if (statusCode == 0) {
														Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
													} else {
														Toast.makeText(context, statusCode + " : 订单删除失败", Toast.LENGTH_SHORT).show();
													}
												}
											});
								}
							}
						})
						.setNegativeButton("否，不删除订单", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create();
				dialog.show();
			}
		});
		// 订单列表的点击事件
		holder.layout_progress_order_list_item_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id and uid are read at click time from the position captured when the row was
				// bound.
				UIUtils.showProgressOrderProfileActivity(context, progressorder_oid.get(position), progressorder_uid.get(position));
			}
		});
		// 订单头像
		final String avatarUrl = Client.CDN_URL + "/order/oid.png".replace("oid", progressorder_oid.get(position))
				+ "!avatar";
		// The replace in avatarUrl applies only to the path literal, so for order id 42 the URL is
		// CDN_URL + "/order/42.png!avatar" and CDN_URL itself is never altered.
		Picasso.with(context)
				.load(avatarUrl)
				.placeholder(R.drawable.layout_factory_list_item_avatar_error)
				.error(R.drawable.layout_factory_list_item_avatar_error)
				.transform(new Transformation() {
					@Override
					public Bitmap transform(Bitmap source) {
						// Picasso expects a transformation that returns a new bitmap to recycle
						// the source; if the crop returns the source itself, it must stay
						// unrecycled because Picasso keeps using it.
						Bitmap thumbnail = BitmapUtils.createSquareBitmap(source);
						if (thumbnail != source) {
							source.recycle();
							System.gc();
						}
						return thumbnail;
					}

					@Override
					public String key() {
						// The key includes the URL, so each avatar's cropped result is cached
						// separately from other avatars and from uncropped loads.
						return "square_avatar" + avatarUrl;
					}
				})
				.tag(avatarUrl)
				.into(holder.layout_progress_order_list_item_photo);
	}

	@Override
	public int getItemCount() {
		// No extra rows: the count is exactly the number of order ids.
		return progressorder_oid.size();
	}

	/**
	 * Fields are filled in onCreateViewHolder, not by this constructor.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView layout_progress_order_list_item_amount;
		TextView layout_progress_order_list_item_created_at;
		TextView layout_progress_order_list_item_interest;
		TextView layout_progress_order_list_item_time;
		TextView layout_progress_order_list_button_delete;
		ImageView layout_progress_order_list_item_photo;
		LinearLayout layout_progress_order_list_item_root;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	// 显示订单创建时间
	private String displayCreatedAt(String created_at) {

		// The input is read as year-month-day and shown with Chinese year, month and day markers;
		// text that does not match yields the fixed error message instead of throwing.
		// SimpleDateFormat.parse reads from the start of the string, so any time text after the
		// date is ignored.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");// 字符串的时间格式
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");// 将时间转换成什么样的格式
		String t = null;
		try {
			Date date = format.parse(created_at);// 转换成时间格式
			t = format2.format(date);// 转换成界面显示的格式
		} catch (ParseException e) {
			e.printStackTrace();
			t = "订单日期解析错误";
		}
		return t;
	}

	// 显示看中订单的厂商数量
	private String displayInterest(String interest) {
		// The literal text "null" counts as missing too, so absent, empty or "null" all display as
		// 0 interested factories.
		if (interest == null || interest.isEmpty() || interest.equals("null")) {
			interest = "0";
		}
		return interest + "家厂商对此订单感兴趣";
	}

	// 订单件数
	private String displayAmount(String amount) {
		// The unit is appended unless it already appears anywhere in the text: "50" becomes "50件",
		// while "50件" is left unchanged.
		return (amount.contains("件") ? amount : (amount + "件"));
	}

	// 订单期限
	private String displayWorkingTime(String time) {
		// Same rule with the day unit: "7" becomes "7天", while "7天" is left unchanged.
		return (time.contains("天") ? time : (time + "天"));
	}

}
