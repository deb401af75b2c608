/*
 * Binds wallet history records to RecyclerView rows, each showing a date, a signed amount and a
 * label for what the money was used for. The amount text turns green when it contains a plus sign
 * and red otherwise, and the usage key picks the label. The list is kept by reference, so changes
 * to it only show after the usual notify calls.
 */
package com.dorlerio.dorlerio.wallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.model.wallet.WalletHistoryBean;

import java.util.List;

public class WalletHistoryListAdapter extends RecyclerView.Adapter<WalletHistoryListAdapter.ViewHolder> {


	List<WalletHistoryBean> listpath;
	Context context;
	private LayoutInflater mInflater;

	public WalletHistoryListAdapter(List<WalletHistoryBean> listpath, Context context) {
		this.listpath = listpath;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_wallet_history_list, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.item_wallet_history_date.setText(listpath.get(position).getCreatedTime());
		// Only the presence of a plus sign is checked, so an unsigned amount such as 20.00 shows
		// in red; the amount must be non-null.
		if (listpath.get(position).getAmount().contains("+")) {
			holder.item_wallet_history_price.setTextColor(Color.GREEN);
		} else {
			holder.item_wallet_history_price.setTextColor(Color.RED);
		}
		// A switch on a String needs a non-null usage. Keys are case-sensitive, so "withdraw"
		// would fall through to the default 交易 label.
		switch (listpath.get(position).getUsage()) {
			case "charge":
				holder.item_wallet_history_status.setText("充值");
				holder.item_wallet_history_price.setText(listpath.get(position).getAmount());
				break;
			case "order":
				holder.item_wallet_history_status.setText("订单保证金");
				holder.item_wallet_history_price.setText(listpath.get(position).getAmount());
				break;
			case "market":
				holder.item_wallet_history_status.setText("商城交易");
				holder.item_wallet_history_price.setText(listpath.get(position).getAmount());
				break;
			case "withDraw":
				holder.item_wallet_history_status.setText("提现");
				holder.item_wallet_history_price.setText(listpath.get(position).getAmount());
				break;
			default:
				holder.item_wallet_history_status.setText("交易");
				holder.item_wallet_history_price.setText(listpath.get(position).getAmount());
				break;
		}
	}

	@Override
	public int getItemCount() {
		return listpath.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView item_wallet_history_status;
		TextView item_wallet_history_price;
		TextView item_wallet_history_date;
		LinearLayout item_wallet_history_list_root;

		/**
		 * Looks each child view up once, so binding does not search the layout again.
		 */
		public ViewHolder(View view) {
			super(view);
			item_wallet_history_status = (TextView) view.findViewById(R.id.item_wallet_history_status);
			item_wallet_history_price = (TextView) view.findViewById(R.id.item_wallet_history_price);
			item_wallet_history_date = (TextView) view.findViewById(R.id.item_wallet_history_date);
			item_wallet_history_list_root = (LinearLayout) view.findViewById(R.id.item_wallet_history_list_root);
		}
	}
}
