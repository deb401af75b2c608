/*
 * Collects a factory's name, size bracket and service range for the registration flow and passes
 * them to the host activity. The value of factorytype decides which options appear: onCreateView
 * hides the service range row for types 2 and 3 and both rows for type 5, and the popup methods
 * use the same value to choose their label and bound arrays. Choices made in the popups are stored
 * in size_factory and serviceranger_factory, and next() forwards them with the trimmed name once
 * the name is not blank. The back and cancel actions return to the phone step or close the
 * activity.
 */
package com.dorlerio.dorlerio.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.widget.ChooserDistancePopup;

public class RegisterFactoryInfoFragment extends Fragment implements View.OnClickListener {
    TextView fragment_register_factory_info_edittext_factoryname;
    Button fragment_register_factory_info_button_before;
    Button fragment_register_factory_info_button_next;
    TextView fragment_register_factory_info_textview_cancel;
    TextView fragment_register_factory_info_spinner_factorysize;
    TextView fragment_register_factory_info_spinner_factoryservicerange;
    /**
     * Lower and upper bound of the chosen size bracket as strings, taken from one of the size_*
     * bound tables; it stays null until a size is picked.
     */
    String[] size_factory;
    /**
     * Label of the chosen service range; it stays null until a range is picked.
     */
    String serviceranger_factory;

    //工厂类型
    int factorytype;

    public int getFactorytype(){return factorytype;}

    /**
     * Must be called before onCreateView for the row hiding to take effect; the popups read the
     * value each time they open.
     */
    public void setFactorytype(int factorytype){this.factorytype = factorytype;}

    /**
     * Display labels for each factory type's size brackets; each array lines up index for index
     * with the matching bound table below.
     */
    static String[] size_clothfactory = {"0到10万件", "10到30万", "30到50万", "50到100万", "100万件以上"};
    static String[] size_progressfactory = {"2到4人", "4到10人", "10到20人", "20人以上"};
    static String[] size_cutfactory = {"2到4人", "4人以上"};
    static String[] size_nailfactory = {"2到4人", "4人以上"};

    static String[] serviceranger_clothfactory = {"童装", "成人装"};
    static String[] serviceranger_progressfactory = {"针织", "梭织"};

    /**
     * Each row is {lower, upper} for the label at the same index, and the open-ended top bracket
     * uses Integer.MAX_VALUE, so index 4 of size_cloth gives {"1000000", "2147483647"}.
     */
    static String[][] size_cloth = {{"0","100000"}, {"100000","300000"}, {"300000","500000"}, {"500000","1000000"}, {"1000000",String.valueOf(Integer.MAX_VALUE)}};
    static String[][] size_progress = {{"2","4"}, {"4","10"}, {"10","20"}, {"20",String.valueOf(Integer.MAX_VALUE)}};
    static String[][] size_cut = {{"2","4"}, {"4",String.valueOf(Integer.MAX_VALUE)}};
    static String[][] size_nail = {{"2","4"}, {"4",String.valueOf(Integer.MAX_VALUE)}};

    OnRegisterActionClickListener onRegisterActionClickListener;

    /**
     * Returns one shared instance that the holder class creates lazily, so factorytype and the
     * picked values persist for as long as that instance does.
     */
    public static RegisterFactoryInfoFragment getInstance() {
        return RegisterFactoryInfoFragmentHolder.Instance;
    }

    public static class RegisterFactoryInfoFragmentHolder {
        private static RegisterFactoryInfoFragment Instance = new RegisterFactoryInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View registerfactoryinfofragment = inflater.inflate(R.layout.fragment_register_factory_info, container, false);
        View fragment_register_factory_info_spinner_factorysize_view = registerfactoryinfofragment.findViewById(R.id.fragment_register_factory_info_spinner_factorysize_view);
        View fragment_register_factory_info_spinner_factoryservicerange_view = registerfactoryinfofragment.findViewById(R.id.fragment_register_factory_info_spinner_factoryservicerange_view);
        // 按工厂类型隐藏不需要的选项
        switch (factorytype) {
            case 2:
            case 3:
                fragment_register_factory_info_spinner_factoryservicerange_view.setVisibility(View.GONE);
                break;
            case 5:
                fragment_register_factory_info_spinner_factorysize_view.setVisibility(View.GONE);
                fragment_register_factory_info_spinner_factoryservicerange_view.setVisibility(View.GONE);
                break;
        }
        fragment_register_factory_info_edittext_factoryname = (TextView) registerfactoryinfofragment.findViewById(R.id.fragment_register_factory_info_edittext_factoryname);
        fragment_register_factory_info_button_next = (Button) registerfactoryinfofragment.findViewById(R.id.fragment_register_factory_info_button_next);
        fragment_register_factory_info_button_before = (Button) registerfactoryinfofragment.findViewById(R.id.fragment_register_factory_info_button_before);
        fragment_register_factory_info_textview_cancel = (TextView) registerfactoryinfofragment.findViewById(R.id.fragment_register_factory_info_textview_cancel);
        fragment_register_factory_info_spinner_factorysize = (TextView) registerfactoryinfofragment.findViewById(R.id.fragment_register_factory_info_spinner_factorysize);
        fragment_register_factory_info_spinner_factoryservicerange = (TextView) registerfactoryinfofragment.findViewById(R.id.fragment_register_factory_info_spinner_factoryservicerange);

        fragment_register_factory_info_button_before.setOnClickListener(this);
        fragment_register_factory_info_button_next.setOnClickListener(this);
        fragment_register_factory_info_textview_cancel.setOnClickListener(this);
        fragment_register_factory_info_spinner_factorysize.setOnClickListener(this);
        fragment_register_factory_info_spinner_factoryservicerange.setOnClickListener(this);

        return registerfactoryinfofragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement this fragment's own listener interface, which has
        // doCompleteFactoryInfo in place of the address fragment's doCompleteAddress.
        if (context instanceof OnRegisterActionClickListener) {
            onRegisterActionClickListener = (OnRegisterActionClickListener) context;
        } else {
            throw new ClassCastException("Activity " + context.getClass().getName() + "must implement OnRegisterActionClickListener interface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onRegisterActionClickListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_register_factory_info_spinner_factorysize:
                showFactorySizePopup(fragment_register_factory_info_spinner_factorysize);
                break;
            case R.id.fragment_register_factory_info_spinner_factoryservicerange:
                showFactoryServiceRangePopup(fragment_register_factory_info_spinner_factoryservicerange);
                break;
            case R.id.fragment_register_factory_info_button_before:
                // Back goes to the phone step.
                onRegisterActionClickListener.doAction("phone");
                break;
            case R.id.fragment_register_factory_info_button_next:
                next();
                break;
            case R.id.fragment_register_factory_info_textview_cancel:
                AppManager.getInstance().finishActivity();
                break;
        }
    }

    private void showFactorySizePopup(View view) {
        // Cloth labels and bounds are the defaults, so any factorytype other than 1, 2 or 3 uses
        // them, including type 5, whose row is hidden.
        String size_now[] = size_clothfactory;
        String size_parameter[][] = size_cloth;
        switch (factorytype) {
            case 0:
                size_now = size_clothfactory;
                size_parameter = size_cloth;
                break;
            case 1:
                size_now = size_progressfactory;
                size_parameter = size_progress;
                break;
            case 2:
                size_now = size_cutfactory;
                size_parameter = size_cut;
                break;
            case 3:
                size_now = size_nailfactory;
                size_parameter = size_nail;
                break;
        }
        // The popup is given the anchor's width so that it matches the row.
        final ChooserDistancePopup popup = new ChooserDistancePopup(getActivity(), size_now, view.getWidth());
        // Final copies let the anonymous listener capture the arrays chosen by the switch.
        final String finalSize_parameter[][] = size_parameter;
        final String finalSize_now[] = size_now;
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes both arrays; for example, type 1 at position 2 stores
                // {"10","20"} and shows 10到20人.
                size_factory = finalSize_parameter[position];
                fragment_register_factory_info_spinner_factorysize.setText(finalSize_now[position]);
                popup.dismiss();
            }
        });
        // A negative y offset equal to the anchor's height makes the popup open over the row
        // instead of below it.
        popup.showAsDropDown(view, 0, -view.getHeight());
    }

    private void showFactoryServiceRangePopup(View view) {
        // Only types 0 and 1 have their own lists, and every other type falls back to the cloth
        // options.
        String size_now[] = serviceranger_clothfactory;
        switch (factorytype) {
            case 0:
                size_now = serviceranger_clothfactory;
                break;
            case 1:
                size_now = serviceranger_progressfactory;
                break;
        }
        final ChooserDistancePopup popup = new ChooserDistancePopup(getActivity(), size_now, view.getWidth());
        final String finalSize_now[] = size_now;
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                serviceranger_factory = finalSize_now[position];
                fragment_register_factory_info_spinner_factoryservicerange.setText(serviceranger_factory);
                popup.dismiss();
            }
        });
        popup.showAsDropDown(view, 0, -view.getHeight());

    }


    private void next() {
        String factoryName = fragment_register_factory_info_edittext_factoryname.getText().toString().trim();
        // Only the name is checked; size and service range are passed on as they stand, which is
        // null if they were never chosen or their rows were hidden.
        if (isEmpty(factoryName)) {
            Snackbar.make(fragment_register_factory_info_edittext_factoryname, "请填写公司名称", Snackbar.LENGTH_SHORT).show();
        } else {
            onRegisterActionClickListener.doCompleteFactoryInfo("factoryAddress", factoryName, serviceranger_factory, size_factory);
        }
    }

    /**
     * Treats null, the empty string, or a string made only of spaces, tabs, CR and LF as empty.
     * For example, " \t\n" returns true, and " a" returns false on reaching 'a'. Any other
     * character, including other whitespace, counts as content.
     */
    public static boolean isEmpty(String str) {
        if (null == str || "".equals(str))
            return true;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            if (c == ' ')
                continue;

            else if (c == '\t')
                continue;

            else if (c == '\r')
                continue;

            else if (c == '\n')
                continue;

            else
                return false;

        }
        return true;
    }

    /**
     * The host implements this: doAction switches steps by code, and doCompleteFactoryInfo
     * receives the name, the service range label and the {lower, upper} size bounds.
     */
    public interface OnRegisterActionClickListener {
        void doAction(String code);
        void doCompleteFactoryInfo(String code, String factoryName, String serviceRange, String[] sizeRange);
    }

}
