/*
 * Displays a list of FactoryProgressSearch entries in a RecyclerView, one row per entry.
 * onCreateViewHolder inflates the row layout and ViewHolder looks up its views once.
 * onBindViewHolder fills those views from the entry at the given position, using the private
 * display helpers to turn raw string fields into display text. It loads a circular avatar through
 * Picasso and sets a click on the row that opens the factory detail screen. The adapter holds the
 * caller's list itself rather than a copy, so getItemCount and binding always see its current
 * contents.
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
import com.dorlerio.dorlerio.factory.bean.FactoryProgressSearch;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.TimeUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.util.ArrayList;

public class FactoryListProgressAdapter extends RecyclerView.Adapter<FactoryListProgressAdapter.ViewHolder> {
    private Context context;
    private ArrayList<FactoryProgressSearch> searchArrayList;
    private LayoutInflater inflater;
    /**
     * The position most recently passed to onBindViewHolder. Rows are bound in scrolling order, so
     * this is not a selected or centred row.
     */
    private int currentItem;

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Later changes to searchArrayList show up in the rows only after the adapter is notified of
     * them.
     */
    public FactoryListProgressAdapter(Context context, ArrayList<FactoryProgressSearch> searchArrayList) {
        this.context = context;
        this.searchArrayList = searchArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params to the row
        // but leaves attaching it to RecyclerView.
        View itemView = inflater.inflate(R.layout.layout_factory_list_progress_item,
                parent,false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Overwritten on every bind, so only the last call counts.
        currentItem = position;
        final FactoryProgressSearch factory = searchArrayList.get(position);

        // Every view is tagged with the entry for this position, and each block below runs only
        // while its view's tag is still that same object, compared by reference.
        holder.factoryAvatarView.setTag(factory);
        holder.factoryNameView.setTag(factory);
        holder.factoryServiceRangeView.setTag(factory);
        holder.factorySizeView.setTag(factory);
        holder.factoryAddressView.setTag(factory);
        holder.factoryVerifyView.setTag(factory);
        holder.factoryDistanceView.setTag(factory);
        holder.factoryFreeStatusView.setTag(factory);
        holder.factoryTagView.setTag(factory);
        holder.rootView.setTag(factory);

        if (holder.factoryAvatarView.getTag() == factory) {
            // The "uid" placeholder in the template is replaced by the user id, so an id of "42"
            // gives CDN_URL + "/factory/42.png!avatar". A null user id makes String.replace throw.
            final String path = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid", factory.getUserId());
            Picasso.with(context)
                    .load(path)
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // Picasso requires a transformation that returns a new bitmap to
                            // recycle its input, so source is recycled only when a different
                            // bitmap came back.
                            Bitmap result = BitmapUtils.createCricleBitmap(source);
                            if (result != source) {
                                source.recycle();
                                System.gc();
                            }
                            return result;
                        }

                        @Override
                        public String key() {
                            // Picasso caches transformed results under this key, so including the
                            // path keeps each avatar's circular copy separate.
                            return "circle_photo" + path;
                        }
                    })
                    .into(holder.factoryAvatarView);
        }

        if (holder.factoryNameView.getTag() == factory) {
            holder.factoryNameView.setText(factory.getFactoryName());
        }

        if (holder.factoryServiceRangeView.getTag() == factory) {
            // The string resource receives the raw service range as its format argument.
            holder.factoryServiceRangeView.setText(context.getString(R.string.layout_factory_list_service_range,
                    factory.getFactoryServiceRange()));
        }

        if (holder.factorySizeView.getTag() == factory) {
            // Passes the text built by displayFactorySize into the string resource, so a null size
            // shows "未知" inside the template.
            holder.factorySizeView.setText(context.getString(R.string.layout_factory_list_size,
                    displayFactorySize(factory.getFactorySize())));
        }

        if (holder.factoryAddressView.getTag() == factory) {
            holder.factoryAddressView.setText(context.getString(R.string.layout_factory_list_address,
                    factory.getFactoryAddress()));
        }

        if (holder.factoryVerifyView.getTag() == factory) {
            // A null verify status throws here, because the helper switches on the string.
            displayFactoryVerifyStatus(holder.factoryVerifyView, factory.getVerifyStatus());
        }

        if (holder.factoryDistanceView.getTag() == factory) {
            // Distance is converted to kilometre text by displayFactoryDistance; a non-numeric
            // value throws.
            holder.factoryDistanceView.setText(displayFactoryDistance(factory.getFactoryDistance()));
        }

        if (holder.factoryTagView.getTag() == factory) {
            displayFactoryTag(holder.factoryTagView, factory.getFactoryTag());
        }

        if (holder.factoryFreeStatusView.getTag() == factory) {
            holder.factoryFreeStatusView.setText(displayFactoryFreeStatus(factory.getFactoryFreeStatus()));
        }

        if (holder.rootView.getTag() == factory) {

            // A new listener is set on each bind so that it captures the entry now in this row,
            // not one the row showed earlier.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UIUtils.showFactoryDetailActivity(context, factory.getUserId(), "1");
                }
            });
        }

    }

    /**
     * Holds the row's views so that findViewById runs once per inflated row rather than on every
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView factoryAvatarView;
        private TextView factoryNameView;
        private TextView factoryServiceRangeView;
        private TextView factorySizeView;
        private TextView factoryAddressView;
        private TextView factoryFreeStatusView;
        private TextView factoryTagView;
        private TextView factoryVerifyView;
        private TextView factoryDistanceView;
        private View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.factoryAvatarView = (ImageView) itemView.findViewById(R.id.layout_factory_list_progress_item_avatar);
            this.factoryNameView = (TextView) itemView.findViewById(R.id.layout_factory_list_progress_item_factory_name);
            this.factoryServiceRangeView = (TextView) itemView.findViewById(R.id.layout_factory_list_progress_item_service_range);
            this.factorySizeView = (TextView) itemView.findViewById(R.id.layout_factory_list_progress_item_size);
            this.factoryAddressView = (TextView) itemView.findViewById(R.id.layout_factory_list_progress_item_address);
            this.factoryFreeStatusView = (TextView) itemView.findViewById(R.id.layout_factory_list_progress_item_free_status);
            this.factoryTagView = (TextView) itemView.findViewById(R.id.layout_factory_list_progress_item_tag);
            this.factoryVerifyView = (TextView) itemView.findViewById(R.id.layout_factory_list_progress_item_verify_status);
            this.factoryDistanceView = (TextView) itemView.findViewById(R.id.layout_factory_list_progress_item_distance);
            // Looked up by id as a plain View; it receives the tag and the click listener.
            this.rootView = itemView.findViewById(R.id.layout_factory_list_progress_item_root);
        }
    }

    @Override
    public int getItemCount() {
        // Row count is the current size of the shared list.
        return searchArrayList.size();
    }

    /**
     * Turns a two-element size array into text. Null gives "未知". Otherwise both elements are
     * parsed as integers, so {"5","10"} gives "5-10人". When the first element is 20, the result is
     * "20人以上" whatever the second is. An array shorter than two elements, or a non-numeric
     * element, throws. The second element is parsed even when the first is 20.
     */
    private String displayFactorySize(String[] factorySize) {
        String result = "未知";

        if (factorySize == null) {
            result = "未知";
        } else {
            // Formatting the parsed integers drops leading zeros, so {"05","10"} gives "5-10人".
            result = String.format("%d-%d", Integer.parseInt(factorySize[0]),
                    Integer.parseInt(factorySize[1])) + "人";

            if (Integer.parseInt(factorySize[0]) == 20) {
                result = "20人以上";
            }

        }


        return result;
    }

    /**
     * The status must not be null, because a switch on a String throws on null. "0" clears the
     * text, "1" and "2" set their text, and any other value leaves the current text. The view is
     * made visible in every case.
     */
    private void displayFactoryVerifyStatus(TextView verifyStatusView, String factoryVerifyStatus) {
        switch (factoryVerifyStatus) {
            case "0":
                verifyStatusView.setText("");
                break;

            case "1":
                verifyStatusView.setText("认证中");
                break;
            case "2":
                verifyStatusView.setText("认证用户");
                break;

        }

        verifyStatusView.setVisibility(View.VISIBLE);

    }

    /**
     * Null, empty or the literal "null" gives "距离未知". Any other value is parsed as a double; a
     * non-numeric value throws NumberFormatException, which is not caught here.
     */
    private String displayFactoryDistance(String factoryDistance) {
        String result = "距离未知";

        if (factoryDistance == null || factoryDistance.length() == 0 || factoryDistance.equals("null")) {
            result = "距离未知";
        } else {
            double distance = Double.parseDouble(factoryDistance);

            // Negative distances are also shown as unknown.
            if (distance < 0) {
                result = "距离未知";
            } else {
                // The value is divided by 1000 and truncated, so "2500" shows 2 and "999" shows 0.
                result = "距我" + (int)(distance / 1000) + "公里";
            }

        }

        return result;
    }


    /**
     * A null, empty, "null" or "0" tag hides the view. Any other value is shown as is.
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
     * Null, empty or the literal "null" gives "空闲时间未知". Otherwise TimeUtils.timeStringToDays turns
     * the string into a day count.
     */
    private String displayFactoryFreeStatus(String factoryFreeStatus) {
        String result = "空闲时间未知";

        if (factoryFreeStatus == null || factoryFreeStatus.length() == 0
                || factoryFreeStatus.equals("null")) {
            result = "空闲时间未知";
        } else {
            try {
                int days = TimeUtils.timeStringToDays(factoryFreeStatus);

                // A positive count shows as busy with the count, so 3 gives "忙碌中(3天后有空)". Zero or
                // a negative count gives "空闲中".
                if (days > 0) {
                    result = "忙碌中(" + days + "天后有空)";
                } else {
                    result = "空闲中";
                }
            } catch (ParseException e) {
                e.printStackTrace();
                result = "空闲时间未知";
            }

        }

        return result;
    }
}
