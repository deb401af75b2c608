/*
 * Shows a list of FactoryCuttingSearch records as RecyclerView rows. onCreateViewHolder inflates
 * the row layout, and the ViewHolder caches its child views. onBindViewHolder fills each view from
 * the record at the bound position and passes raw fields through private formatters for size,
 * verification, distance, a tag label and free time. The avatar is loaded asynchronously by
 * Picasso and cropped to a circle. A row click opens the detail screen for the record's user id,
 * with this adapter's fixed second argument "2".
 */
package com.dorlerio.dorlerio.factory.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.factory.bean.FactoryCuttingSearch;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.TimeUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.util.ArrayList;

public class FactoryListCuttingAdapter extends RecyclerView.Adapter<FactoryListCuttingAdapter.ViewHolder> {


    /**
     * Overwritten by every bind and 0 before the first one, so it tracks binding order rather than
     * what is on screen.
     */
    private int currentItem;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Kept by reference. getItemCount and onBindViewHolder both read this same list on each call.
     */
    private ArrayList<FactoryCuttingSearch> searchArrayList;

    /**
     * Returns the last position passed to onBindViewHolder.
     */
    public int getCurrentItem() {
        return currentItem;
    }

    public FactoryListCuttingAdapter(Context context, ArrayList<FactoryCuttingSearch> searchArrayList) {
        this.context = context;
        this.searchArrayList = searchArrayList;
        // One inflater, built from the constructor's context, serves every row.
        inflater = LayoutInflater.from(context);
    }


    @Override
    public FactoryListCuttingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself. The parent
        // still supplies layout params.
        View itemView = inflater.inflate(R.layout.layout_factory_list_cutting_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }


    @Override
    public void onBindViewHolder(FactoryListCuttingAdapter.ViewHolder holder, int position) {

        // Recorded before the list lookup, so a bad position still updates currentItem before get
        // throws.
        currentItem = position;
        final FactoryCuttingSearch factory = searchArrayList.get(position);

        //setTag
        holder.factoryAvatarView.setTag(factory);
        // All views carry the same record as their tag, and the guarded blocks below compare
        // against it by identity.
        holder.factoryNameView.setTag(factory);
        holder.factorySizeView.setTag(factory);
        holder.factoryAddressView.setTag(factory);
        holder.factoryVerifyView.setTag(factory);
        holder.factoryDistanceView.setTag(factory);
        holder.factoryFreeStatusView.setTag(factory);
        holder.factoryTagView.setTag(factory);
        holder.rootView.setTag(factory);


        //Async image loading with circleTransform
        if (holder.factoryAvatarView.getTag() == factory) {

            // Only the literal is passed through replace, so the CDN base cannot be altered by it.
            // User id "42" yields CDN_URL + "/factory/42.png!avatar", and a null id throws.
            final String path = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid", factory.getUserId());
            // The placeholder covers the load and the error drawable covers a failed download. A
            // new request into a recycled ImageView supersedes the one already pending for it.
            Picasso.with(context)
                    .load(path)
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // When the helper returns the input unchanged, recycling is skipped so
                            // the returned bitmap stays valid.
                            Bitmap circleBitmap = BitmapUtils.createCricleBitmap(source);
                            if (circleBitmap != source) {
                                // Picasso expects a transformation that produces a new bitmap to
                                // recycle its input.
                                source.recycle();
                                System.gc();
                            }
                            return circleBitmap;
                        }
                        @Override
                        public String key() {
                            // Picasso uses this key to cache the transformed bitmap, so each
                            // avatar URL gets its own circular entry.
                            return "circle_photo" + path;
                        }
                    })
                    .into(holder.factoryAvatarView);
        }

        if (holder.factoryNameView.getTag() == factory) {
            holder.factoryNameView.setText(factory.getFactoryName());
        }

        if (holder.factorySizeView.getTag() == factory) {

            // The size text from displayFactorySize is substituted into the size string resource.
            holder.factorySizeView.setText(context.getString(R.string.layout_factory_list_size, displayFactorySize(factory.getFactorySize())));
        }

        if (holder.factoryAddressView.getTag() == factory) {
            holder.factoryAddressView.setText(context.getString(R.string.layout_factory_list_address, factory.getFactoryAddress()));
        }

        if (holder.factoryVerifyView.getTag() == factory) {
            // A null verify status throws inside the helper's switch.
            displayFactoryVerifyStatus(holder.factoryVerifyView, factory.getVerifyStatus());
        }

        if (holder.factoryDistanceView.getTag() == factory)
        {
            holder.factoryDistanceView.setText(displayFactoryDistance(factory.getFactoryDistance()));
        }

        if(holder.factoryTagView.getTag()== factory)
        {
            // This helper may leave the previous record's text in a recycled view, but only while
            // the view is hidden.
            displayFactoryTag(holder.factoryTagView,factory.getFactoryTag());
        }
        if (holder.factoryFreeStatusView.getTag()==factory){

            // The free-time label depends on the day count from TimeUtils; see
            // displayFactoryFreeStatus.
            holder.factoryFreeStatusView.setText(displayFactoryFreeStatus(factory.getFactoryFreeStatus()));
        }

        if (holder.rootView.getTag() == factory) {
            // Replaced on each bind. The listener captures the final record of this bind, not the
            // position.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second argument is fixed at "2" for this adapter.
                    UIUtils.showFactoryDetailActivity(context, factory.getUserId(), "2");
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows.
        return searchArrayList.size();
    }

    /**
     * Expects two integer strings. Fewer elements or non-numeric text throw. Null gives the
     * unknown label.
     */
    private String displayFactorySize(String[] factorySize) {
        String size;
        if (factorySize == null) {
            size = "未知";
        } else {
            // The values are used as they are, without the division the cloth adapter applies. For
            // example, ["1", "3"] gives "1-3" plus the suffix.
            size = String.format("%d-%d",
                    Integer.parseInt(factorySize[0]),
                    Integer.parseInt(factorySize[1])) + "人";
            // A lower bound of exactly 4 replaces the range with the fixed open-ended label. The
            // second entry must still parse, because the format above runs first.
            if (Integer.parseInt(factorySize[0]) == 4) {
                size = "4人以上";
            }

        }
        return size;
    }

    /**
     * A null status throws. Any value but "1" or "2" clears the text, and the view is always
     * made visible.
     */
    private void displayFactoryVerifyStatus(TextView verifyStatusView, String factoryVerifyStatus) {
        switch (factoryVerifyStatus) {
            case "1": {
                verifyStatusView.setText("认证中");
                break;
            }
            case "2": {
                verifyStatusView.setText("认证用户");
                break;
            }
            default:
                verifyStatusView.setText("");
                break;
        }
        verifyStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Null, empty, the literal "null" or a negative number all map to the unknown-distance label.
     */
    private String displayFactoryDistance(String factoryDistance) {

        String distance;
        if (factoryDistance == null || factoryDistance.length() == 0 || factoryDistance.equals("null")) {
            distance = "距离未知";
        } else {
            // Unparsable text throws NumberFormatException. "NaN" passes the negative check and
            // prints as 0.
            double distanceValue = Double.parseDouble(factoryDistance);
            if(distanceValue<0) {
                distance = "距离未知";
            } else {
                // Division by 1000 followed by the int cast drops the fraction. For example,
                // "2500" shows 2 and "999" shows 0.
                distance = "距我"+ (int) (distanceValue / 1000) + "公里";
            }
        }
        return distance;
    }
    /**
     * Null, empty, "null" and "0" only set visibility and keep the current text. Any other value
     * sets the text and makes the view visible.
     */
    private void displayFactoryTag(TextView factoryTagView, String factoryTag) {
        if (factoryTag == null || factoryTag.isEmpty() || factoryTag.equals("null") || factoryTag.equals("0")) {
            factoryTagView.setVisibility(View.GONE);
        } else {
            factoryTagView.setText(factoryTag);
            factoryTagView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Null, empty or the literal "null" returns the unknown label without calling TimeUtils.
     * Otherwise the day count picks between a busy label and an idle label.
     */
    private String displayFactoryFreeStatus(String factoryFreeStatus) {

        String freeStatus;
        if (factoryFreeStatus == null || factoryFreeStatus.length() == 0 || factoryFreeStatus.equals("null")) {
            freeStatus = "空闲时间未知";
        } else {
            int days;
            try {
                // A ParseException falls through to the same unknown label as missing input. Other
                // exceptions propagate.
                days = TimeUtils.timeStringToDays(factoryFreeStatus);
                if (days > 0) {
                    // Only a positive day count counts as busy. For example, 3 gives the busy text
                    // with 3 inside it, while 0 or a negative count gives the idle text.
                    freeStatus = "忙碌中(" + days + "天后有空)";
                } else {
                    freeStatus = "空闲中";
                }
            } catch (ParseException e) {
                e.printStackTrace();
                freeStatus = "空闲时间未知";
            }
        }
        return freeStatus;
    }
    /**
     * Caches the cutting row's child views, found once when the row is inflated. onBindViewHolder
     * reads the private fields directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        private ImageView factoryAvatarView;
        private TextView factoryNameView;
        private TextView factorySizeView;
        private TextView factoryAddressView;
        private TextView factoryFreeStatusView;
        private TextView factoryTagView;
        private TextView factoryVerifyView;
        private TextView factoryDistanceView;
        private View rootView;

        public ViewHolder(View factoryListLayout) {

            super(factoryListLayout);
            factoryAvatarView = (ImageView) factoryListLayout.findViewById(R.id.layout_factory_list_cutting_item_avatar);
            factoryNameView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cutting_item_factory_name);
            factorySizeView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cutting_item_size);
            factoryAddressView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cutting_item_address);
            factoryFreeStatusView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cutting_item_free_status);
            factoryTagView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cutting_item_tag);
            factoryVerifyView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cutting_item_verify_status);
            factoryDistanceView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cutting_item_distance);
            rootView = factoryListLayout.findViewById(R.id.layout_factory_list_cutting_item_root);
        }
    }

}
