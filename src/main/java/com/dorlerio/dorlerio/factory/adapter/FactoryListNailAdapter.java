/*
 * Shows a list of FactoryNailSearch records as RecyclerView rows using the nail item layout.
 * onCreateViewHolder inflates a row, and the ViewHolder looks up its child views once.
 * onBindViewHolder fills those views from the record at the bound position and formats size,
 * verification, distance, tag and free time through private helpers. The avatar comes from the CDN
 * through Picasso, cropped to a circle. Clicking a row opens the factory detail screen with the
 * user id and the fixed value "3". The record list is held by reference, and currentItem records
 * the last bound position.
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
import com.dorlerio.dorlerio.factory.bean.FactoryNailSearch;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.TimeUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.util.ArrayList;

public class FactoryListNailAdapter extends RecyclerView.Adapter<FactoryListNailAdapter.ViewHolder> {


    /**
     * Starts at 0 and is overwritten on every bind.
     */
    private int currentItem;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Not copied. Reads in getItemCount and onBindViewHolder see the list as it is at call time.
     */
    private ArrayList<FactoryNailSearch> searchArrayList;

    /**
     * Returns the position of the most recent bind, which follows RecyclerView's binding order
     * rather than the visible row.
     */
    public int getCurrentItem() {
        return currentItem;
    }

    public FactoryListNailAdapter(Context context, ArrayList<FactoryNailSearch> searchArrayList) {
        this.context = context;
        this.searchArrayList = searchArrayList;
        // A single inflater from the given context is reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public FactoryListNailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row. The parent is passed so
        // layout params resolve against it.
        View itemView = inflater.inflate(R.layout.layout_factory_list_nail_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }


    @Override
    public void onBindViewHolder(FactoryListNailAdapter.ViewHolder holder, int position) {
        // Set before the list lookup, so it changes even when get throws for an invalid position.
        currentItem = position;
        final FactoryNailSearch factory = searchArrayList.get(position);

        //setTag
        holder.factoryAvatarView.setTag(factory);
        // Every view is tagged with this record, and each block below checks its tag against the
        // same object by reference.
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

            // The replace runs on the literal alone, so the CDN prefix is untouched. Id "42" gives
            // CDN_URL + "/factory/42.png!avatar", and a null id throws.
            final String path = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid", factory.getUserId());
            // The default avatar is shown while loading and after a failed load. Loading into a
            // reused ImageView replaces any pending request for that view.
            Picasso.with(context)
                    .load(path)
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // Recycling is skipped when the helper returns the input object, since
                            // that bitmap is what gets displayed.
                            Bitmap circleBitmap = BitmapUtils.createCricleBitmap(source);
                            if (circleBitmap != source) {
                                // Picasso's transformation rules require the input to be recycled
                                // when a different bitmap is returned.
                                source.recycle();
                                System.gc();
                            }

                            return circleBitmap;
                        }

                        @Override
                        public String key() {
                            // The transformed bitmap is cached under this key, so each avatar path
                            // has its own circular entry.
                            return "circle_photo" + path;
                        }
                    })
                    .into(holder.factoryAvatarView);
        }

        if (holder.factoryNameView.getTag() == factory) {
            holder.factoryNameView.setText(factory.getFactoryName());
        }

        if (holder.factorySizeView.getTag() == factory) {

            // The formatted size is inserted into the size string resource.
            holder.factorySizeView.setText(context.getString(R.string.layout_factory_list_size, displayFactorySize(factory.getFactorySize())));
        }

        if (holder.factoryAddressView.getTag() == factory) {
            holder.factoryAddressView.setText(context.getString(R.string.layout_factory_list_address, factory.getFactoryAddress()));
        }

        if (holder.factoryVerifyView.getTag() == factory) {
            // A null status from the record throws in the helper's switch.
            displayFactoryVerifyStatus(holder.factoryVerifyView, factory.getVerifyStatus());
        }

        if (holder.factoryDistanceView.getTag() == factory) {
            holder.factoryDistanceView.setText(displayFactoryDistance(factory.getFactoryDistance()));
        }

        if (holder.factoryTagView.getTag() == factory) {
            // Tag values that count as absent only hide the view, so a recycled row's old text
            // stays behind while hidden.
            displayFactoryTag(holder.factoryTagView, factory.getFactoryTag());
        }
        if (holder.factoryFreeStatusView.getTag() == factory) {
            // TimeUtils converts the record's time string to days; see displayFactoryFreeStatus.
            holder.factoryFreeStatusView.setText(displayFactoryFreeStatus(factory.getFactoryFreeStatus()));
        }

        if (holder.rootView.getTag() == factory) {
            // Each bind installs a fresh listener over the previous one, bound to this bind's
            // final record.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This adapter always sends "3" as the second argument.
                    UIUtils.showFactoryDetailActivity(context, factory.getUserId(), "3");
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Zero for an empty list.
        return searchArrayList.size();
    }

    /**
     * Requires two integer strings. A shorter array or non-numeric text throws. Null returns the
     * unknown label.
     */
    private String displayFactorySize(String[] factorySize) {
        String size;
        if (factorySize == null) {
            size = "未知";
        } else {
            // The values are used as given. For example, ["2", "3"] gives "2-3" plus the suffix.
            size = String.format("%d-%d",
                    Integer.parseInt(factorySize[0]),
                    Integer.parseInt(factorySize[1])) + "人";
            // A lower bound of 4 overrides the range with the open-ended label, after both entries
            // have already been parsed.
            if (Integer.parseInt(factorySize[0]) == 4) {
                size = "4人以上";
            }

        }
        return size;
    }

    /**
     * A null status throws from the switch. Values other than "1" and "2" clear the text; the
     * view is made visible regardless.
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
     * Null, empty, the literal "null" and negative values all produce the unknown-distance label.
     */
    private String displayFactoryDistance(String factoryDistance) {

        String distance;
        if (factoryDistance == null || factoryDistance.length() == 0 || factoryDistance.equals("null")) {
            distance = "距离未知";
        } else {
            // Non-numeric text throws NumberFormatException. "NaN" is not below 0 and is shown as
            // 0.
            double distanceValue = Double.parseDouble(factoryDistance);
            if (distanceValue < 0) {
                distance = "距离未知";
            } else {
                // Truncating division by 1000. For example, "2500" shows 2 and "999" shows 0.
                distance = "距我" + (int) (distanceValue / 1000) + "公里";
            }
        }
        return distance;
    }

    /**
     * Null, empty, "null" and "0" hide the view and leave the text. Other values set the
     * text and make the view visible.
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
     * Missing input, whether null, empty or the literal "null", skips TimeUtils and returns the
     * unknown label.
     */
    private String displayFactoryFreeStatus(String factoryFreeStatus) {

        String freeStatus;
        if (factoryFreeStatus == null || factoryFreeStatus.length() == 0 || factoryFreeStatus.equals("null")) {
            freeStatus = "空闲时间未知";
        } else {
            int days;
            try {
                // Only ParseException is caught and mapped to the unknown label. Any other
                // exception from TimeUtils propagates to the bind.
                days = TimeUtils.timeStringToDays(factoryFreeStatus);
                if (days > 0) {
                    // A positive count gives the busy label with the count. For example, 5 gives
                    // the text with 5 in it, and 0 or fewer gives the idle label.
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
     * Caches the nail row's child views, found once when the row is inflated. The fields are read
     * directly by onBindViewHolder.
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

            factoryAvatarView = (ImageView) factoryListLayout.findViewById(R.id.layout_factory_list_nail_item_avatar);
            factoryNameView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_nail_item_factory_name);
            factorySizeView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_nail_item_size);
            factoryAddressView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_nail_item_address);
            factoryFreeStatusView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_nail_item_free_status);
            factoryTagView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_nail_item_tag);
            factoryVerifyView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_nail_item_verify_status);

            factoryDistanceView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_nail_item_distance);
            rootView = factoryListLayout.findViewById(R.id.layout_factory_list_nail_item_root);
        }
    }

}
