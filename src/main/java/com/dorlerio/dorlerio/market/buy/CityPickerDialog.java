/*
 * Builds the dialog in code: a white vertical layout holds the CityPicker and, under it, a row
 * with two equally weighted buttons. Both buttons send clicks to the dialog's own onClick. That
 * method tells them apart by comparing the view with the stored confirm button, and treats any
 * other click as cancel. Until setOnDialogListener is called, clicks do nothing.
 */
package com.dorlerio.dorlerio.market.buy;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorlerio.custom.citypicker.CityPicker;

/**
 * 选择省市区: a CityPicker with 取消 and 确定 under it. 确定 hands the three names to the listener
 * (null for a level that has no entries); neither button closes the dialog itself.
 */
public class CityPickerDialog extends Dialog implements View.OnClickListener {
    /**
     * Read only when the confirm button is pressed, so the three names are whatever the picker
     * holds at that moment.
     */
    private final CityPicker cityPicker;
    private final Button sureButton;
    private OnDialogListener onDialogListener;

    public interface OnDialogListener {
        void onSure(String province, String city, String district);

        void onCancel();
    }

    public CityPickerDialog(Activity activity, int theme) {
        super(activity, theme);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        cityPicker = new CityPicker(activity, null);
        content.addView(cityPicker);
        LinearLayout buttons = new LinearLayout(activity);
        Button cancelButton = new Button(activity);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(this);
        // Width 0 with weight 1 on both buttons gives each half of the row.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sureButton = new Button(activity);
        sureButton.setText("确定");
        sureButton.setOnClickListener(this);
        buttons.addView(sureButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);
        setContentView(content);
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener both buttons do nothing, and the dialog stays open either way.
        if (onDialogListener == null) {
            return;
        }
        if (v == sureButton) {
            onDialogListener.onSure(cityPicker.getProvinceName(), cityPicker.getCityName(), cityPicker.getCounyName());
        } else {
            onDialogListener.onCancel();
        }
    }
}
