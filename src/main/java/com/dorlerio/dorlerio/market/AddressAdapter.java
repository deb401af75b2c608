package com.dorlerio.dorlerio.market;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlerio.dorlerio.model.user.Address;

import java.util.ArrayList;

/**
 * The saved delivery addresses, one row each (name and phone over the full address, which already
 * begins with the region); the
 * selected row is highlighted.
 */
public class AddressAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<Address> list;
    private int selectedIndex = -1;

    public AddressAdapter(Activity activity, ArrayList<Address> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * Replaces the rows with the given addresses (the whole saved list is passed each time).
     */
    public void addAll(ArrayList<Address> list) {
        this.list = new ArrayList<>(list);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(activity);
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(Color.DKGRAY);
        }
        Address address = list.get(position);
        textView.setText(address.getName() + "  " + address.getPhone() + "\n" + address.getAddress());
        textView.setBackgroundColor(position == selectedIndex ? Color.parseColor("#FFE0B2") : Color.WHITE);
        return textView;
    }
}
