/*
 * Two-column filter picker. The left list holds five factory types; rows 1 and 2 fill the right
 * list with service ranges, and the other rows close the popup at once. The result goes to the
 * host context, which must implement ChooserFactoryTypePopupItemSelectedListener, as a
 * factory-type code string and a service-range label, either possibly null. The left row's
 * position minus one becomes the code, so rows 1 to 4 send "0" to "3", and row 0 sends null for
 * both. An outside release dismisses without any callback.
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

public class ChooserFactoryTypePopup extends PopupWindow {
    /**
     * Left column labels; the index of each entry, not its text, decides the code sent to the
     * callback.
     */
    private String[] factoryTypeDisplay = {"不限", "服装厂", "加工厂", "代裁厂", "锁眼钉扣厂"};
    /**
     * Right column labels for left rows 1 and 2; unlike the factory type, the selected text itself
     * is passed back as the service range.
     */
    private String[] serviceRangeClothDisplay = {"不限", "童装", "成人装"};
    private String[] serviceRangeProcessDisplay = {"不限", "针织", "梭织"};

    private ListView factoryTypeList, serviceRangeList;

    /**
     * Assigned only from the context in the constructor, so it is non-null once construction
     * returns.
     */
    private ChooserFactoryTypePopupItemSelectedListener callBack;

    public interface ChooserFactoryTypePopupItemSelectedListener {
        void onChooserFactoryTypePopupItemSelected(String factoryType, String serviceRange);
    }

    @SuppressWarnings("deprecation")
    public ChooserFactoryTypePopup(final Context context) {
        super(context);

        // The check runs before any inflation, so a host that lacks the interface fails at
        // construction with ClassCastException, not at the first click.
        if (context instanceof ChooserFactoryTypePopupItemSelectedListener) {
            callBack = (ChooserFactoryTypePopupItemSelectedListener) context;
        } else {
            throw new ClassCastException(context.getClass().getName() + " must implement ChooserFactoryTypePopupItemSelectedListener interface");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.layout_chooser_factory_type, null);

        factoryTypeList = (ListView) layout.findViewById(R.id.layout_chooser_factory_type_factory_type);
        serviceRangeList = (ListView) layout.findViewById(R.id.layout_chooser_factory_type_service_range);

        factoryTypeList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, factoryTypeDisplay));
        factoryTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://不限
                        // Emptying the right list keeps ranges from an earlier left pick off
                        // screen if this popup instance is shown again.
                        serviceRangeList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, new String[]{}));
                        dismiss();
                        callBack.onChooserFactoryTypePopupItemSelected(null, null);
                        break;
                    case 1://服装厂
                        serviceRangeList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, serviceRangeClothDisplay));
                        // The right-list listener is replaced on each left pick, so the code it
                        // sends always matches the left row last chosen; the popup stays open
                        // until a range is picked.
                        serviceRangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dismiss();
                                switch (position) {
                                    case 0://不限
                                        // Position 0 of the right list sends the factory code with
                                        // a null range; positions 1 and 2 send the label at that
                                        // index.
                                        callBack.onChooserFactoryTypePopupItemSelected(String.valueOf(0), null);
                                        break;
                                    default://服务范围 1-2
                                        callBack.onChooserFactoryTypePopupItemSelected(String.valueOf(0), serviceRangeClothDisplay[position]);
                                        break;
                                }
                            }
                        });
                        break;
                    case 2://加工厂
                        serviceRangeList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, serviceRangeProcessDisplay));
                        serviceRangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dismiss();
                                switch (position) {
                                    case 0://不限
                                        callBack.onChooserFactoryTypePopupItemSelected(String.valueOf(1), null);
                                        break;
                                    default://服务范围 1-2
                                        callBack.onChooserFactoryTypePopupItemSelected(String.valueOf(1), serviceRangeProcessDisplay[position]);
                                        break;
                                }
                            }
                        });
                        break;
                    case 3://代裁厂
                        serviceRangeList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, new String[]{}));
                        dismiss();
                        callBack.onChooserFactoryTypePopupItemSelected(String.valueOf(2), null);
                        break;
                    case 4://锁眼钉扣
                        serviceRangeList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, new String[]{}));
                        dismiss();
                        callBack.onChooserFactoryTypePopupItemSelected(String.valueOf(3), null);
                        break;
                    // Only five left rows exist, so any other position is handled like row 0,
                    // except that here the callback runs before dismiss.
                    default:
                        serviceRangeList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, new String[]{}));
                        callBack.onChooserFactoryTypePopupItemSelected(null, null);
                        dismiss();
                        break;
                }
            }
        });

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the top of layout_chooser_factory_type_root dismisses without
                // calling the listener; every touch is consumed.
                int listTop = layout.findViewById(R.id.layout_chooser_factory_type_root).getTop();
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
}
