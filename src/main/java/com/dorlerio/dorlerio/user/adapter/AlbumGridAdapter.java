/*
 * Shows a grid with one square image per stored path. Each path is joined to the CDN base URL with
 * an "!avatar" suffix, loaded with Picasso and cropped to a square before display. getView
 * inflates a cell only when no recycled view is passed in, and keeps the cell's ImageView in a
 * ViewHolder tag so reused cells skip the lookup.
 */
package com.dorlerio.dorlerio.user.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {

    private List<String> pathList;
    private Activity context;
    private LayoutInflater inflater;

    public AlbumGridAdapter(Activity context, List<String> pathList) {
        this.context = context;
        this.pathList = pathList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return pathList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the row id, since getItem exposes no item objects.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For example, a stored path "/a/1.jpg" becomes CDN_URL + "/a/1.jpg!avatar", and this
        // string is also used in the cache key below.
        final String path = Client.CDN_URL + pathList.get(position) + "!avatar";
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_album_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.layout_album_item_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Picasso.with(context).load(path).transform(new Transformation() { // 裁剪
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap squareBitmap = BitmapUtils.createSquareBitmap(source);
                // The source is recycled only when createSquareBitmap returned a different bitmap;
                // recycling the returned bitmap would hand Picasso a dead one.
                if (squareBitmap != source && !source.isRecycled()) {
                    source.recycle(); // 回收原图
                    System.gc();
                }
                return squareBitmap;
            }

            @Override
            public String key() {
                // Including the full path gives each image its own cache entry for its cropped
                // result.
                return "square_photo:" + path;
            }
        }).into(holder.imageView);

        return convertView;
    }

    public static class ViewHolder {
        public ImageView imageView;
    }
}
