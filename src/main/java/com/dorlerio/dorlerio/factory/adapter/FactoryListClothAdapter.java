/*
 * Shows a list of FactoryClothSearch records as RecyclerView rows. onCreateViewHolder inflates one
 * row layout, and the ViewHolder caches its child views. onBindViewHolder then fills those views
 * from the record at the given position: it formats the size, verification status and distance
 * through private helpers and loads a circular avatar through Picasso. The list passed to the
 * constructor is kept by reference, so getItemCount and each bind read whatever that same list
 * holds at the time of the call.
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
import com.dorlerio.dorlerio.factory.bean.FactoryClothSearch;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class FactoryListClothAdapter extends RecyclerView.Adapter<FactoryListClothAdapter.ViewHolder> {


    /**
     * Returns the position given to the most recent onBindViewHolder call. Rows are bound in the
     * order RecyclerView asks for them, so this need not be the row a user is looking at.
     */
    public int getCurrentItem() {

        return currentItem;
    }

    /**
     * Set to 0 until the first bind, then overwritten by each later bind.
     */
    private int currentItem;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference rather than copied. A null list makes getItemCount throw.
     */
    private ArrayList<FactoryClothSearch> searchArrayList;


    public FactoryListClothAdapter(Context context, ArrayList<FactoryClothSearch> searchArrayList) {
        this.context = context;
        this.searchArrayList = searchArrayList;
        // The inflater is built once from the constructor's context and reused for every row
        // created in onCreateViewHolder.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public FactoryListClothAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView, which attaches the row itself.
        View itemView = inflater.inflate(R.layout.layout_factory_list_cloth_item, parent, false);
        // The holder looks up each child view once here, so later binds of this recycled row need
        // no findViewById calls.
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }


    @Override
    public void onBindViewHolder(FactoryListClothAdapter.ViewHolder holder, int position) {

        // The position is recorded before the record is read, so currentItem is updated even if
        // get throws for an out-of-range position.
        currentItem = position;
        final FactoryClothSearch factory = searchArrayList.get(position);

        //setTag
        holder.factoryAvatarView.setTag(factory);
        // Every view is tagged with the same record object, and each block below compares its tag
        // against that record by reference.
        holder.factoryNameView.setTag(factory);
        holder.factoryServiceRangeView.setTag(factory);
        holder.factorySizeView.setTag(factory);
        holder.factoryAddressView.setTag(factory);
        holder.factoryVerifyView.setTag(factory);
        holder.factoryDistanceView.setTag(factory);
        holder.rootView.setTag(factory);


        //Async image loading with circleTransform
        if (holder.factoryAvatarView.getTag() == factory) {

            // String.replace applies only to the literal, so the CDN base is left untouched. For
            // example, user id "42" gives CDN_URL + "/factory/42.png!avatar". A null user id makes
            // replace throw.
            final String path = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid", factory.getUserId());
            // Picasso shows the default avatar while loading and again on failure. Loading into a
            // recycled ImageView replaces any request still pending for that view.
            Picasso.with(context)
                    .load(path)
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // The source bitmap is recycled only when a new bitmap comes back. If
                            // the helper returns the source itself, it must stay usable.
                            Bitmap circleBitmap = BitmapUtils.createCricleBitmap(source);
                            if (circleBitmap != source) {
                                // Picasso requires a transformation that returns a new bitmap to
                                // recycle the input itself.
                                source.recycle();
                                System.gc();
                            }

                            return circleBitmap;
                        }

                        @Override
                        public String key() {
                            // Picasso caches transformed results under this key, so adding the
                            // path keeps each user's circular avatar separate.
                            return "circle_photo" + path;
                        }
                    })
                    .into(holder.factoryAvatarView);
        }

        if (holder.factoryNameView.getTag() == factory) {
            holder.factoryNameView.setText(factory.getFactoryName());
        }


        if (holder.factoryServiceRangeView.getTag() == factory){
            // The service range is inserted as a format argument into the string resource, the
            // same way as the size and address below.
            holder.factoryServiceRangeView.setText(context.getString(R.string.layout_factory_list_service_range, factory.getFactoryServiceRange()));
        }

        if (holder.factorySizeView.getTag() == factory) {

            holder.factorySizeView.setText(context.getString(R.string.layout_factory_list_size, displayFactorySize(factory.getFactorySize())));
        }

        if (holder.factoryAddressView.getTag() == factory) {
            holder.factoryAddressView.setText(context.getString(R.string.layout_factory_list_address, factory.getFactoryAddress()));
        }

        if (holder.factoryVerifyView.getTag() == factory) {
            // Visibility and text are both set in the helper. A null status from the record throws
            // there.
            displayFactoryVerifyStatus(holder.factoryVerifyView,factory.getVerifyStatus());
        }

        if(holder.factoryDistanceView.getTag() == factory) {
            holder.factoryDistanceView.setText(displayFactoryDistance(factory.getFactoryDistance()));
        }

        if (holder.rootView.getTag() == factory) {
            // A new listener is set on every bind and replaces the one from the row's previous
            // record. It captures this bind's final record.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This adapter always passes "0" as the last argument. The other factory list
                    // adapters pass their own fixed values.
                    UIUtils.showFactoryDetailActivity(context, factory.getUserId(), "0");
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return searchArrayList.size();
    }

    /**
     * Expects at least two numeric strings. A shorter array throws ArrayIndexOutOfBoundsException,
     * and non-numeric text throws NumberFormatException. Null returns the unknown label.
     */
    private String displayFactorySize(String[] factorySize) {
        String size;
        if (factorySize == null) {
            size = "未知";
        } else {
            // Both bounds are divided by 10000 with integer division. For example, ["50000",
            // "100000"] gives "5-10" plus the suffix, and 15000 becomes 1.
            size = String.format("%d-%d",
                    Integer.parseInt(factorySize[0]) / 10000,
                    Integer.parseInt(factorySize[1]) / 10000) + "万件";
            // The top band is recognised by its lower bound alone and replaces the formatted
            // range. Both entries are still parsed first, so the second must still be numeric.
            if (Integer.parseInt(factorySize[0]) == 2000000) {
                size = "200万件以上";
            }

        }
        return size;
    }
    /**
     * A null status throws from the switch. Values other than "1" and "2" clear the text; the
     * view is made visible in every case.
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
     * Null, empty, the literal "null" and negative values all return the unknown-distance label.
     * Other values are divided by 1000 and shown as whole units.
     */
    private String displayFactoryDistance(String factoryDistance) {

        String distance;
        if (factoryDistance == null || factoryDistance.length() == 0 || factoryDistance.equals("null")) {
            distance = "距离未知";
        } else {
            // Any other non-numeric text throws NumberFormatException from here. "NaN" parses,
            // fails the < 0 test and casts to 0.
            double distanceValue = Double.parseDouble(factoryDistance);
            if(distanceValue<0) {
                distance = "距离未知";
            } else {
                // The int cast truncates. For example, "2500" gives 2 and "999" gives 0.
                distance = "距我"+ (int) (distanceValue / 1000) + "公里";
            }
        }
        return distance;
    }
    /**
     * Holds the row's child views, found once per inflated row. All fields are read directly by
     * onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView factoryAvatarView;
        private TextView factoryNameView;
        private TextView factorySizeView;
        private TextView factoryAddressView;
        private TextView factoryVerifyView;
        private TextView factoryDistanceView;
        private TextView factoryServiceRangeView;
        private View rootView;

        public ViewHolder(View factoryListLayout) {

            super(factoryListLayout);
            factoryAvatarView = (ImageView) factoryListLayout.findViewById(R.id.layout_factory_list_cloth_item_avatar);
            factoryNameView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cloth_item_factory_name);
            factoryServiceRangeView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cloth_item_service_range);
            factorySizeView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cloth_item_size);
            factoryAddressView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cloth_item_address);
            factoryVerifyView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cloth_item_verify_status);
            factoryDistanceView = (TextView) factoryListLayout.findViewById(R.id.layout_factory_list_cloth_item_distance);
            rootView = factoryListLayout.findViewById(R.id.layout_factory_list_cloth_item_root);
        }
    }

}
