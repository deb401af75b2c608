/*
 * Feeds a RecyclerView with factory search results and picks one of four row layouts for each item
 * from its factory type string. getItemViewType maps that string to a view-type constant.
 * onCreateViewHolder inflates the matching layout, and ViewHolder looks up that layout's child
 * views. onBindViewHolder then fills the views, using private helpers that turn raw string fields
 * into display text or hide a view. Each row's avatar is loaded from a URL built from the user id
 * and cropped to a circle, and tapping a row opens the factory detail screen with the type's
 * number as a string.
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
import com.dorlerio.dorlerio.factory.bean.FactorySearchItem;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.TimeUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Each layout has its own set of helpers, but the sets repeat the same distance, verify, tag and
 * free-status logic. They differ only in how the size range is formatted, and the cloth layout has
 * no tag or free-status helpers.
 */
public class FactoryListPartnerAdapter extends RecyclerView.Adapter<FactoryListPartnerAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The constructor stores the caller's list reference without copying it. Positions from
     * RecyclerView index straight into this list, so it must not change size without the adapter
     * being told.
     */
    private ArrayList<FactorySearchItem> factoryArrayList;
    /**
     * The four view-type values match the factory type strings: "0" is cloth, "1" progress, "2"
     * cut and "3" nail. The same digit strings are passed to the detail screen on click.
     */
    public static final int TYPE_PROGRESS = 1;
    public static final int TYPE_CUT = 2;
    public static final int TYPE_NAIL = 3;
    public static final int TYPE_CLOTH = 0;
    /**
     * Written on every bind, so it holds whichever position was bound most recently. That need not
     * be the row currently on screen.
     */
    private int currentItem;
    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Which fields get filled depends on the view type. Cloth leaves factoryFreeStatusView and
     * factoryTagView null, and cut and nail leave factoryServiceRangeView null. onBindViewHolder
     * touches only the fields its case's layout provides.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView factoryAvatarView;
        private TextView factoryNameView;
        private TextView factoryServiceRangeView;
        private TextView factorySizeView;
        private TextView factoryAddressView;
        private TextView factoryVerifyView;
        private TextView factoryDistanceView;
        private View rootView;
        private TextView factoryFreeStatusView;
        private TextView factoryTagView;

        /**
         * viewType must match the layout that itemView was inflated from, because each case looks
         * up ids that exist in only one layout. A value outside the four constants leaves every
         * field null.
         */
        public ViewHolder(View itemView,int viewType) {
            super(itemView);
            switch (viewType) {
                case TYPE_CLOTH:
                    factoryAvatarView = (ImageView)itemView.findViewById(R.id.layout_factory_list_cloth_item_avatar);
                    factoryNameView = (TextView)itemView.findViewById(R.id.layout_factory_list_cloth_item_factory_name);
                    factoryServiceRangeView = (TextView)itemView.findViewById(R.id.layout_factory_list_cloth_item_service_range);
                    factorySizeView = (TextView)itemView.findViewById(R.id.layout_factory_list_cloth_item_size);
                    factoryAddressView = (TextView)itemView.findViewById(R.id.layout_factory_list_cloth_item_address);
                    factoryVerifyView = (TextView)itemView.findViewById(R.id.layout_factory_list_cloth_item_verify_status);
                    factoryDistanceView = (TextView)itemView.findViewById(R.id.layout_factory_list_cloth_item_distance);
                    rootView = itemView.findViewById(R.id.layout_factory_list_cloth_item_root);
                    break;
                case TYPE_PROGRESS:
                    factoryAvatarView = (ImageView)itemView.findViewById(R.id.layout_factory_list_progress_item_avatar);
                    factoryNameView = (TextView)itemView.findViewById(R.id.layout_factory_list_progress_item_factory_name);
                    factoryServiceRangeView = (TextView)itemView.findViewById(R.id.layout_factory_list_progress_item_service_range);
                    factorySizeView = (TextView)itemView.findViewById(R.id.layout_factory_list_progress_item_size);
                    factoryAddressView = (TextView)itemView.findViewById(R.id.layout_factory_list_progress_item_address);
                    factoryFreeStatusView = (TextView)itemView.findViewById(R.id.layout_factory_list_progress_item_free_status);
                    factoryTagView = (TextView)itemView.findViewById(R.id.layout_factory_list_progress_item_tag);
                    factoryVerifyView = (TextView)itemView.findViewById(R.id.layout_factory_list_progress_item_verify_status);
                    factoryDistanceView = (TextView)itemView.findViewById(R.id.layout_factory_list_progress_item_distance);
                    rootView = itemView.findViewById(R.id.layout_factory_list_progress_item_root);
                    break;
                case TYPE_CUT:
                    factoryAvatarView = (ImageView)itemView.findViewById(R.id.layout_factory_list_cutting_item_avatar);
                    factoryNameView = (TextView)itemView.findViewById(R.id.layout_factory_list_cutting_item_factory_name);
                    factorySizeView = (TextView)itemView.findViewById(R.id.layout_factory_list_cutting_item_size);
                    factoryAddressView = (TextView)itemView.findViewById(R.id.layout_factory_list_cutting_item_address);
                    factoryFreeStatusView = (TextView)itemView.findViewById(R.id.layout_factory_list_cutting_item_free_status);
                    factoryTagView = (TextView)itemView.findViewById(R.id.layout_factory_list_cutting_item_tag);
                    factoryVerifyView = (TextView)itemView.findViewById(R.id.layout_factory_list_cutting_item_verify_status);
                    factoryDistanceView = (TextView)itemView.findViewById(R.id.layout_factory_list_cutting_item_distance);
                    rootView = itemView.findViewById(R.id.layout_factory_list_cutting_item_root);
                    break;
                case TYPE_NAIL:
                    factoryAvatarView = (ImageView)itemView.findViewById(R.id.layout_factory_list_nail_item_avatar);
                    factoryNameView = (TextView)itemView.findViewById(R.id.layout_factory_list_nail_item_factory_name);
                    factorySizeView = (TextView)itemView.findViewById(R.id.layout_factory_list_nail_item_size);
                    factoryAddressView = (TextView)itemView.findViewById(R.id.layout_factory_list_nail_item_address);
                    factoryFreeStatusView = (TextView)itemView.findViewById(R.id.layout_factory_list_nail_item_free_status);
                    factoryTagView = (TextView)itemView.findViewById(R.id.layout_factory_list_nail_item_tag);
                    factoryVerifyView = (TextView)itemView.findViewById(R.id.layout_factory_list_nail_item_verify_status);
                    factoryDistanceView = (TextView)itemView.findViewById(R.id.layout_factory_list_nail_item_distance);
                    rootView = itemView.findViewById(R.id.layout_factory_list_nail_item_root);
                    break;
            }
        }
    }

    public FactoryListPartnerAdapter(Context context, ArrayList<FactorySearchItem>  factoryArrayList) {
        this.context = context;
        this.factoryArrayList = factoryArrayList;
        // The inflater is created once from the context and reused by onCreateViewHolder for every
        // row.
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getItemViewType(int position) {
        // Any factory type other than "0" to "3" keeps the initial TYPE_CLOTH. A
        // null type throws NullPointerException, since a switch on a null String does so.
        FactorySearchItem factory = factoryArrayList.get(position);
        int type = TYPE_CLOTH;
        // For example, a factory type of "2" gives TYPE_CUT. A type of "7" matches no case and
        // returns TYPE_CLOTH.
        switch (factory.getFactoryType()) {
            case "0":
                type = TYPE_CLOTH;
                break;
            case "1":
                type = TYPE_PROGRESS;
                break;
            case "2":
                type = TYPE_CUT;
                break;
            case "3":
                type = TYPE_NAIL;
                break;
        }
        return type;
    }
    @Override
    public FactoryListPartnerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cloth inflation assigned here is what remains when viewType matches none of the
        // cases below. Each inflation passes false for attach, so RecyclerView adds the row to the
        // parent itself.
        View itemView = inflater.inflate(R.layout.layout_factory_list_cloth_item,parent,false);
			switch (viewType) {
				case TYPE_CLOTH:
					itemView = inflater.inflate(R.layout.layout_factory_list_cloth_item,parent,false);
					break;
				case TYPE_PROGRESS:
					itemView = inflater.inflate(R.layout.layout_factory_list_progress_item,parent,false);
					break;
				case TYPE_CUT:
					itemView = inflater.inflate(R.layout.layout_factory_list_cutting_item,parent,false);
					break;
				case TYPE_NAIL:
					itemView = inflater.inflate(R.layout.layout_factory_list_nail_item,parent,false);
					break;
			}
		
        // The same viewType goes to the holder, so it looks up the ids of the layout just
        // inflated.
        return new ViewHolder(itemView,viewType);
    }

    @Override
    public void onBindViewHolder(FactoryListPartnerAdapter.ViewHolder holder, int position) {
        // Bound positions arrive in whatever order RecyclerView asks for them, including while the
        // user scrolls in either direction.
        currentItem = position;
        final FactorySearchItem factory = factoryArrayList.get(position);
        // The type is recomputed from the item rather than read from the holder. The two agree as
        // long as the item at this position has not changed type since the holder was created.
        switch (getItemViewType(position)) {
            case TYPE_CLOTH:
                // Each view is tagged with the current item, and every write below compares the
                // tag by reference with that same item. Within this call, each check therefore
                // passes for the views just tagged.
                holder.factoryAvatarView.setTag(factory);
                holder.factoryNameView.setTag(factory);
                holder.factoryServiceRangeView.setTag(factory);
                holder.factorySizeView.setTag(factory);
                holder.factoryAddressView.setTag(factory);
                holder.factoryVerifyView.setTag(factory);
                holder.factoryDistanceView.setTag(factory);
                holder.rootView.setTag(factory);

                if (holder.factoryAvatarView.getTag() == factory) {
                    // replace runs on the path literal before concatenation, so only that
                    // literal's "uid" is replaced and CDN_URL is left untouched. For a user id
                    // "42", the result is CDN_URL followed by "/factory/42.png!avatar".
                    final String path = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid",factory.getUserId());
                    // The default avatar is shown while loading and on failure. Picasso's into()
                    // on a reused ImageView replaces any earlier request still pending for that
                    // view, so a recycled row doesn't end up with the previous item's avatar.
                    Picasso.with(context).load(path)
                            .placeholder(R.drawable.icon_default_avatar)
                            .error(R.drawable.icon_default_avatar)
                            .transform(
                                    new Transformation() {
                                        // Picasso requires a transformation that returns a new
                                        // bitmap to recycle the source. When the circle helper
                                        // hands back the same object, recycling it would destroy
                                        // the returned image, so the identity check guards the
                                        // recycle.
                                        @Override public Bitmap transform(Bitmap source) {
                                            Bitmap result = BitmapUtils.createCricleBitmap(source);
                                            if (result != source) {
                                                source.recycle();
                                                System.gc();
                                            }
                                            return result;
                                        }

                                        // Picasso caches transformed images under this key.
                                        // Including the path keeps each user's circular avatar in
                                        // a separate cache entry.
                                        @Override public String key() {
                                            return "circle_photo" + path;
                                        }
                                    }
                            ).into(holder.factoryAvatarView);
                }
                if (holder.factoryNameView.getTag() == factory) {
                    holder.factoryNameView.setText(factory.getFactoryName());
                }
                if (holder.factoryServiceRangeView.getTag() == factory) {
                    // The service range is substituted into a formatted string resource, so the
                    // label wording lives in resources and only the value comes from the item.
                    holder.factoryServiceRangeView.setText(context.getString(R.string.layout_factory_list_service_range,factory.getFactoryServiceRange()));
                }
                if (holder.factorySizeView.getTag() == factory) {
                    // The raw size pair is first turned into range text by the cloth helper, then
                    // placed into the shared size label resource.
                    holder.factorySizeView.setText(context.getString(R.string.layout_factory_list_size,displayFactorySizeCloth(factory.getFactorySize())));
                }
                if (holder.factoryAddressView.getTag() == factory) {
                    holder.factoryAddressView.setText(context.getString(R.string.layout_factory_list_address,factory.getFactoryAddress()));
                }
                if (holder.factoryVerifyView.getTag() == factory) {
                    // This helper sets the text and may hide the view, so it takes the view itself
                    // rather than returning a string.
                    displayFactoryVerifyStatusCloth(holder.factoryVerifyView,factory.getVerifyStatus());
                }
                if (holder.factoryDistanceView.getTag() == factory) {
                    holder.factoryDistanceView.setText(displayFactoryDistanceCloth(factory.getFactoryDistance()));
                }
                if (holder.rootView.getTag() == factory) {
                    // A fresh listener replaces whatever listener a recycled row had. It captures
                    // this bind's factory, so the click opens the detail screen for the item now
                    // shown.
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.showFactoryDetailActivity(context,factory.getUserId(),"0");
                        }
                    });
                }
                break;
            // Progress rows show everything cloth rows do, plus a tag and a free-status line.
            case TYPE_PROGRESS:
                holder.factoryAvatarView.setTag(factory);
                holder.factoryNameView.setTag(factory);
                // This layout has its own service range view, unlike cut and nail rows, so it is
                // safe to tag here.
                holder.factoryServiceRangeView.setTag(factory);
                holder.factorySizeView.setTag(factory);
                holder.factoryAddressView.setTag(factory);
                holder.factoryVerifyView.setTag(factory);
                holder.factoryDistanceView.setTag(factory);
                holder.factoryFreeStatusView.setTag(factory);
                holder.factoryTagView.setTag(factory);
                holder.rootView.setTag(factory);

                if (holder.factoryAvatarView.getTag() == factory) {
                    final String path = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid",factory.getUserId());
                    Picasso.with(context).load(path)
                            .placeholder(R.drawable.icon_default_avatar)
                            .error(R.drawable.icon_default_avatar)
                            .transform(
                                    new Transformation() {
                                        @Override public Bitmap transform(Bitmap source) {
                                            Bitmap result = BitmapUtils.createCricleBitmap(source);
                                            if (result != source) {
                                                source.recycle();
                                                System.gc();
                                            }
                                            return result;
                                        }

                                        @Override public String key() {
                                            return "circle_photo" + path;
                                        }
                                    }
                            ).into(holder.factoryAvatarView);
                }
                if (holder.factoryNameView.getTag() == factory) {
                    holder.factoryNameView.setText(factory.getFactoryName());
                }
                if (holder.factoryServiceRangeView.getTag() == factory) {
                    holder.factoryServiceRangeView.setText(context.getString(R.string.layout_factory_list_service_range,factory.getFactoryServiceRange()));
                }
                if (holder.factorySizeView.getTag() == factory) {
                    // The progress helper shows the size as a headcount without scaling, unlike
                    // the cloth helper.
                    holder.factorySizeView.setText(context.getString(R.string.layout_factory_list_size,displayFactorySizeProgress(factory.getFactorySize())));
                }
                if (holder.factoryAddressView.getTag() == factory) {
                    holder.factoryAddressView.setText(context.getString(R.string.layout_factory_list_address,factory.getFactoryAddress()));
                }
                if (holder.factoryVerifyView.getTag() == factory) {
                    displayFactoryVerifyStatusProgress(holder.factoryVerifyView,factory.getVerifyStatus());
                }
                if (holder.factoryDistanceView.getTag() == factory) {
                    holder.factoryDistanceView.setText(displayFactoryDistanceProgress(factory.getFactoryDistance()));
                }
                if (holder.factoryTagView.getTag() == factory) {
                    // A missing tag hides the view instead of leaving an empty label.
                    displayFactoryTagProgress(holder.factoryTagView,factory.getFactoryTag());
                }
                if (holder.factoryFreeStatusView.getTag() == factory) {
                    // Free-status text is derived from a time string through TimeUtils. Parse
                    // failures fall back to the unknown text rather than throwing.
                    holder.factoryFreeStatusView.setText(displayFactoryFreeStatusProgress(factory.getFactoryFreeStatus()));
                }
                if (holder.rootView.getTag() == factory) {
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "1" matches TYPE_PROGRESS and the "1" factory type that selected
                            // this layout.
                            UIUtils.showFactoryDetailActivity(context,factory.getUserId(),"1");
                        }
                    });
                }
                break;
            // Cut rows have no service range view, so that field is neither tagged nor written
            // here.
            case TYPE_CUT:
                holder.factoryAvatarView.setTag(factory);
                holder.factoryNameView.setTag(factory);
                holder.factorySizeView.setTag(factory);
                holder.factoryAddressView.setTag(factory);
                holder.factoryVerifyView.setTag(factory);
                holder.factoryDistanceView.setTag(factory);
                holder.factoryFreeStatusView.setTag(factory);
                holder.factoryTagView.setTag(factory);
                holder.rootView.setTag(factory);

                if (holder.factoryAvatarView.getTag() == factory) {
                    final String path = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid",factory.getUserId());
                    Picasso.with(context).load(path)
                            .placeholder(R.drawable.icon_default_avatar)
                            .error(R.drawable.icon_default_avatar)
                            .transform(
                                    new Transformation() {
                                        @Override public Bitmap transform(Bitmap source) {
                                            Bitmap result = BitmapUtils.createCricleBitmap(source);
                                            if (result != source) {
                                                source.recycle();
                                                System.gc();
                                            }
                                            return result;
                                        }

                                        @Override public String key() {
                                            return "circle_photo" + path;
                                        }
                                    }
                            ).into(holder.factoryAvatarView);
                }
                if (holder.factoryNameView.getTag() == factory) {
                    holder.factoryNameView.setText(factory.getFactoryName());
                }
                if (holder.factorySizeView.getTag() == factory) {
                    // Cut sizes show a headcount range whose top bracket starts at 4.
                    holder.factorySizeView.setText(context.getString(R.string.layout_factory_list_size,displayFactorySizeCut(factory.getFactorySize())));
                }
                if (holder.factoryAddressView.getTag() == factory) {
                    holder.factoryAddressView.setText(context.getString(R.string.layout_factory_list_address,factory.getFactoryAddress()));
                }
                if (holder.factoryVerifyView.getTag() == factory) {
                    displayFactoryVerifyStatusCut(holder.factoryVerifyView,factory.getVerifyStatus());
                }
                if (holder.factoryDistanceView.getTag() == factory) {
                    holder.factoryDistanceView.setText(displayFactoryDistanceCut(factory.getFactoryDistance()));
                }
                if (holder.factoryTagView.getTag() == factory) {
                    displayFactoryTagCut(holder.factoryTagView,factory.getFactoryTag());
                }
                if (holder.factoryFreeStatusView.getTag() == factory) {
                    holder.factoryFreeStatusView.setText(displayFactoryFreeStatusCut(factory.getFactoryFreeStatus()));
                }
                if (holder.rootView.getTag() == factory) {
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "2" matches TYPE_CUT.
                            UIUtils.showFactoryDetailActivity(context,factory.getUserId(),"2");
                        }
                    });
                }
                break;
            // Nail rows use the same set of views as cut rows and likewise skip the service range.
            case TYPE_NAIL:
                holder.factoryAvatarView.setTag(factory);
                holder.factoryNameView.setTag(factory);
                holder.factorySizeView.setTag(factory);
                holder.factoryAddressView.setTag(factory);
                holder.factoryVerifyView.setTag(factory);
                holder.factoryDistanceView.setTag(factory);
                holder.factoryFreeStatusView.setTag(factory);
                holder.factoryTagView.setTag(factory);
                holder.rootView.setTag(factory);

                if (holder.factoryAvatarView.getTag() == factory) {
                    final String path = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid",factory.getUserId());
                    Picasso.with(context).load(path)
                            .placeholder(R.drawable.icon_default_avatar)
                            .error(R.drawable.icon_default_avatar)
                            .transform(
                                    new Transformation() {
                                        @Override public Bitmap transform(Bitmap source) {
                                            Bitmap result = BitmapUtils.createCricleBitmap(source);
                                            if (result != source) {
                                                source.recycle();
                                                System.gc();
                                            }
                                            return result;
                                        }

                                        @Override public String key() {
                                            return "circle_photo" + path;
                                        }
                                    }
                            ).into(holder.factoryAvatarView);
                }
                if (holder.factoryNameView.getTag() == factory) {
                    holder.factoryNameView.setText(factory.getFactoryName());
                }
                if (holder.factorySizeView.getTag() == factory) {
                    // Nail sizes follow the same headcount rule as cut sizes, with the top bracket
                    // at 4.
                    holder.factorySizeView.setText(context.getString(R.string.layout_factory_list_size,displayFactorySizeNail(factory.getFactorySize())));
                }
                if (holder.factoryAddressView.getTag() == factory) {
                    holder.factoryAddressView.setText(context.getString(R.string.layout_factory_list_address,factory.getFactoryAddress()));
                }
                if (holder.factoryVerifyView.getTag() == factory) {
                    displayFactoryVerifyStatusNail(holder.factoryVerifyView,factory.getVerifyStatus());
                }
                if (holder.factoryDistanceView.getTag() == factory) {
                    holder.factoryDistanceView.setText(displayFactoryDistanceNail(factory.getFactoryDistance()));
                }
                if (holder.factoryTagView.getTag() == factory) {
                    displayFactoryTagNail(holder.factoryTagView,factory.getFactoryTag());
                }
                if (holder.factoryFreeStatusView.getTag() == factory) {
                    holder.factoryFreeStatusView.setText(displayFactoryFreeStatusNail(factory.getFactoryFreeStatus()));
                }
                if (holder.rootView.getTag() == factory) {
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "3" matches TYPE_NAIL.
                            UIUtils.showFactoryDetailActivity(context,factory.getUserId(),"3");
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts every item in the shared list, so each entry gets a row.
        return factoryArrayList.size();
    }
    /**
     * Expects a two-element array of integer strings. Both bounds are divided by 10000 with
     * integer division before formatting, so ["15000","50000"] becomes "1-5" followed by the unit
     * suffix. A null array gives the unknown text. A non-numeric element throws
     * NumberFormatException, which is not caught here.
     */
    private String displayFactorySizeCloth(String[] factorySize) {
        String text = "";
        if (factorySize == null) {
            text = "未知";
        } else {
            text = String.format("%d-%d",Integer.parseInt(factorySize[0]) / 10000,Integer.parseInt(factorySize[1]) / 10000) + "万件";
            // A lower bound of exactly 2000000 marks the top bracket, and its open-ended text
            // replaces the formatted range.
            if (Integer.parseInt(factorySize[0]) == 2000000) {
                text = "200万件以上";
            }
        }
        return text;
    }

    /**
     * Only "1" and "2" set text and show the view. Other values hide the view. A null
     * status throws NullPointerException from the String switch.
     */
    private void displayFactoryVerifyStatusCloth(TextView verifyStatusView,String factoryVerifyStatus) {
        switch (factoryVerifyStatus) {
            case "1":
                verifyStatusView.setText("认证中");
                break;
            case "2":
                verifyStatusView.setText("认证用户");
                break;
            default:
                verifyStatusView.setVisibility(View.GONE);
                return;
        }
        // Visibility is reset to VISIBLE because a recycled view may have been hidden when it last
        // showed an item with another status.
        verifyStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Null, empty and the literal "null" all give the unknown-distance text. Otherwise the value
     * is divided by 1000 and labelled in kilometres, with the cast truncating the result, so
     * "1999.9" shows 1 and "850" shows 0. Non-numeric text throws NumberFormatException from
     * parseDouble.
     */
    private String displayFactoryDistanceCloth(String factoryDistance) {
        String finalText = "";
        if (factoryDistance == null || factoryDistance.length() == 0 || factoryDistance.equals("null")) {
            finalText = "距离未知";
        } else {
            double value = Double.parseDouble(factoryDistance);
            // A negative parsed distance is treated as unknown, just like a missing one.
            if (value < 0)  {
                finalText = "距离未知";
            } else {
                finalText = "距我" + (int)(value / 1000) + "公里";
            }
        }
        return finalText;
    }
    /**
     * Formats the two bounds as they are, so ["5","10"] becomes "5-10" followed by the headcount
     * unit. A lower bound of exactly 20 switches to the open-ended top-bracket text. A null array
     * gives the unknown text.
     */
    private String displayFactorySizeProgress(String[] factorySize) {
        String text = "";
        if (factorySize == null) {
            text = "未知";
        } else {
            text = String.format("%d-%d",Integer.parseInt(factorySize[0]),Integer.parseInt(factorySize[1])) + "人";
            if (Integer.parseInt(factorySize[0]) == 20) {
                text = "20人以上";
            }
        }
        return text;
    }

    /**
     * Values "1" and "2" set text and make the view visible. Other values hide the view. A null
     * status throws NullPointerException.
     */
    private void displayFactoryVerifyStatusProgress(TextView verifyStatusView, String factoryVerifyStatus) {
        switch (factoryVerifyStatus) {
            case "1":
                verifyStatusView.setText("认证中");
                break;
            case "2":
                verifyStatusView.setText("认证用户");
                break;
            default:
                verifyStatusView.setVisibility(View.GONE);
                return;
        }
        verifyStatusView.setVisibility(View.VISIBLE);
    }
    /**
     * Same rules as displayFactoryDistanceCloth: missing or negative values are unknown, and other
     * values are divided by 1000 and truncated to whole kilometres.
     */
    private String displayFactoryDistanceProgress(String factoryDistance) {
        String finalText = "";
        if (factoryDistance == null || factoryDistance.length() == 0 || factoryDistance.equals("null")) {
            finalText = "距离未知";
        } else {
            double value = Double.parseDouble(factoryDistance);
            if (value < 0)  {
                finalText = "距离未知";
            } else {
                finalText = "距我" + (int)(value / 1000) + "公里";
            }
        }
        return finalText;
    }
    /**
     * Null, empty, the literal "null" and "0" all count as no tag. In those cases the view is
     * hidden.
     */
    private void displayFactoryTagProgress(TextView factoryTagView,String factoryTag) {
        if (factoryTag == null || factoryTag.isEmpty() || factoryTag.equals("null") || factoryTag.equals("0")) {
            factoryTagView.setVisibility(View.GONE);
        } else {
            // Visibility is set back to VISIBLE before the text, because a recycled view may have
            // been hidden by an earlier bind that had no tag.
            factoryTagView.setVisibility(View.VISIBLE);
            factoryTagView.setText(factoryTag);
        }
    }

    /**
     * Null, empty and "null" give the unknown free-time text. Otherwise TimeUtils converts the
     * string into a day count. A count above 0 gives the busy text with that number, so 3 shows
     * three days until free, and 0 or less gives the free text. A ParseException is logged and
     * also yields the unknown text.
     */
    private String displayFactoryFreeStatusProgress(String factoryFreeStatus) {
        String finalText = "";
        if (factoryFreeStatus == null || factoryFreeStatus.length() == 0 || factoryFreeStatus.equals("null")) {
            finalText = "空闲时间未知";
        } else {
            try {
                int days = TimeUtils.timeStringToDays(factoryFreeStatus);
                if (days > 0) {
                    finalText = "忙碌中(" + days + "天后有空)";
                } else {
                    finalText = "空闲中";
                }
            } catch (ParseException e) {
                e.printStackTrace();
                finalText = "空闲时间未知";
            }

        }
        return finalText;
    }
    /**
     * Same format as the progress size helper, but the top bracket starts at a lower bound of 4.
     * For example, ["1","3"] becomes "1-3" with the headcount unit, and ["4","10"] gives the
     * open-ended text.
     */
    private String displayFactorySizeCut(String[] factorySize) {
        String text = "";
        if (factorySize == null) {
            text = "未知";
        } else {
            text = String.format("%d-%d",Integer.parseInt(factorySize[0]),Integer.parseInt(factorySize[1])) + "人";
            if (Integer.parseInt(factorySize[0]) == 4) {
                text = "4人以上";
            }
        }
        return text;
    }

    /**
     * Only "1" and "2" set text and leave the view visible. Other values hide it, and a null
     * status throws NullPointerException.
     */
    private void displayFactoryVerifyStatusCut(TextView verifyStatusView, String factoryVerifyStatus) {
        switch (factoryVerifyStatus) {
            case "1":
                verifyStatusView.setText("认证中");
                break;
            case "2":
                verifyStatusView.setText("认证用户");
                break;
            default:
                verifyStatusView.setVisibility(View.GONE);
                return;
        }
        verifyStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Identical to the other distance helpers: missing or negative values are unknown, and other
     * values are shown as metres divided by 1000 and truncated.
     */
    private String displayFactoryDistanceCut(String factoryDistance) {
        String finalText = "";
        if (factoryDistance == null || factoryDistance.length() == 0 || factoryDistance.equals("null")) {
            finalText = "距离未知";
        } else {
            double value = Double.parseDouble(factoryDistance);
            if (value < 0)  {
                finalText = "距离未知";
            } else {
                finalText = "距我" + (int)(value / 1000) + "公里";
            }
        }
        return finalText;
    }
    /**
     * Null, empty, "null" and "0" mean no tag, and the view is hidden.
     */
    private void displayFactoryTagCut(TextView factoryTagView,String factoryTag) {
        if (factoryTag == null || factoryTag.isEmpty() || factoryTag.equals("null") || factoryTag.equals("0")) {
            factoryTagView.setVisibility(View.GONE);
        } else {
            factoryTagView.setVisibility(View.VISIBLE);
            factoryTagView.setText(factoryTag);
        }
    }

    /**
     * Same behaviour as the progress free-status helper: a positive day count from TimeUtils is
     * busy, zero or less is free, and a missing or unparseable string is unknown.
     */
    private String displayFactoryFreeStatusCut(String factoryFreeStatus) {
        String finalText = "";
        if (factoryFreeStatus == null || factoryFreeStatus.length() == 0 || factoryFreeStatus.equals("null")) {
            finalText = "空闲时间未知";
        } else {
            try {
                int days = TimeUtils.timeStringToDays(factoryFreeStatus);
                if (days > 0) {
                    finalText = "忙碌中(" + days + "天后有空)";
                } else {
                    finalText = "空闲中";
                }
            } catch (ParseException e) {
                e.printStackTrace();
                finalText = "空闲时间未知";
            }

        }
        return finalText;
    }
    /**
     * Same as the cut size helper, with the open-ended text used when the lower bound is exactly
     * 4. A null array gives the unknown text.
     */
    private String displayFactorySizeNail(String[] factorySize) {
        String text = "";
        if (factorySize == null) {
            text = "未知";
        } else {
            text = String.format("%d-%d",Integer.parseInt(factorySize[0]),Integer.parseInt(factorySize[1])) + "人";
            if (Integer.parseInt(factorySize[0]) == 4) {
                text = "4人以上";
            }
        }
        return text;
    }

    /**
     * Only "1" and "2" set text and leave the view visible. Other values hide it, and a null
     * status throws NullPointerException.
     */
    private void displayFactoryVerifyStatusNail(TextView verifyStatusView,String factoryVerifyStatus) {
        switch (factoryVerifyStatus) {
            case "1":
                verifyStatusView.setText("认证中");
                break;
            case "2":
                verifyStatusView.setText("认证用户");
                break;
            default:
                verifyStatusView.setVisibility(View.GONE);
                return;
        }
        verifyStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Same rules as the other distance helpers, including truncation to whole kilometres and the
     * unknown text for negative values.
     */
    private String displayFactoryDistanceNail(String factoryDistance) {
        String finalText = "";
        if (factoryDistance == null || factoryDistance.length() == 0 || factoryDistance.equals("null")) {
            finalText = "距离未知";
        } else {
            double value = Double.parseDouble(factoryDistance);
            if (value < 0)  {
                finalText = "距离未知";
            } else {
                finalText = "距我" + (int)(value / 1000) + "公里";
            }
        }
        return finalText;
    }
    /**
     * Null, empty, "null" and "0" mean no tag, and the view is hidden.
     */
    private void displayFactoryTagNail(TextView factoryTagView,String factoryTag) {
        if (factoryTag == null || factoryTag.isEmpty() || factoryTag.equals("null") || factoryTag.equals("0")) {
            factoryTagView.setVisibility(View.GONE);
        } else {
            factoryTagView.setVisibility(View.VISIBLE);
            factoryTagView.setText(factoryTag);
        }
    }

    /**
     * Same rules as the other free-status helpers. Because the ParseException is caught, an
     * unparseable time string never stops the row from binding.
     */
    private String displayFactoryFreeStatusNail(String factoryFreeStatus) {
        String finalText = "";
        if (factoryFreeStatus == null || factoryFreeStatus.length() == 0 || factoryFreeStatus.equals("null")) {
            finalText = "空闲时间未知";
        } else {
            try {
                int days = TimeUtils.timeStringToDays(factoryFreeStatus);
                if (days > 0) {
                    finalText = "忙碌中(" + days + "天后有空)";
                } else {
                    finalText = "空闲中";
                }
            } catch (ParseException e) {
                e.printStackTrace();
                finalText = "空闲时间未知";
            }

        }
        return finalText;
    }
}
