/*
 * Binds a RecyclerView of past orders from six parallel string lists that share the same index,
 * with the oid list deciding the row count. Each row shows the amount, the working time, an
 * interest count and a formatted creation date. It also loads an order picture from the CDN, opens
 * the order's profile on tap and offers deletion. Deleting first asks for confirmation, then sends
 * the request with the locally stored access token. Only a success response removes that order's
 * entry from all six lists, which keeps them aligned.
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
import com.dorlerio.dorlerio.utils.LogUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 *
 * 历史订单列表Adapter
 */
public class HistoryOrderListAdapter extends RecyclerView.Adapter<HistoryOrderListAdapter.ViewHolder> {


    /**
     * Holds the position last passed to onBindViewHolder, which is the most recently bound row,
     * not a user selection.
     */
    private int currentItem;//当前Item

    private Context context;

    private LayoutInflater mInflater;

    private List<String> historyorder_uid = new ArrayList<>();

    private List<String> historyorder_createAt = new ArrayList<>();

    private List<String> historyorder_amount = new ArrayList<>();

    private List<String> historyorder_workingTime = new ArrayList<>();

    private List<String> historyorder_interest = new ArrayList<>();

    private List<String> historyorder_oid = new ArrayList<>();


    /**
     * All six lists are kept by reference and must share one order per index; deletion removes
     * entries in place, so the caller's lists change too.
     */
    public HistoryOrderListAdapter(Context context, List<String> historyorder_uid,
                                   List<String> historyorder_oid, List<String> historyorder_createAt, List<String> historyorder_amount,
                                   List<String> historyorder_workingTime, List<String> historyorder_interest) {
        this.context = context;
        this.historyorder_uid = historyorder_uid;
        this.historyorder_createAt = historyorder_createAt;
        this.historyorder_amount = historyorder_amount;
        this.historyorder_workingTime = historyorder_workingTime;
        this.historyorder_interest = historyorder_interest;
        this.historyorder_oid=historyorder_oid;

        mInflater = LayoutInflater.from(context);

    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Child views are looked up once here and stored on the holder, so binding only sets their
        // content.
        View view = mInflater.inflate(R.layout.layout_history_order_list_item, parent, false);
        ViewHolder viewHoldler = new ViewHolder(view);

        viewHoldler.layout_history_order_list_item_amount = (TextView) view.findViewById(R.id.layout_history_order_list_item_amount);
        viewHoldler.layout_history_order_list_item_created_at = (TextView) view.findViewById(R.id.layout_history_order_list_item_created_at);
        viewHoldler.layout_history_order_list_item_interest = (TextView) view.findViewById(R.id.layout_history_order_list_item_interest);
        viewHoldler.layout_history_order_list_item_photo = (ImageView) view.findViewById(R.id.layout_history_order_list_item_photo);
        viewHoldler.layout_history_order_list_item_root = (LinearLayout) view.findViewById(R.id.layout_history_order_list_item_root);
        viewHoldler.layout_history_order_list_item_time = (TextView) view.findViewById(R.id.layout_history_order_list_item_time);
        viewHoldler.layout_history_order_list_button_delete = (TextView) view.findViewById(R.id.layout_history_order_list_button_delete);
        return viewHoldler;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        currentItem=position;

        holder.layout_history_order_list_item_amount.setText("订单数量：" + historyorder_amount.get(position));

        holder.layout_history_order_list_item_time.setText("订单期限：" + historyorder_workingTime.get(position));

        holder.layout_history_order_list_item_interest.setText(displayInterest(historyorder_interest.get(position)));

        holder.layout_history_order_list_item_created_at.setText(displayCreatedAt(historyorder_createAt.get(position)));
        //根据ID删除这一条记录
        holder.layout_history_order_list_button_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("删除订单")
                        .setMessage("删除订单后，此订单将不会出现在订单列表中。是否删除订单？")
                        .setPositiveButton("是，删除订单", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                /**
                                 * 删除订单
                                 */
                                String accessToken = Token.getLocalAccessToken(context);
                                // Without a stored token, no request is sent and the lists stay
                                // unchanged.
                                if (accessToken != null) {
                                    // The oid is captured now because the row's position may shift
                                    // before the response arrives.
                                    final String oid = historyorder_oid.get(position);
                                    OrderApi.deleteOrder(context, accessToken,oid,
                                        new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                // Looks the order up again by oid rather than by
                                                // position, since earlier deletions may have moved
                                                // it; -1 means it is already gone and nothing is
                                                // removed.
                                                int index = historyorder_oid.indexOf(oid);
                                                if (index != -1) {
                                                    // The same index is removed from every list so the
                                                    // parallel lists stay aligned.
                                                    historyorder_uid.remove(index);
                                                    historyorder_amount.remove(index);
                                                    historyorder_createAt.remove(index);
                                                    historyorder_oid.remove(index);
                                                    historyorder_workingTime.remove(index);
                                                    historyorder_interest.remove(index);

                                                    // notifyItemRemoved animates the row away; the range
                                                    // change rebinds the rows after it so their
                                                    // listeners capture the shifted positions. For
                                                    // example, deleting index 2 of 5 leaves 4 rows, and
                                                    // indices 2 and 3 are rebound.
                                                    notifyItemRemoved(index);
                                                    // 后面的条目重新绑定，使其点击事件使用新的位置
                                                    notifyItemRangeChanged(index, getItemCount() - index);
                                                }
                                                // The dialog is dismissed here only after a
                                                // successful response.
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                // A status of 0 means no HTTP response came back, so
                                                // a network message is shown; any other status is
                                                // shown together with the failure text.
                                                if (statusCode == 0) {
                                                    Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(context, statusCode + " : 订单删除失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                }

                            }


                        }).setNegativeButton("否，不删除订单", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).create();
                alertDialog.show();


            }
        });


        //设置点击事件
        holder.layout_history_order_list_item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击跳转到，订单信息
                UIUtils.showHistoryOrderProfileActivity(context,historyorder_oid.get(position));

            }
        });

        //加载图片
        final String avatarUrL = Client.CDN_URL+"/order/oid.png".replace("oid", historyorder_oid.get(position))+"!avatar";
        // The URL is built by replacing the word oid in the path template. For example, oid A1
        // gives CDN_URL followed by /order/A1.png!avatar. The same URL tags the request so it can
        // be paused or cancelled by tag.
        Picasso.with(context)
                .load(avatarUrL)
                .placeholder(R.drawable.layout_factory_list_item_avatar_error)
                .error(R.drawable.layout_factory_list_item_avatar_error)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // Squares the picture and recycles the source whenever a new bitmap is
                        // made, as Picasso transformations require.
                        Bitmap result = BitmapUtils.createSquareBitmap(source);
                        if (result != source) {
                            source.recycle();
                            System.gc();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // The key includes the URL, so each order's squared image is cached
                        // separately.
                        return "square_avatar" + avatarUrL;
                    }
                }).tag(avatarUrL).into(holder.layout_history_order_list_item_photo);

    }

    @Override
    public int getItemCount() {
        // Only the oid list sets the count, so the other five lists must be at least as long.
        return historyorder_oid.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView layout_history_order_list_item_time,
                layout_history_order_list_item_amount,
                layout_history_order_list_item_created_at,
                layout_history_order_list_item_interest,
                layout_history_order_list_button_delete;
        private ImageView layout_history_order_list_item_photo;
        private LinearLayout layout_history_order_list_item_root;

        public ViewHolder(View view) {
            super(view);
        }
    }


    /**
     * Reformats a dash-separated year-month-day string into the Chinese year, month and day form.
     * DateFormat.parse reads from the start of the text and may leave trailing text unread, so a
     * value that has a time part after the date still parses. On a parse error, the error message
     * text is returned in place of the date.
     */
    private String displayCreatedAt(String createdAt) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            createdAt = simpleDateFormat.format(sdf.parse(createdAt));
        } catch (ParseException e) {
            createdAt = "订单日期解析错误";
            e.printStackTrace();
        }
        return createdAt;
    }

    private String displayInterest(String interest) {
        LogUtils.log(interest);
        // The string "null" is shown as 0. For example, "null" becomes 0 followed by the interest
        // suffix, and "5" becomes 5 followed by the same suffix.
        if (interest.equals("null")) {
            interest = "0";
        }
        return interest + "家厂商对此订单感兴趣";
    }

}
