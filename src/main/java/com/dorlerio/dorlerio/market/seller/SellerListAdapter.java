/*
 * Binds seller Profile records to list rows and opens a seller's profile screen when a row is
 * tapped. It reads the same ArrayList that SellerListActivity fills page by page, so its item
 * count follows that list. The role given at construction decides whether the scale line appears,
 * which size list decodes the scale, and the fallback sub-role label.
 */
package com.dorlerio.dorlerio.market.seller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.custom.utils.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class SellerListAdapter extends RecyclerView.Adapter<SellerListAdapter.ViewHolder> {

    /**
     * The context is kept for starting SellerProfileActivity from row clicks, and the inflater is
     * built from it once.
     */
    private LayoutInflater inflater;
    private String role;
    private Context context;
    private ArrayList<Profile> sellerList;

    public SellerListAdapter(Context context, String role, ArrayList<Profile> sellerList) {
        this.inflater = LayoutInflater.from(context);
        this.role = role;
        this.context = context;
        // The list is stored by reference, not copied, so changes made by the activity show up
        // once the list view is notified.
        this.sellerList = sellerList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.list_item_seller, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each view is tagged with the seller bound at this position, and each section below
        // checks its view's tag against that seller before writing.
        final Profile seller = sellerList.get(position);
        holder.rootView.setTag(seller);
        holder.avatarView.setTag(seller);
        holder.nameView.setTag(seller);
        holder.accountView.setTag(seller);
        holder.subRoleView.setTag(seller);
        holder.scoreView.setTag(seller);
        holder.scaleView.setTag(seller);
        holder.addressView.setTag(seller);

        //Scale
        if (holder.scaleView.getTag() == seller) {
            switch (role) {
                case "clothing":
                    holder.scaleView.setVisibility(View.VISIBLE);
                    // The stored scale is 1-based to match the filter spinner, so "3" shows
                    // SIZE_CLOTH entry 2. It must parse as an integer from 1 up to the list size.
                    if (StringUtil.isDataValid(seller.getScale()))
                        holder.scaleView.setText("公司规模 " + AppConfig.SIZE_CLOTH.get(Integer.parseInt(seller.getScale()) - 1));
                    else
                        holder.scaleView.setText("规模数据暂无");
                    break;
                case "processing":
                    holder.scaleView.setVisibility(View.VISIBLE);
                    if (StringUtil.isDataValid(seller.getScale()))
                        holder.scaleView.setText("公司规模 " + AppConfig.SIZE_PROCESS.get(Integer.parseInt(seller.getScale()) - 1));
                    else
                        holder.scaleView.setText("规模数据暂无");
                    break;
                default:
                    // Roles without a scale hide this line, which also hides it again on a
                    // recycled row that showed it.
                    holder.scaleView.setVisibility(View.GONE);
                    break;
            }
        }

        //SubRole
        if (holder.subRoleView.getTag() == seller) {
            switch (role) {
                // Clothing sellers get a fixed label. The other listed roles show the seller's own
                // sub-role, or a role-specific default when it is not valid.
                case "clothing":
                    holder.subRoleView.setText("服装企业");
                    break;
                case "designer":
                    if (StringUtil.isDataValid(seller.getSubRole()))
                        holder.subRoleView.setText(seller.getSubRole());
                    else
                        holder.subRoleView.setText("设计者");
                    break;
                case "supplier":
                    if (StringUtil.isDataValid(seller.getSubRole()))
                        holder.subRoleView.setText(seller.getSubRole());
                    else
                        holder.subRoleView.setText("供应商");
                    break;
                case "processing":
                    if (StringUtil.isDataValid(seller.getSubRole()))
                        holder.subRoleView.setText(seller.getSubRole());
                    else
                        holder.subRoleView.setText("加工配套企业");
                    break;
                case "facilitator":
                    if (StringUtil.isDataValid(seller.getSubRole()))
                        holder.subRoleView.setText(seller.getSubRole());
                    else
                        holder.subRoleView.setText("服务商");
                    break;
            }
        }

        //Score
        if (holder.scoreView.getTag() == seller) {
            if (StringUtil.isDataValid(seller.getScore()))
                holder.scoreView.setText("信用积分 " + seller.getScore());
            else
                holder.scoreView.setText("积分暂无");
        }

        //Address
        if (holder.addressView.getTag() == seller) {
            if (StringUtil.isDataValid(seller.getCity()))
                holder.addressView.setText("地址 " + seller.getCity());
            else
                holder.addressView.setText("地址暂无");
        }

        //RootView
        if (holder.rootView.getTag() == seller)
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile with the seller's uid and the adapter's role. Setting a
                    // new listener on every bind replaces the one left on a recycled row, so a tap
                    // opens the seller now shown.
                    Intent intent = new Intent(context, SellerProfileActivity.class);
                    intent.putExtra("id_flag", seller.getUid());
                    intent.putExtra("role_flag", role);
                    context.startActivity(intent);
                }
            });

        //Account
        if (holder.accountView.getTag() == seller) {
            // Enterprise takes precedence over verified, and verified over register. Each flag
            // counts only when it is valid and equals "true", ignoring case.
            if (StringUtil.isDataValid(seller.getEnterprise()) && seller.getEnterprise().equalsIgnoreCase("true"))
                holder.accountView.setImageResource(R.drawable.ic_seller_account_business);
            else if (StringUtil.isDataValid(seller.getVerified()) && seller.getVerified().equalsIgnoreCase("true"))
                holder.accountView.setImageResource(R.drawable.ic_seller_account_cetifcation);
            else
                holder.accountView.setImageResource(R.drawable.ic_seller_account_register);

            //Name
            if (holder.nameView.getTag() == seller) {
                if (StringUtil.isDataValid(seller.getName()))
                    holder.nameView.setText(seller.getName());
                else
                    holder.nameView.setText("公司名称暂无");
            }

        }

        //Avatar
        if (holder.avatarView.getTag() == seller) {
            // The avatar is forced to a square ratio. The URL is the CDN host, then "/factory/",
            // the uid and ".png!avatar", so a seller with uid 42 loads host +
            // "/factory/42.png!avatar".
            holder.avatarView.setAspectRatio(1f);
            holder.avatarView.setImageURI(Uri.parse(Client.getCDNHostName() + "/factory/" + seller.getUid()+ ".png!avatar"));
        }
    }

    @Override
    public int getItemCount() {
        return sellerList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so later binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private SimpleDraweeView avatarView;
        private ImageView accountView;
        private TextView nameView;
        private TextView subRoleView;
        private TextView scoreView;
        private TextView scaleView;
        private TextView addressView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.list_item_seller_root);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.list_item_seller_avatar);
            accountView = (ImageView) itemView.findViewById(R.id.list_item_seller_account);
            nameView = (TextView) itemView.findViewById(R.id.list_item_seller_name);
            subRoleView = (TextView) itemView.findViewById(R.id.list_item_seller_sub_role);
            scoreView = (TextView) itemView.findViewById(R.id.list_item_seller_score);
            scaleView = (TextView) itemView.findViewById(R.id.list_item_seller_scale);
            addressView = (TextView) itemView.findViewById(R.id.list_item_seller_address);
        }
    }
}
