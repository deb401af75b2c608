/*
 * Shows address names in a popup list as wide as a given text view, filled from maps like those
 * AddressUtils returns, with each row showing the "address_name" value. A finger lifted above the
 * list dismisses it. Item clicks go only to a listener the caller sets, which must also dismiss
 * the popup, since a pick does not close it.
 */
package com.dorlerio.dorlerio.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;

import java.util.List;
import java.util.Map;

public class AddressPopup extends PopupWindow {

    private ListView listView;

    @SuppressWarnings("deprecation")
    public AddressPopup(final Context context, TextView anchor, List<Map<String, String>> data) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.layout_address_popup, null);
        listView = (ListView) layout.findViewById(R.id.layout_address_popup_list);
        listView.setAdapter(new SimpleAdapter(context, data,
                android.R.layout.simple_list_item_1,
                new String[]{"address_name"},
                new int[]{android.R.id.text1}));

        setContentView(layout);
        // getWidth is 0 until the anchor has been laid out, so this popup should be built after
        // layout.
        setWidth(anchor.getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.Animation_AppCompat_Dialog);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch y is measured inside the inflated layout and compared with the root
                // view's top, so only a release above the list dismisses; returning true consumes
                // every touch.
                int listTop = layout.findViewById(R.id.layout_address_popup_root).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < listTop) {
                        dismiss();
                    }
                }

                return true;
            }
        });
    }

    /**
     * No null check here, unlike the chooser popups; the listener replaces any earlier one.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }
}
