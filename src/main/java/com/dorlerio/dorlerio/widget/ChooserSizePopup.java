package com.dorlerio.dorlerio.widget;

import android.content.Context;

/**
 * List of factory-size strings in a full-width popup: the same list popup as the distance
 * chooser. The caller handles picks through setOnItemClickListener.
 */
public class ChooserSizePopup extends ChooserDistancePopup {
    public ChooserSizePopup(Context context, String[] data) {
        super(context, data);
    }
}
