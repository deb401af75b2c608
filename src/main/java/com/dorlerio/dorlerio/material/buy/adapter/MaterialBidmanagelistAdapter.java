/*
 * Feeds a ListView of bids on an order. Each row shows a factory's name, avatar, price and status,
 * with buttons for images and remarks and a radio button for picking one bid. Rows are reused
 * through a ViewHolder stored as the view's tag. Listeners on the fixed buttons are attached once
 * at inflation and read the row's current position from the holder. Radio choices live in the
 * states map keyed by position, and chooseposition holds the last tapped row so getChoosewanted
 * can return that bid's uid.
 */
package com.dorlerio.dorlerio.material.buy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.material.buy.bean.MaterialBidManageBean;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaterialBidmanagelistAdapter extends BaseAdapter {
    List<MaterialBidManageBean> listpath = new ArrayList<>();
    private LayoutInflater inflater;
    Context context;
    String oid;
    /**
     * Index of the last row whose radio button was tapped; -1 means no row has been tapped yet.
     */
    private int chooseposition = -1;
    /**
     * Check state per row, keyed by the position as a string; after a tap at most one entry is
     * true, and getView adds a false entry for any rendered row that has none.
     */
    HashMap<String, Boolean> states = new HashMap<>();

    @Override
    public int getCount() {
        return listpath.size();
    }

    public MaterialBidmanagelistAdapter(Context context, List<MaterialBidManageBean> list, String oid) {
        super();
        this.context = context;
        this.listpath = list;
        this.oid = oid;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        // Returns the bid's uid rather than the bean, so getItem callers receive a String.
        return listpath.get(position).getUid();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A null convertView means a fresh row: inflate it, find its children, attach the fixed
        // listeners once, then keep the holder in the view's tag for reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.material_bid_manage_list_item, null);
            holder = new ViewHolder();

            holder.material_bid_manage_list_item_layout_factoryinfo = (LinearLayout) view.findViewById(R.id.material_bid_manage_list_item_layout_factoryinfo);
            // Reads holder.position at click time instead of capturing position, because this
            // listener outlives the first bind when the row is reused.
            holder.material_bid_manage_list_item_layout_factoryinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIUtils.showFactoryDetailActivity(context, listpath.get(holder.position).getUid(), listpath.get(holder.position).getFactoryType());
                }
            });
            holder.material_bid_manage_list_item_button_viewimg = (Button) view.findViewById(R.id.material_bid_manage_list_item_button_viewimg);
            holder.material_bid_manage_list_item_button_viewimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "查看图片id" + listpath.get(holder.position).getUid(), Toast.LENGTH_SHORT).show();
                }
            });

            holder.material_bid_manage_list_item_button_viewremark = (Button) view.findViewById(R.id.material_bid_manage_list_item_button_viewremark);
            holder.material_bid_manage_list_item_button_viewremark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the bid's remark text in a dialog whose single confirm button only
                    // closes it.
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle("备注")//设置对话框的标题
                            .setMessage(listpath.get(holder.position).getCommit())//设置对话框的内容
                            //设置对话框的按钮
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                }
            });
            holder.material_bid_manage_list_item_textview_factoryname = (TextView) view.findViewById(R.id.material_bid_manage_list_item_textview_factoryname);
            holder.material_bid_manage_list_item_layout_avator = (ImageView) view.findViewById(R.id.material_bid_manage_list_item_layout_avator);

            holder.material_bid_manage_list_item_textview_status = (TextView) view.findViewById(R.id.material_bid_manage_list_item_textview_status);

            holder.material_bid_manage_list_item_textview_price = (TextView) view.findViewById(R.id.material_bid_manage_list_item_textview_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Updated on every bind so the listeners attached once above act on the row now shown.
        holder.position = position;
        holder.material_bid_manage_list_item_textview_price.setText("价格:" + listpath.get(position).getPrice());
        holder.material_bid_manage_list_item_textview_status.setText("状态:" + listpath.get(position).getStatus());

        holder.material_bid_manage_list_item_textview_factoryname.setText(listpath.get(position).getFactoruName());

        // Same Picasso flow as the other lists: shared placeholder and error drawable, a squared
        // bitmap, a cache key per URL and a URL tag.
        final String avatarUrl = Client.CDN_URL + listpath.get(position).getPhoto();
        Picasso.with(context)
                .load(avatarUrl)
                .placeholder(R.drawable.layout_factory_list_item_avatar_error)
                .error(R.drawable.layout_factory_list_item_avatar_error)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap result = BitmapUtils.createSquareBitmap(source);
                        // A new bitmap from the helper means the source is no longer needed, and
                        // Picasso expects the transformation to recycle it here.
                        if (result != source) {
                            source.recycle();
                            System.gc();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        return "square_avatar_meterial_bid_manage_list_avator" + avatarUrl;
                    }
                }).tag(avatarUrl).into(holder.material_bid_manage_list_item_layout_avator);

        //单选按钮绑定控件
        final RadioButton radiobutton = (RadioButton) view.findViewById(R.id.material_bid_manage_list_item_radiobutton);
        // The radio button is looked up and its listener replaced on each bind, so the listener
        // captures this bind's position.
        holder.material_bid_manage_list_item_radiobutton = radiobutton;
        holder.material_bid_manage_list_item_radiobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重置，确保最多只有一项被选中
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                // After every entry is cleared, the tapped row stores the button's current state,
                // which a click on an unchecked RadioButton has just set to true.
                states.put(String.valueOf(position), radiobutton.isChecked());
                chooseposition = position;
                // Redraws all rows so previously checked buttons show their cleared state; for
                // example, tapping row 2 after row 0 leaves {0:false, 2:true}, and only row 2
                // shows as checked.
                MaterialBidmanagelistAdapter.this.notifyDataSetChanged();
            }
        });

        boolean res = false;
        // A missing or false entry counts as unchecked and is stored as false; only a stored true
        // checks the button. Setting the state on every bind stops a reused row from keeping the
        // previous row's check.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)).booleanValue() != true) {
            res = false;
            states.put(String.valueOf(position), false);

        } else
            res = true;

        holder.material_bid_manage_list_item_radiobutton.setChecked(res);


        return view;
    }

    public String getChoosewanted(){
        // Requires a prior tap: while chooseposition is -1, get throws IndexOutOfBoundsException.
        return listpath.get(chooseposition).getUid();
    }

    /**
     * Row cache kept in the view's tag; position is the row it currently shows.
     */
    static class ViewHolder {
        LinearLayout material_bid_manage_list_item_layout_factoryinfo;
        ImageView material_bid_manage_list_item_layout_avator;
        TextView material_bid_manage_list_item_textview_factoryname;
        TextView material_bid_manage_list_item_textview_status;
        TextView material_bid_manage_list_item_textview_price;
        Button material_bid_manage_list_item_button_viewimg;
        Button material_bid_manage_list_item_button_viewremark;
        RadioButton material_bid_manage_list_item_radiobutton;
        int position;
    }
}
