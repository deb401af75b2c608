/*
 * Shows the signed-in user's own page: name, role label, avatar and entries to profile, settings,
 * shop, cart, purchase and sell records, the enterprise web page and a customer-service chat.
 * onCreateView inflates and wires the views, then initData reads the locally stored Profile once
 * to set the text and show or hide role-dependent entries. onResume reloads the avatar each time
 * the fragment comes back. A single click handler routes every entry by view id.
 */
package com.dorlerio.dorlerio.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.market.PurchaseRecordActivity;
import com.dorlerio.dorlerio.market.SellRecordActivity;
import com.dorlerio.dorlerio.market.buy.ShoppingCartActivity;
import com.dorlerio.dorlerio.market.shop.UserShopActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.user.SettingActivity;
import com.dorlerio.dorlerio.user.UserProfileActivity;
import com.dorlerio.custom.utils.StringUtil;
import com.dorlerio.solib.DorlerioAPI;
import com.facebook.drawee.view.SimpleDraweeView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 个人界面
 **/
public class UserFragment extends Fragment implements View.OnClickListener {

    /**
     * Holder idiom: the instance is created when the holder class first initializes, and every
     * call returns that same object, so its view fields are reassigned each time onCreateView
     * runs.
     */
    public static UserFragment getInstance() {
        return UserFragmentHolder.INSTANCE;
    }

    private static class UserFragmentHolder {
        private static final UserFragment INSTANCE = new UserFragment();
    }

    private ImageView btnSettings;
    private LinearLayout item_profile;
    private LinearLayout item_shop;
    private LinearLayout item_shoppingcart;
    private LinearLayout item_popular;
    private TextView enterpriseAccount;
    private TextView customService;
    private TextView text_user_name;
    private TextView text_user_role;
    private SimpleDraweeView img_user_avatar;
    private View sellRecordButton;
    private View purchaseRecordButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, as the fragment's container adds the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_user, container, false);
        // initViews must run first, because initData writes into the views it looks up.
        initViews(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar is kept square.
        img_user_avatar.setAspectRatio(1);
        // The URL is CDN host + "/factory/" + uid + ".png"; for uid 42 that is
        // host/factory/42.png. Setting it in onResume rather than once lets a new avatar show
        // after returning from another screen.
        img_user_avatar.setImageURI(Uri.parse(Client.getCDNHostName() + "/factory/" + Profile.getLocal(getActivity()).getUid() + ".png"));
    }

    private void initViews(View rootView) {
        img_user_avatar = (SimpleDraweeView) rootView.findViewById(R.id.fragment_user_header_avatar);
        text_user_name = (TextView) rootView.findViewById(R.id.text_user_name);
        text_user_role = (TextView) rootView.findViewById(R.id.text_user_role);
        btnSettings = (ImageView) rootView.findViewById(R.id.iv_user_header_setting);
        item_profile = (LinearLayout) rootView.findViewById(R.id.item_profile);
        item_shop = (LinearLayout) rootView.findViewById(R.id.item_shop);
        item_shoppingcart = (LinearLayout) rootView.findViewById(R.id.item_shoppingcart);
        item_popular = (LinearLayout) rootView.findViewById(R.id.item_popular);
        enterpriseAccount = (TextView) rootView.findViewById(R.id.enterprise_account);
        customService = (TextView) rootView.findViewById(R.id.custom_service);
        purchaseRecordButton = rootView.findViewById(R.id.fragment_user_purchase);
        sellRecordButton = rootView.findViewById(R.id.fragment_user_sell);


        img_user_avatar.setOnClickListener(this);
        item_profile.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        item_shop.setOnClickListener(this);
        item_shoppingcart.setOnClickListener(this);
        item_popular.setOnClickListener(this);
        enterpriseAccount.setOnClickListener(this);
        customService.setOnClickListener(this);
        purchaseRecordButton.setOnClickListener(this);
        sellRecordButton.setOnClickListener(this);

    }

    private void initData() {
        Profile profile = Profile.getLocal(getActivity());
        String userName = profile.getName();
        String userRole = profile.getRole();
        text_user_name.setText(userName);
        // Only designers get item_popular shown. Designers and suppliers show the sell-record
        // entry, while clothing, processing and facilitator roles hide both shop and sell record.
        // Any other role leaves the layout defaults and the role text untouched.
        if ("designer".equals(userRole)) {
            text_user_role.setText("设计者");
            item_popular.setVisibility(View.VISIBLE);
            sellRecordButton.setVisibility(View.VISIBLE);

        } else if ("clothing".equals(userRole)) {
            text_user_role.setText("服装企业");
            item_shop.setVisibility(View.GONE);
            sellRecordButton.setVisibility(View.GONE);
        } else if ("supplier".equals(userRole)) {
            text_user_role.setText("供应商");
            item_shop.setVisibility(View.VISIBLE);
            sellRecordButton.setVisibility(View.VISIBLE);
        } else if ("processing".equals(userRole)) {
            text_user_role.setText("加工企业");
            item_shop.setVisibility(View.GONE);
            sellRecordButton.setVisibility(View.GONE);
        } else if ("facilitator".equals(userRole)) {
            text_user_role.setText("服务商");
            item_shop.setVisibility(View.GONE);
            sellRecordButton.setVisibility(View.GONE);
        }
        // The enterprise entry is only ever made visible here, never hidden, so without valid
        // enterprise data it keeps its layout state.
        if (StringUtil.isDataValid(profile.getEnterprise())) {
            enterpriseAccount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_service:
                //START CHATTING
                RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.APP_PUBLIC_SERVICE,
                        "KEFU_ACCOUNT_ID_PLACEHOLDER", "客服");
                break;
            case R.id.enterprise_account:
                // Opens the in-app web screen on the enterprise page; ServiceActivity adds the
                // access token itself.
                Intent intent = new Intent(getActivity(), ServiceActivity.class);
                intent.putExtra(ServiceActivity.URL_FLAG, DorlerioAPI.RELEASE_API_URL + "/h5/enterprise");
                getActivity().startActivity(intent);
                break;
            case R.id.item_popular:
                getActivity().startActivity(new Intent(getActivity(), InviteArticleActivity.class));
                break;
            case R.id.fragment_user_header_avatar:
                getActivity().startActivity(new Intent(getActivity(), UserProfileActivity.class));
                break;
            case R.id.iv_user_header_setting:
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.item_profile:
                getActivity().startActivity(new Intent(getActivity(), UserProfileActivity.class));
                break;
            case R.id.item_shop:
                getActivity().startActivity(new Intent(getActivity(), UserShopActivity.class));
                break;
            case R.id.item_shoppingcart:
                getActivity().startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                break;
            case R.id.fragment_user_purchase:
                // These two use the fragment's own startActivity while the others go through the
                // host activity; both launch the target from the same host.
                startActivity(new Intent(getActivity(), PurchaseRecordActivity.class));
                break;
            case R.id.fragment_user_sell:
                startActivity(new Intent(getActivity(), SellRecordActivity.class));
                break;
            // Clicks from views not listed here are ignored.
            default:
                break;
        }
    }
}
