/*
 * Shows the news categories as RecyclerView rows, each with the category name, its keywords and a
 * local picture. A tap on a row opens NewsListActivity for that category. The pictures come from a
 * fixed list of eight drawables chosen by position, not by category, so the row at position n
 * shows the nth drawable whatever its name.
 */
package com.dorlerio.dorlerio.market.fashion;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;

import java.util.ArrayList;

public class NewsTypeAdapter extends RecyclerView.Adapter<NewsTypeAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<NewsCategoryBean> categoryList;
    /**
     * Holds eight drawable ids, filled in the constructor, with the index equal to the row
     * position. The category list must hold no more than eight entries, or picArray.get throws
     * IndexOutOfBoundsException for the ninth row.
     */
    private ArrayList<Integer> picArray;

    public NewsTypeAdapter(Context context, ArrayList<NewsCategoryBean> categoryList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.categoryList = categoryList;
        picArray = new ArrayList<>();
        picArray.add(R.drawable.pic_news_mens);
        picArray.add(R.drawable.pic_news_women);
        picArray.add(R.drawable.pic_news_childrens);
        picArray.add(R.drawable.pic_news_fabric);
        picArray.add(R.drawable.pic_news_industry);
        picArray.add(R.drawable.pic_news_entertainmeng);
        picArray.add(R.drawable.pic_news_designer);
        picArray.add(R.drawable.pic_news_spitslot);
    }

    /**
     * Swaps the held list reference and redraws every row.
     */
    public void addAll(ArrayList<NewsCategoryBean> categoryList) {
        this.categoryList = categoryList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootView;
        private TextView category;
        private ImageView avatarView;
        private TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.feshion_news_types_root);
            category = (TextView) itemView.findViewById(R.id.tex_news_types_item_category);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_news_types_item_avatar);
            titleView = (TextView) itemView.findViewById(R.id.tex_news_types_item_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.activity_news_types_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NewsCategoryBean categoryBean = categoryList.get(position);
        holder.category.setText(categoryBean.getName());
        holder.titleView.setText(categoryBean.getKeywords());
        // Example: position 3 shows pic_news_fabric, the fourth drawable added, whichever category
        // sits at that position.
        holder.avatarView.setImageResource(picArray.get(position));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsListActivity.class);
                // The name becomes NewsListActivity's category and toolbar title. A name of "最新"
                // turns paging off there.
                intent.putExtra(NewsListActivity.CATEGORY_FLAG, categoryBean.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the category list, which addAll can swap out.
        return categoryList.size();
    }
}
