/*
 * Shows a list of the given strings in a focusable popup of wrap-content height, built from
 * layout_chooser. The two constructors differ only in width: one uses MATCH_PARENT, the other a
 * caller-given pixel value. Each installs a touch listener that dismisses on a release above the
 * layout_service_range_chooser view. Callers attach an item listener afterwards and must dismiss
 * the popup themselves, because picking a row does not close it.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorlerio.dorlerio.R;

public class ChooserDistancePopup extends PopupWindow {
    private ListView list;

    @SuppressWarnings("deprecation")
    public ChooserDistancePopup(final Context context, String[] data) {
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
                // event.getY is measured from the top of the inflated layout, so a finger lifted
                // in the strip above the inner view dismisses; true is returned for every event,
                // so none pass on.
                int listTop = layout.findViewById(R.id.layout_service_range_chooser).getTop();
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
     * Same setup as the first constructor, except that the width is taken as given in pixels
     * instead of matching the parent.
     */
    public ChooserDistancePopup(final Context context, String[] data, int width) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.layout_chooser, null);

        list = (ListView) layout.findViewById(R.id.layout_chooser_list);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, data));

        setContentView(layout);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same dismiss rule as the first constructor: only ACTION_UP above the inner
                // view's top closes the popup.
                int listTop = layout.findViewById(R.id.layout_service_range_chooser).getTop();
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

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // A null listener is ignored rather than clearing the current one.
        if (list != null && onItemClickListener != null) {
            list.setOnItemClickListener(onItemClickListener);
        }
    }
}
