/*
 * Shows the bids on one order as rows and lets the user choose the winning one. Each row binds a
 * CompleteOrderBidBean: name, phone, description and a horizontal strip of its photos through a
 * nested DesignOrderPicAdapter, plus price and status only when role is supply. The call button
 * opens the dialer on the bidder's number. The choose-bid button shows a confirmation dialog
 * picked by role. Confirming sends an OrderApi close request with the local access token, oid and
 * the row's biduid; success shows a toast and calls AppManager's finishActivity, and the
 * limFactory case first opens the agreement screen.
 */
package com.dorlerio.dorlerio.order.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.model.order.CompleteOrderBidBean;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class CompleteBidAdapter extends RecyclerView.Adapter<CompleteBidAdapter.ViewHolder>{
    Context context;
    LayoutInflater mInflater;
    /**
     * role decides which fields a row shows and which dialog and close request the choose-bid
     * button uses; oid is passed unchanged to every close request and to the agreement screen.
     */
    String role, oid;
    /**
     * One entry per row; the adapter keeps the caller's list reference, so getItemCount and every
     * bind read the list as it stands at that moment.
     */
    List<CompleteOrderBidBean> bidpath;
    /**
     * Reassigned on every bind, so after scrolling it points at the photo adapter of whichever row
     * was bound last, not of any particular row.
     */
    DesignOrderPicAdapter designOrderPicAdapter;

    public CompleteBidAdapter(List<CompleteOrderBidBean> bidpath, String role, String oid, Context context) {
        this.bidpath = bidpath;
        this.role = role;
        this.oid = oid;
        this.context = context;
        // The inflater is taken from the context once here and reused for every row that
        // onCreateViewHolder creates.
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take layout params from the list
        // while RecyclerView itself does the attaching.
        View view = mInflater.inflate(R.layout.item_complete_order_bid, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // recyclerview 表示
        LinearLayoutManager mManger = new LinearLayoutManager(context);
        // Each bind builds a fresh horizontal layout manager so the row's nested list scrolls its
        // photos sideways; one layout manager cannot be attached to two RecyclerViews, so one is
        // made per row.
        mManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.item_complete_order_bid_recyleview.setLayoutManager(mManger);
        // A new photo adapter built from this bid's photo list replaces whatever a recycled holder
        // showed, so photos never carry over from an earlier bid.
        designOrderPicAdapter = new DesignOrderPicAdapter(context, bidpath.get(position).getPhoto());
        designOrderPicAdapter.notifyDataSetChanged();
        holder.item_complete_order_bid_recyleview.setAdapter(designOrderPicAdapter);
        // Name, phone and description are set on every bind for every role, unlike price and
        // status below.
        holder.item_complete_order_bid_textview_name.setText(bidpath.get(position).getName());
        holder.item_complete_order_bid_textview_phone.setText(bidpath.get(position).getPhone());
        holder.item_complete_order_bid_textview_description.setText(bidpath.get(position).getDescription());
        // 拨打电话
        holder.item_complete_order_bid_button_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bidpath.get(position).getPhone()));
                context.startActivity(intent);
            }
        });
        // 供应商并且价格，状态表示
        if(role.equals("supply")) {
            // Only the supply role fills price and status.
            holder.item_complete_order_bid_textview_price.setText(bidpath.get(position).getPrice());
            holder.item_complete_order_bid_textview_status.setText(bidpath.get(position).getObject_status());
        } else {
            // GONE rather than INVISIBLE, so the hidden price and status block takes no space in
            // the row.
            holder.supply_complete_bid.setVisibility(View.GONE);
        }
        // 选标判断
        holder.item_complete_order_bid_button_choose_bid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role picks one of four dialogs, and a role matching none of the cases makes
                // the button do nothing. Each dialog sends its request only after the positive
                // button; the negative button, given a null listener, just dismisses.
                switch (role) {
                    case "design":
                        // For the design role the prompt warns that the choice cannot be changed
                        // after confirming; confirming calls closeDesignOrder.
                        AlertDialog design_dialog = new AlertDialog.Builder(context)
                                .setMessage("确认后将无法更改，是否确认")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The token is read from local storage at click time, and
                                        // the winning bid is named by the biduid of the bean at
                                        // the position captured when the row was bound.
                                        OrderApi.closeDesignOrder(context, Token.getLocalAccessToken(context), oid, bidpath.get(position).getBiduid(),
                                                new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                        Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
                                                        // Success is reported by toast before finishActivity
                                                        // is called; the list itself is not reloaded here.
                                                        AppManager.getInstance().finishActivity();
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                        // The server answers 409 when the order was closed meanwhile.
                                                        // Any other failure shows the failed-request message.
                                                        Toast.makeText(context, statusCode == 409 ? "该订单已关闭" : "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create();
                        design_dialog.show();
                        break;
                    case "factory":
                        // The factory role confirms the winner and calls closeFactoryOrder; it
                        // differs from the design case only in the prompt text and the request
                        // made.
                        AlertDialog factory_dialog = new AlertDialog.Builder(context)
                                .setMessage("是否确认该用户中标")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        OrderApi.closeFactoryOrder(context, Token.getLocalAccessToken(context), oid, bidpath.get(position).getBiduid(),
                                                new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                        Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
                                                        AppManager.getInstance().finishActivity();
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                        // Same mapping as the design handler, so only 409
                                                        // differs; a 500 or 404, for instance, shows the
                                                        // retry message.
                                                        Toast.makeText(context, statusCode == 409 ? "该订单已关闭" : "操作失败，请重试", Toast.LENGTH_SHORT).show();

                                                    }
                                                });
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create();
                        factory_dialog.show();
                        break;
                    case "limFactory":
                        // The limFactory role asks about a guaranteed order but sends the same
                        // closeFactoryOrder request as factory; only its success path differs.
                        AlertDialog lim_factory_dialog = new AlertDialog.Builder(context)
                                .setMessage("担保订单是否确认该用户中标")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        OrderApi.closeFactoryOrder(context, Token.getLocalAccessToken(context), oid, bidpath.get(position).getBiduid(),
                                                new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                        // On success this case alone opens the agreement
                                                        // screen for oid, starting it before finishActivity
                                                        // is called.
                                                        Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
                                                        // 跳转到合约
                                                        UIUtils.showEmptyAgreementActivity(context, oid);
                                                        AppManager.getInstance().finishActivity();
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                        Toast.makeText(context, statusCode == 409 ? "该订单已关闭" : "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create();
                        lim_factory_dialog.show();
                        break;
                    case "supply":
                        // The supply dialog is the only one with a title; confirming calls
                        // closeSupplyOrder.
                        AlertDialog supply_dialog = new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("是否确认该用户中标")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        OrderApi.closeSupplyOrder(context, Token.getLocalAccessToken(context), oid, bidpath.get(position).getBiduid(),
                                                new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                        Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
                                                        AppManager.getInstance().finishActivity();
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                        Toast.makeText(context, statusCode == 409 ? "该订单已关闭" : "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create();
                        supply_dialog.show();
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows bidpath exactly; an empty list shows no rows and no buttons.
        return bidpath.size();
    }

    /**
     * Looks up every row view once when the row is inflated, so each bind only sets content and
     * listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // 报价的item部分
        TextView item_complete_order_bid_textview_name;
        TextView item_complete_order_bid_textview_phone;
        TextView item_complete_order_bid_textview_price;
        TextView item_complete_order_bid_textview_status;
        TextView item_complete_order_bid_textview_description;
        Button item_complete_order_bid_button_choose_bid;
        RecyclerView item_complete_order_bid_recyleview;
        Button item_complete_order_bid_button_call;
        /**
         * Wraps the price and status views that non-supply roles hide.
         */
        LinearLayout supply_complete_bid;
        public ViewHolder(View itemView) {
            super(itemView);
            // Each cast assumes the id in item_complete_order_bid has this view type; a mismatch
            // throws ClassCastException when the row is created.
            item_complete_order_bid_textview_name = (TextView) itemView.findViewById(R.id.item_complete_order_bid_textview_name);
            item_complete_order_bid_textview_phone = (TextView) itemView.findViewById(R.id.item_complete_order_bid_textview_phone);
            item_complete_order_bid_textview_price = (TextView) itemView.findViewById(R.id.item_complete_order_bid_textview_price);
            item_complete_order_bid_textview_status = (TextView) itemView.findViewById(R.id.item_complete_order_bid_textview_status);
            item_complete_order_bid_textview_description = (TextView) itemView.findViewById(R.id.item_complete_order_bid_textview_description);
            item_complete_order_bid_button_choose_bid = (Button) itemView.findViewById(R.id.item_complete_order_bid_button_choose_bid);
            item_complete_order_bid_recyleview = (RecyclerView) itemView.findViewById(R.id.item_complete_order_bid_recyleview);
            item_complete_order_bid_button_call = (Button) itemView.findViewById(R.id.item_complete_order_bid_button_call);
            supply_complete_bid = (LinearLayout) itemView.findViewById(R.id.supply_complete_bid);
        }
    }
}
