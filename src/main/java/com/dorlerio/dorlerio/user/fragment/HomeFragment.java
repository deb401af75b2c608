/*
 * Builds the home screen: inflates the layout, puts a banner child fragment into its container,
 * and routes every button tap through one onClick switch. Several buttons choose their target from
 * the stored factory type and verification status, read from AppConfig on each click, so the same
 * tap can open different screens or a notice dialog depending on the user's identity. The center
 * label is also relabelled from the factory type when the view is built. Analytics page tracking
 * brackets each visible period between onResume and onPause.
 */
package com.dorlerio.dorlerio.user.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Returns the single shared fragment held by the nested holder class, so every caller gets the
     * same object and the fragment is only created on the first call.
     */
    public static HomeFragment getInstance() {
        return HomeFragmentHolder.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The banner is set up before the buttons are bound; the child transaction is only queued
        // here, so its container from this layout exists by the time it runs.
        initBanner();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same "MainScreen" name as onPageEnd in onPause so the two calls form one
        // tracked page visit.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onClick(View v) {
        // All buttons share this listener, so the view id alone decides which branch runs.
        int id = v.getId();
        switch (id) {
            case R.id.fragment_home_button_find_partner:
                UIUtils.showFindPartner(getActivity());
                break;
            case R.id.fragment_home_button_publish_order:

                // Type "0" opens order management, "1", "2" and "3" open the status screen with
                // the type passed along, and "5" opens sale management. Each of these ends the
                // switch with its own break. Any other value, for example "4", matches no branch
                // and falls through into the verification case below.
                if (AppConfig.getFactoryType(getActivity()).equals("0")) {
                    UIUtils.showOrderManagerActivity(getActivity());
                    break;
                } else if (AppConfig.getFactoryType(getActivity()).equals("1")) {
                    UIUtils.showSetStatusActivity(getActivity(), AppConfig.getFactoryType(getActivity()));
                    break;
                } else if (AppConfig.getFactoryType(getActivity()).equals("2")) {
                    UIUtils.showSetStatusActivity(getActivity(), AppConfig.getFactoryType(getActivity()));
                    break;
                } else if (AppConfig.getFactoryType(getActivity()).equals("3")) {
                    UIUtils.showSetStatusActivity(getActivity(), AppConfig.getFactoryType(getActivity()));
                    break;
                } else if (AppConfig.getFactoryType(getActivity()).equals("5")) {
                    UIUtils.showSaleManageActivity(getActivity());
                    break;
                }
                // 其他身份继续走认证服务
            case R.id.fragment_home_button_verify_service:
                // Status "1" opens the progress screen and "2" the success screen; any other
                // value, including one that reaches here by falling through from the publish
                // button, opens the verification service screen.
                if (AppConfig.getVerifyStatus(getActivity()).equals("1")) {
                    UIUtils.showVerifyprogressActivity(getActivity());
                } else if (AppConfig.getVerifyStatus(getActivity()).equals("2")) {
                    UIUtils.showVerifysucessActivity(getActivity());
                } else {
                    UIUtils.showVerifyServiceActivity(getActivity());
                }
                break;
            case R.id.fragment_home_button_fashion_info:
                UIUtils.showFashionInfoActivity(getActivity());
                break;
            case R.id.fragment_home_button_find_factory_cloth:
                UIUtils.showFactoryListClothActivity(getActivity());
                break;
            case R.id.fragment_home_button_find_factory_process:
                UIUtils.showFactoryListProgressActivity(getActivity());
                break;
            case R.id.fragment_home_button_find_factory_cutting:
                UIUtils.showFactoryListCuttingActivity(getActivity());
                break;
            case R.id.fragment_home_button_find_factory_nail://打版
                UIUtils.showFactoryListNailActivity(getActivity());
                break;
            case R.id.fragment_home_button_find_order_process:
                UIUtils.showOrderListToProgressActivity(getActivity());
                break;
            case R.id.fragment_home_button_find_order_cutting:
                UIUtils.showOrderListToCuttingActivity(getActivity());
                break;
            case R.id.fragment_home_button_find_order_nail:
                UIUtils.showOrderListToNailActivity(getActivity());
                break;
            case R.id.fragment_home_button_progress_factory_publish:
                // Only type "1", the processing factory per the inline note, gets order management
                // from this zone; every other type sees a notice telling them to publish from the
                // top of the home page or to set their status.
                if (AppConfig.getFactoryType(getActivity()).equals("1")) {//加工厂身份
                    UIUtils.showOrderManagerFromProgress(getActivity());
                } else {
                    // The dialog has one confirm button, and it only dismisses the dialog, so the
                    // user stays on the home screen.
                    AlertDialog progessDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("备注")
                            .setMessage("加工厂专区，非加工厂商请至首页上方发布订单，或设置状态")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    progessDialog.show();
                }
                break;
            case R.id.fragment_home_button_progress_factory_find:
                UIUtils.showOrderListFromProgress(getActivity());
                break;
            case R.id.fragment_home_button_business_activity:
                //商业活动
                break;
            case R.id.fragment_home_button_material_buy:
                // The purchase manager opens for every type except "5"; type "5", the fabric and
                // accessory supplier, gets a notice instead. This is the reverse of the selling
                // button below.
                if (!AppConfig.getFactoryType(getActivity()).equals("5")){
                    UIUtils.showBuyMangeActivity(getActivity());
                }else{
                    AlertDialog buyDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("备注")
                            .setMessage("非面辅料商专区，请谅解")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    buyDialog.show();
                }
                break;
            case R.id.fragment_home_button_material_selling:
                // Only type "5" reaches sale management here, the same screen its publish button
                // opens; other types get a notice pointing them to order publishing.
                if (AppConfig.getFactoryType(getActivity()).equals("5")) {//面辅料商
                    UIUtils.showSaleManageActivity(getActivity());
                } else {
                    AlertDialog saleDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("备注")
                            .setMessage("面辅料专区，非面辅料商请至首页上方发布订单")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    saleDialog.show();
                }
                break;
        }
    }

    /**
     * 初始化幻灯
     */
    private void initBanner() {
        // The child manager is used because the banner lives inside this fragment's own layout
        // rather than in the activity's.
        FragmentManager childFragmentManager = getChildFragmentManager();

        // replace rather than add, so running onCreateView again puts back a single banner instead
        // of stacking copies of the shared instance.
        childFragmentManager.beginTransaction().replace(R.id.fragment_home_banner_container, BannerFragment.getInstance()).commit();
    }

    private void initView(View view) {

        // Views are looked up in the freshly inflated root, because getView() is not yet set while
        // onCreateView is still running.
        View buttonFashionInfo = view.findViewById(R.id.fragment_home_button_fashion_info);
        View buttonFindPartner = view.findViewById(R.id.fragment_home_button_find_partner);
        View buttonPublishOrder = view.findViewById(R.id.fragment_home_button_publish_order);
        View buttonVerifyService = view.findViewById(R.id.fragment_home_button_verify_service);
        View buttonBusinessActivity = view.findViewById(R.id.fragment_home_button_business_activity);
        View buttonFindFactoryCloth = view.findViewById(R.id.fragment_home_button_find_factory_cloth);
        View buttonFindFactoryProcess = view.findViewById(R.id.fragment_home_button_find_factory_process);
        View buttonFindFactoryCutting = view.findViewById(R.id.fragment_home_button_find_factory_cutting);
        View buttonFindFactoryNail = view.findViewById(R.id.fragment_home_button_find_factory_nail);//打版
        View buttonFindOrderProcess = view.findViewById(R.id.fragment_home_button_find_order_process);
        View buttonFindOrderCutting = view.findViewById(R.id.fragment_home_button_find_order_cutting);
        View buttonFindOrderNail = view.findViewById(R.id.fragment_home_button_find_order_nail);
        View buttonProgressFactoryFind = view.findViewById(R.id.fragment_home_button_progress_factory_find);
        View buttonProgressFactoryPublish = view.findViewById(R.id.fragment_home_button_progress_factory_publish);
        View buttonBuyManage = view.findViewById(R.id.fragment_home_button_material_buy);
        View buttonSaleManage = view.findViewById(R.id.fragment_home_button_material_selling);
        TextView textCenter = (TextView) view.findViewById(R.id.fragment_home_textview_buttonchange);
        // Types "1", "2" and "3" are exactly the ones whose publish tap opens the status screen in
        // onClick, so the label is changed to "set status" to match; other types keep the layout's
        // default text.
        if (AppConfig.getFactoryType(getActivity()).equals("1") || AppConfig.getFactoryType(getActivity()).equals("2") || AppConfig.getFactoryType(getActivity()).equals("3")) {
            textCenter.setText("设置状态");
        }
        // Every button, including the business activity one, is given this fragment as its
        // listener; onClick then tells them apart by id.
        buttonFashionInfo.setOnClickListener(this);
        buttonFindPartner.setOnClickListener(this);
        buttonPublishOrder.setOnClickListener(this);
        buttonVerifyService.setOnClickListener(this);
        buttonBusinessActivity.setOnClickListener(this);
        buttonFindFactoryCloth.setOnClickListener(this);//工厂列表之找布料
        buttonFindFactoryProcess.setOnClickListener(this);//工厂列表之找加工
        buttonFindFactoryCutting.setOnClickListener(this);//工厂列表之找裁床
        buttonFindFactoryNail.setOnClickListener(this);//工厂列表之找打版
        buttonFindOrderProcess.setOnClickListener(this);//待接订单;找加工
        buttonFindOrderCutting.setOnClickListener(this);//待接订单：找裁床
        buttonFindOrderNail.setOnClickListener(this);//待接订单：找打版
        buttonProgressFactoryFind.setOnClickListener(this);//加工厂找工厂
        buttonProgressFactoryPublish.setOnClickListener(this);//加工厂发布接单
        buttonBuyManage.setOnClickListener(this);//求购管理
        buttonSaleManage.setOnClickListener(this);//出售管理

    }

    /**
     * 延迟加载
     */
    private static class HomeFragmentHolder {
        /**
         * The JVM initializes this holder class once, on the first getInstance call, so this
         * assignment runs a single time.
         */
        private static HomeFragment INSTANCE = new HomeFragment();
    }
}
