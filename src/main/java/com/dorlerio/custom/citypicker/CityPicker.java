/*
 * Lets the user pick a province, city and district from three side-by-side NumberPickers filled
 * from AddressUtils. The constructor builds the wheels and fills provinces, and then the choices
 * cascade: loadCities reads the chosen province's code, fills the city wheel and calls
 * loadCounties, which does the same for districts from the chosen city. The three lists are kept
 * in fields that match the wheels, so a wheel's value is an index into its list, and the getters
 * read names through that index.
 */
package com.dorlerio.custom.citypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dorlerio.dorlerio.utils.AddressUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 省市区选择器: three wheels over the address database. Turning the province wheel refills the
 * cities, and turning the city wheel refills the districts, each starting at its first entry.
 */
public class CityPicker extends LinearLayout {
    private final NumberPicker provincePicker, cityPicker, countyPicker;
    private ArrayList<Map<String, String>> provinces, cities, counties;

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        provincePicker = addPicker();
        cityPicker = addPicker();
        countyPicker = addPicker();
        provinces = AddressUtils.getProvinceData(context);
        fill(provincePicker, provinces);
        loadCities();
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                loadCities();
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                loadCounties();
            }
        });
    }

    public String getProvinceName() {
        return name(provinces, provincePicker);
    }

    public String getCityName() {
        return name(cities, cityPicker);
    }

    public String getCounyName() {
        return name(counties, countyPicker);
    }

    /**
     * Each wheel gets zero width and weight 1, so the three take equal thirds of the row. Blocking
     * descendant focus keeps the wheel's text field from taking focus, so the value changes only
     * by scrolling.
     */
    private NumberPicker addPicker() {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void loadCities() {
        // With no provinces the city lookup is given an empty code, rather than indexing into the
        // empty list.
        String code = provinces.isEmpty() ? "" : provinces.get(provincePicker.getValue()).get(AddressUtils.ADDRESS_CODE);
        cities = AddressUtils.getCityData(getContext(), code);
        fill(cityPicker, cities);
        loadCounties();
    }

    private void loadCounties() {
        String code = cities.isEmpty() ? "" : cities.get(cityPicker.getValue()).get(AddressUtils.ADDRESS_CODE);
        counties = AddressUtils.getAreaData(getContext(), code);
        fill(countyPicker, counties);
    }

    /**
     * An empty list shows one blank entry.
     */
    private static void fill(NumberPicker picker, ArrayList<Map<String, String>> data) {
        // The array has at least one slot, so an empty list still gives the wheel a range of 0 to
        // 0. For a list of three, names has length 3 and the blank at 0 is overwritten.
        String[] names = new String[Math.max(data.size(), 1)];
        names[0] = "";
        for (int i = 0; i < data.size(); i++) {
            names[i] = data.get(i).get(AddressUtils.ADDRESS_NAME);
        }
        // Displayed values are cleared before the range changes, so the new range is never paired
        // with the previous, possibly shorter, array of names.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // The wheel always goes back to index 0, and the cascade in loadCities and loadCounties
        // reads that index from the fresh list.
        picker.setValue(0);
    }

    /**
     * null when the list is empty.
     */
    private static String name(ArrayList<Map<String, String>> data, NumberPicker picker) {
        return data.isEmpty() ? null : data.get(picker.getValue()).get(AddressUtils.ADDRESS_NAME);
    }
}
