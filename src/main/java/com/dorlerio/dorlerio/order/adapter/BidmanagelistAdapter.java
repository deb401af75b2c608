/*
 * Feeds a ListView with one row per BidManageBean, each showing an avatar, a factory name, remark
 * text, a radio button and three clickable areas. A row is inflated once and then reused through a
 * ViewHolder stored as the view's tag. Click listeners are attached only at inflation and read the
 * row index from a tag that every getView call refreshes. Radio selection lives in the states map,
 * keyed by position text, and in chooseposition; each click redraws the list so at most one row
 * shows as checked. getChoosewanted then returns the uid of the chosen bid.
 */
package com.dorlerio.dorlerio.order.adapter;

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
import com.dorlerio.dorlerio.order.bean.BidManageBean;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BidmanagelistAdapter extends BaseAdapter {

    /**
     * 当前选中的单选框位置
     */

    private int chooseposition = -1;
    /**
     * 解析出来的数据
     */
    List<BidManageBean> listpath = new ArrayList<>();
    Context context;
    String oid;
    private LayoutInflater inflater;


    /**
     * 用于保存每个单选按钮的状态
     */
    HashMap<String, Boolean> states = new HashMap<>();


    /**
     * Keeps the caller's list reference rather than a copy, so the rows reflect later changes to
     * that list once notifyDataSetChanged is called.
     */
    public BidmanagelistAdapter(Context context, List<BidManageBean> listpath, String oid) {
        this.context = context;
        this.listpath = listpath;
        this.oid = oid;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listpath.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the bid's uid string rather than the bean, so callers of getItemAtPosition
        // receive the uid.
        return listpath.get(position).getUid();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when rows are removed or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Only a fresh inflation builds a holder and its click listeners; a recycled convertView
        // brings both back through its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bid_manage_list_item, null);
            holder = new ViewHolder();


            /**
             * 查看工厂按钮
             */
            holder.bid_manage_list_item_layout_factoryinfo = (LinearLayout) convertView
                    .findViewById(R.id.bid_manage_list_item_layout_factoryinfo);
            holder.bid_manage_list_item_layout_factoryinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // The tag holds the row index written at bind time, not the index from when
                    // the listener was made, so a reused row opens the factory of the bean it
                    // currently shows.
                    int position = (Integer) v.getTag();
                    Toast.makeText(context,"查看工厂详情id"
                            +listpath.get(position).getUid(),Toast.LENGTH_SHORT).show();
                    // Opens the factory detail screen with the bean's uid and factory type.
                    UIUtils.showFactoryDetailActivity(context,listpath.get(position).getUid(),
                            listpath.get(position).getFactoryType());

                }
            });

            /**
             * 查看图片
             */
            holder.bid_manage_list_item_button_viewimg = (Button) convertView
                    .findViewById(R.id.bid_manage_list_item_button_viewimg);


            holder.bid_manage_list_item_button_viewimg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only shows a toast with the row's uid; no image screen is opened here.
                    int position = (Integer) v.getTag();
                    Toast.makeText(context,"查看图片id"+listpath.get(position).getUid(),Toast.LENGTH_SHORT).show();
                }
            });

            /*
            查看备注
             */
            holder.bid_manage_list_item_button_viewremark = (Button) convertView
                    .findViewById(R.id.bid_manage_list_item_button_viewremark);


            holder.bid_manage_list_item_button_viewremark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // Shows the bean's commit text in a dialog whose single button just dismisses
                    // it.
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle("备注")
                            .setMessage(listpath.get(position).getCommit())
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();


                }
            });

            /**
             *头像
             */
            holder.bid_manage_list_item_imageview_avator = (ImageView) convertView
                    .findViewById(R.id.bid_manage_list_item_imageview_avator);
            /*
            文字部分
             */
            holder.bid_manage_list_item_textview_factoryname = (TextView) convertView.
                    findViewById(R.id.bid_manage_list_item_textview_factoryname);
            holder.bid_manage_list_item_textview_commit = (TextView) convertView.
                    findViewById(R.id.bid_manage_list_item_textview_commit);

            // Storing the holder on the view lets the else branch skip findViewById for recycled
            // rows.
            convertView.setTag(holder); // convertView 添加标签
        } else {
            holder = (ViewHolder) convertView.getTag(); // 取出标签
        }
        // These tags are refreshed on every bind because the listeners above were created only
        // once per inflated view.
        holder.bid_manage_list_item_layout_factoryinfo.setTag(position);
        holder.bid_manage_list_item_button_viewimg.setTag(position);
        holder.bid_manage_list_item_button_viewremark.setTag(position);
            // The avatar URL is the CDN base followed by the bean's photo path; the same string
            // tags the Picasso request and forms part of the transform key.
            final String avatarUrL = Client.CDN_URL + listpath.get(position).getPhoto();
            //加载图片
            Picasso.with(context)
                    .load(avatarUrL)
                    .placeholder(R.drawable.layout_factory_list_item_avatar_error)
                    .error(R.drawable.layout_factory_list_item_avatar_error)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // Crops the loaded bitmap to a square; when a different bitmap comes
                            // back, the source is recycled, as Picasso's Transformation contract
                            // requires.
                            Bitmap result = BitmapUtils.createSquareBitmap(source);
                            if (result != source) {
                                source.recycle();
                                System.gc();
                            }
                            return result;
                        }

                        @Override
                        public String key() {
                            // Including the URL in the key caches each avatar's squared result
                            // separately, and the prefix keeps it apart from other transforms of
                            // the same URL.
                            return "square_avatar_bid_manage_list_avator" + avatarUrL;
                        }
                    }).tag(avatarUrL).into(holder.bid_manage_list_item_imageview_avator);


        holder.bid_manage_list_item_textview_factoryname.setText(listpath.get(position).getFactoruName());

        holder.bid_manage_list_item_textview_commit.setText(listpath.get(position).getCommit());

        /**
         * 单选框
         */
        final RadioButton radiobutton = (RadioButton) convertView.findViewById(R.id.bid_manage_list_item_radiobutton);
        // The radio button is looked up on every bind and gets a new listener each time, so the
        // listener captures the current position.
        holder.bid_manage_list_item_radiobutton = radiobutton;

        holder.bid_manage_list_item_radiobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重置，确保最多只有一项被选中
                for (String key : states.keySet()) {
                    // Clearing every stored entry first leaves at most one true value; the loop
                    // only reaches positions already bound, which the branch below always
                    // registers.
                    states.put(key, false);
                }
                // isChecked already reflects the tap, so the tapped row is stored as true.
                states.put(String.valueOf(position), radiobutton.isChecked());
                // chooseposition is set only here, so it stays -1 until some radio button is
                // clicked.
                chooseposition = position;
                // Rebinding the visible rows applies the cleared states, which unchecks the
                // previously selected row.
                BidmanagelistAdapter.this.notifyDataSetChanged();
            }
        });

        boolean res = false;
        // A position bound for the first time has no entry and is recorded as false so that later
        // resets include it. For example, after a click on row 2, states holds "2" as true and
        // every other bound row as false.
        if (states.get(String.valueOf(position)) == null
                || states.get(String.valueOf(position)) == false) {
            res = false;
            states.put(String.valueOf(position), false);
        } else
            res = true;

        // setChecked runs on every bind so that a recycled view does not keep the checked state of
        // the row it showed before.
        holder.bid_manage_list_item_radiobutton.setChecked(res);

        return convertView;
    }


    /**
     * Returns the uid at chooseposition, the last clicked row; a radio button must have been
     * clicked first, since chooseposition starts at -1.
     */
    public String getChoosewanted() {
        return listpath.get(chooseposition).getUid();
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row; the radio button
     * field is instead refilled on every bind.
     */
    static class ViewHolder {

        /**
         *查看工厂详情
         */
        LinearLayout bid_manage_list_item_layout_factoryinfo;

        /**
         * 头像
         */
        ImageView bid_manage_list_item_imageview_avator;

        /**
         * 工厂名称
         */
        TextView bid_manage_list_item_textview_factoryname;

        /**
         * 工厂备注信息
         */
        TextView bid_manage_list_item_textview_commit;

        /**
         * 选择标志
         */
        RadioButton bid_manage_list_item_radiobutton;
        /**
         * 查看图片
         */
        Button bid_manage_list_item_button_viewimg;

        /**
         * 备注
         */
        Button bid_manage_list_item_button_viewremark;

    }


}
