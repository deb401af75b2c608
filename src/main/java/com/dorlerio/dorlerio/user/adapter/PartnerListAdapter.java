/*
 * Binds partners into RecyclerView rows that show a circular avatar, the factory name, and the
 * formatted contact name and phone, plus call and detail buttons. onBindViewHolder tags every row
 * view with the Partner being bound and fills a view only while its tag is still that same object.
 * The call button sends the ACTION broadcast and then starts a direct phone call. A confirm dialog
 * posts an add-partner request for the stored orderuid using the local access token, and reports
 * the outcome with a toast chosen by HTTP status.
 */
package com.dorlerio.dorlerio.user.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.PartnerApi;
import com.dorlerio.dorlerio.user.bean.Partner;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.LogUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import cz.msebera.android.httpclient.Header;

public class PartnerListAdapter extends RecyclerView.Adapter<PartnerListAdapter.ViewHolder> {
    private static final String TAG = "PartnerListAdapter";

    private Context context;
    private List<Partner> partnerList;
    /**
     * Overwritten on every bind, so it holds the user id of the row bound most recently; the
     * add-partner dialog sends whatever value it holds at confirm time.
     */
    private String orderuid;// 保存userid 在点击添加时使用
    private String phone;//保存电话同上
    /**
     * Custom broadcast action sent just before the call screen is started, so that receivers
     * registered for it learn a call is being placed.
     */
    protected static final String ACTION = "com.dorlerio.dorlerio.PHONE_CALL_LISTENER";

    public PartnerListAdapter(Context context, List<Partner> partnerList) {
        this.context = context;
        this.partnerList = partnerList;
    }

    @Override
    public PartnerListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_partner_list_item, parent, false);
        return new PartnerListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PartnerListAdapter.ViewHolder holder, int position) {
        final Partner partner = partnerList.get(position);
        // The single "uid" token in the template is replaced by the partner's user id; for
        // example, id 42 gives CDN_URL + "/factory/42.png!avatar".
        String avatarUrl = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid", partner.getUserId());
        log("avatarUrl : " + avatarUrl);

        // These tags are what the getTag() == partner reference checks below compare against, so
        // each view's tag must be set before its check.
        holder.avatarView.setTag(partner);
        holder.detailView.setTag(partner);
        holder.factoryNameView.setTag(partner);
        holder.partnerNameView.setTag(partner);
        holder.partnerPhoneView.setTag(partner);
        orderuid = partnerList.get(position).getUserId();
//点击电话时直接调用系统电话软件
        phone = partnerList.get(position).getUserPhone();
        holder.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials straight away instead of opening the dialer, and it uses the
                // phone number of the partner captured for this row, not the phone field.
                Intent calintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + partner.getUserPhone()));
                Intent sendintent = new Intent();
                sendintent.setAction(ACTION);
                // The broadcast is sent before the call activity starts.
                context.sendBroadcast(sendintent);
                context.startActivity(calintent);
            }
        });
        if (holder.avatarView.getTag() == partner) {
            Picasso.with(context).load(avatarUrl) // 头像
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new Transformation() { // 裁剪
                @Override
                public Bitmap transform(Bitmap source) {
                    // The circle-cropped copy replaces the source, which is recycled only when it
                    // is a different bitmap from the one returned.
                    Bitmap circleBitmap = BitmapUtils.createCricleBitmap(source);
                    if (circleBitmap != source) {
                        source.recycle(); // 回收原图
                        System.gc();
                    }
                    return circleBitmap;
                }
                @Override
                public String key() {
                    return "circle_avatar";
                }
            }).into(holder.avatarView);
        }

        if (holder.detailView.getTag() == partner) {
            holder.detailView.setOnClickListener(new View.OnClickListener() { // 详情
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with both the user id and the factory type of this
                    // row's partner.
                    UIUtils.showFactoryDetailActivity(context, partner.getUserId(), partner.getFactoryType());
                }
            });
        }

        if (holder.factoryNameView.getTag() == partner) {
            holder.factoryNameView.setText(partner.getFactoryName());
        }
        if (holder.partnerNameView.getTag() == partner) {
            // The string resource is a format string whose single placeholder receives the user
            // name; the phone line below works the same way.
            holder.partnerNameView.setText(String.format(context.getResources()
                    .getString(R.string.layout_partner_list_item_partner_name), partner.getUserName()));
        }
        if (holder.partnerPhoneView.getTag() == partner) {
            holder.partnerPhoneView.setText(String.format(context.getResources()
                    .getString(R.string.layout_partner_list_item_partner_phone), partner.getUserPhone()));
        }
    }

    @Override
    public int getItemCount() {
        return partnerList.size();
    }

    /**
     * Prefixes every message with TAG so this adapter's lines can be told apart in the shared log.
     */
    private void log(String log) {
        LogUtils.log(TAG + " " + log);
    }

    /**
     * Looks up the six row views once, when RecyclerView creates the holder, so binding only sets
     * content and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private ImageView callView;
        private View detailView;
        private TextView factoryNameView;
        private TextView partnerNameView;
        private TextView partnerPhoneView;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.layout_partner_list_item_avatar);
            callView = (ImageView) itemView.findViewById(R.id.layout_partner_list_item_button_call);
            detailView = itemView.findViewById(R.id.layout_partner_list_item_button_detail);
            factoryNameView = (TextView) itemView.findViewById(R.id.layout_partner_list_item_factory_name);
            partnerNameView = (TextView) itemView.findViewById(R.id.layout_partner_list_item_partner_name);
            partnerPhoneView = (TextView) itemView.findViewById(R.id.layout_partner_list_item_partner_phone);
        }
    }

    /**
     * Yes/no dialog; on confirm it asks the server to add the partner held in orderuid.
     */
    private void showAddAsPartnerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("通知");
        builder.setMessage("是否加入合作商");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PartnerApi.addPartnerItem(context, Token.getLocalAccessToken(context), orderuid, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // Only status 201 shows the success toast; any other success status shows
                        // nothing.
                        if (i == 201) {
                            Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // Only 400 and 401 get a message; failures with other status codes, or
                        // with no response, stay silent.
                        if (i == 400) {
                            Toast.makeText(context, "您未登录", Toast.LENGTH_SHORT).show();
                        }
                        if (i == 401) {
                            Toast.makeText(context, "您长时间未登陆，请返回登录", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        builder.create().show();
    }

}
