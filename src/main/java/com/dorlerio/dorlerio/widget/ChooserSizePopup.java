package com.dorlerio.dorlerio.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorlerio.dorlerio.R;

/**
 * List of factory-size strings in a full-width popup. The caller handles picks through
 * setOnItemClickListener.
 */
public class ChooserSizePopup extends PopupWindow {
    private ListView list;

    public ChooserSizePopup(final Context context, String[] data) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.layout_chooser, null);

        list = (ListView) layout.findViewById(R.id.layout_chooser_list);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, data));

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the list dismisses, and every touch is consumed.
                int listTop = layout.findViewById(R.id.layout_service_range_chooser).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < listTop) {
                    dismiss();
                }
                return true;
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        if (list != null && onItemClickListener != null) {
            list.setOnItemClickListener(onItemClickListener);
        }
    }
}
