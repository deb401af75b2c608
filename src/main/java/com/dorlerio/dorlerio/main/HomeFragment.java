/*
 * Builds the app's home screen as a ListView whose rows are event banners and whose header holds a
 * rotating banner pager, a vertical marquee of recommended orders, a profile summary and four
 * market entry buttons. onCreateView builds the view tree and starts the banner and event requests
 * only while no cached view exists; their callbacks append to shared lists that the two inner
 * adapters read directly, then notify those adapters. The wallet and recommended-order requests
 * run on every onCreateView. onResume refreshes the name, address, icon, verification label and
 * avatar from the locally stored Profile. The marquee is resumed, paused and stopped along with
 * the fragment's lifecycle.
 */
package com.dorlerio.dorlerio.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.ConfigApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.market.DesignMainActivity;
import com.dorlerio.dorlerio.market.ProcessMainActivity;
import com.dorlerio.dorlerio.market.SupplyMainActivity;
import com.dorlerio.dorlerio.market.seller.SellerListActivity;
import com.dorlerio.dorlerio.model.config.Activity;
import com.dorlerio.dorlerio.model.config.Banner;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.user.VerifyActivity;
import com.dorlerio.dorlerio.user.VerifyStatusActivity;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.utils.StringUtil;
import com.dorlerio.custom.view.RecOrderBean;
import com.dorlerio.custom.view.VerticalMarqueeView;
import com.dorlerio.loopview.LoopView;
import com.dorlerio.loopview.SimpleIndicator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is handed out by getInstance(), so its fields persist. The cached rootView
 * and the banner and event lists survive view recreations until onDestroy releases them.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Each adapter is created in initViews, and the network callbacks use it to announce new data.
     */
    private LoopViewAdapter loopViewAdapter;
    private EventAdapter eventAdapter;
    /**
     * Read by LoopViewAdapter.getCount and instantiateItem, so the pager shows exactly what this
     * list holds.
     */
    private List<Banner> bannerList = new ArrayList<>();
    /**
     * Activity here is the imported config model class, not the Android screen class. EventAdapter
     * reads this list by position.
     */
    private List<Activity> eventList = new ArrayList<>();

    private TextView walletView;
    private TextView nameView;
    private TextView roleView;//账号类型
    private TextView addressView;//地址
    private TextView authenticateView;//认证
    private TextView creditView;//信用
    private SimpleDraweeView avatarView;
    /**
     * Assigned in initHeader. onResume, onPause and onStop call it without a null check, so they
     * rely on onCreateView having built the view first.
     */
    private VerticalMarqueeView marqueeView;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public HomeFragment() {
    }

    /**
     * Every caller gets the same instance. The holder class is loaded, and the fragment built,
     * only on the first call, and the JVM's class initialization makes that creation happen once.
     */
    public static HomeFragment getInstance() {
        return HomeFragmentHolder.INSTANCE;
    }

    private static class HomeFragmentHolder {
        private static HomeFragment INSTANCE = new HomeFragment();
    }

    /**
     * Cached across onCreateView calls. Cleared in onDestroy so a later onCreateView builds a
     * fresh tree.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and the banner and event lists are fetched only once until the fragment is destroyed.
        // Both lists are appended to, so fetching again would duplicate entries.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            initViews(rootView);
            loadBanner();
            loadEvent();
        }
        // These two run even when the cached view is reused, so the marquee and balance are
        // refetched each time the view is attached.
        loadRecOrder();
        loadWallet();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the stored profile on every resume lets changes made on other screens show up
        // when the user returns.
        initData();
        marqueeView.resumeMarquee();
    }

    @Override
    public void onPause() {
        super.onPause();
        marqueeView.pauseMarquee();
    }

    @Override
    public void onStop() {
        super.onStop();
        marqueeView.stopMarquee();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The instance is shared through getInstance, so these fields outlive the fragment's
        // destruction. Clearing the view and both lists lets the next onCreateView rebuild and
        // refetch without appending duplicates to old entries.
        rootView = null;
        bannerList.clear();
        eventList.clear();
    }

    private void initHeader(View view) {
        LoopView loopView = (LoopView) view.findViewById(R.id.lv_home_banner);
        marqueeView = (VerticalMarqueeView) view.findViewById(R.id.marqee_tex_market_ad);
        SimpleIndicator indicatorView =
                (SimpleIndicator) view.findViewById(R.id.lv_home_indicator);
        // The pager adapter is attached before any banners arrive. getCount returns 0 until
        // loadBanner appends data and calls notifyDataSetChanged.
        loopViewAdapter = new LoopViewAdapter();
        loopView.setAdapter(loopViewAdapter);
        loopView.setScrollTime(1000);
        // The indicator is attached to the pager here, before auto-scroll is turned on.
        loopView.setIndicator(indicatorView);
        loopView.setAutoScroll(5000);

        avatarView = (SimpleDraweeView) view.findViewById(R.id.tv_home_avatar);
        // An aspect ratio of 1 keeps the avatar square at whatever width the layout gives it.
        avatarView.setAspectRatio(1);
        // Avatar taps go to onClick, which asks the host activity to switch to the user fragment.
        avatarView.setOnClickListener(this);

        nameView = (TextView) view.findViewById(R.id.tv_home_name);
        walletView = (TextView) view.findViewById(R.id.tv_home_wallet);
        roleView = (TextView) view.findViewById(R.id.tv_home_role);
        addressView = (TextView) view.findViewById(R.id.tv_home_address);
        authenticateView = (TextView) view.findViewById(R.id.tv_home_authentication);
        creditView = (TextView) view.findViewById(R.id.tv_home_credit);

        // This listener is only a default. onClick has no case for this id, so taps do nothing
        // until initData replaces the listener for verification statuses 0, 1 or 2.
        authenticateView.setOnClickListener(this);

        // The role and credit are read only when the header is built. Unlike the fields in
        // initData, they are not refreshed on resume.
        Profile profile = Profile.getLocal(getContext());

        // A null role, or any value other than the five listed, leaves the role text as the layout
        // defines it.
        if (profile.getRole() != null) {
            if (profile.getRole().equals("designer")) {
                roleView.setText("身份类型：设计师");
            } else if (profile.getRole().equals("clothing")) {
                roleView.setText("身份类型：服装厂");
            } else if (profile.getRole().equals("processing")) {
                roleView.setText("身份类型：加工厂");
            } else if (profile.getRole().equals("supplier")) {
                roleView.setText("身份类型：供应商");
            } else if (profile.getRole().equals("facilitator")) {
                roleView.setText("身份类型：服务商");
            }
        }

        creditView.setText("信用：" + profile.getScore());

        TextView btMarketDesign = (TextView) view.findViewById(R.id.bt_market_design);
        btMarketDesign.setOnClickListener(this);

        // Each market button gets a two-line HTML label: an enlarged bold title, then a line break
        // and a plain subtitle. The same pattern is repeated for all four buttons.
        btMarketDesign.setText(Html.fromHtml("<font size=\"15sp\" color=\"#5893D9\"><strong><big>" +
                "设计市场" +
                "</big></strong></font><br>版型设计一体收纳"));
        // setCompoundDrawables draws the drawable at its own bounds, so the 44 dp square is
        // converted to pixels and set first. Otherwise the icon has no size.
        Drawable drawable = getResources().getDrawable(R.mipmap.test_market_design);
        if (drawable != null) {
            drawable.setBounds(0, 0, DeviceUtils.dip2px(getContext(), 44), DeviceUtils.dip2px(getContext(), 44)); // 这一步必须要做,否则不会显示.
            btMarketDesign.setCompoundDrawables(drawable, null, null, null);
            btMarketDesign.setCompoundDrawablePadding(10);
        }

        TextView btMarketCloth = (TextView) view.findViewById(R.id.bt_market_cloth);
        btMarketCloth.setOnClickListener(this);

        btMarketCloth.setText(Html.fromHtml("<font size=\"15sp\" color=\"#5893D9\"><strong><big>" +
                "服装企业" +
                "</big></strong></font><br>服装企业大汇总"));
        drawable = getResources().getDrawable(R.mipmap.test_market_cloth);
        if (drawable != null) {
            drawable.setBounds(0, 0, DeviceUtils.dip2px(getContext(), 44), DeviceUtils.dip2px(getContext(), 44)); // 这一步必须要做,否则不会显示.
            btMarketCloth.setCompoundDrawables(drawable, null, null, null);
            btMarketCloth.setCompoundDrawablePadding(10);
        }

        TextView btMarketSupply = (TextView) view.findViewById(R.id.bt_market_supply);
        btMarketSupply.setOnClickListener(this);

        btMarketSupply.setText(Html.fromHtml("<font size=\"15sp\" color=\"#5893D9\"><strong><big>" +
                "供应市场" +
                "</big></strong></font><br>" +
                "面辅机械一网打尽"));
        drawable = getResources().getDrawable(R.mipmap.test_market_supply);
        if (drawable != null) {
            drawable.setBounds(0, 0, DeviceUtils.dip2px(getContext(), 44), DeviceUtils.dip2px(getContext(), 44)); // 这一步必须要做,否则不会显示.
            btMarketSupply.setCompoundDrawables(drawable, null, null, null);
            btMarketSupply.setCompoundDrawablePadding(10);
        }

        TextView btMarketProcess = (TextView) view.findViewById(R.id.bt_market_process);
        btMarketProcess.setOnClickListener(this);

        btMarketProcess.setText(Html.fromHtml("<font size=\"15sp\" color=\"#5893D9\"><strong><big>" +
                "加工配套" +
                "</big></strong></font><br>" +
                "一站式加工服务"));
        drawable = getResources().getDrawable(R.mipmap.test_market_processed);
        if (drawable != null) {
            drawable.setBounds(0, 0, DeviceUtils.dip2px(getContext(), 44), DeviceUtils.dip2px(getContext(), 44)); // 这一步必须要做,否则不会显示.
            btMarketProcess.setCompoundDrawables(drawable, null, null, null);
            btMarketProcess.setCompoundDrawablePadding(10);
        }
    }

    private void initViews(View view) {
        // The header is inflated separately with no parent and then given to the ListView, so it
        // scrolls away with the event rows.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.fragment_main_home_header, null);
        initHeader(header);
        ListView eventListView = (ListView) view.findViewById(R.id.home_activity_list);

        // The header takes list position 0, so event rows sit at position n + 1 for eventList
        // index n. Clicks are handled by listeners on each row's image instead of by position.
        eventListView.addHeaderView(header);
        eventAdapter = new EventAdapter();
        eventListView.setAdapter(eventAdapter);
        eventListView.setOnItemClickListener(this);
    }

    private void initData() {
        // Loaded again on each call, so the values below follow whatever profile is stored at
        // resume time.
        Profile profile = Profile.getLocal(getContext());
        nameView.setText(profile.getName());

        // An invalid address leaves the previous text in place instead of clearing it.
        if (StringUtil.isDataValid(profile.getAddress())) {
            addressView.setText(profile.getAddress());
        }

        Drawable drawable = null;
        //name 靠左加图标
        if (StringUtil.isDataValid(profile.getEnterprise())) {
            drawable = getContext().getResources().getDrawable(R.drawable.ic_seller_account_business);
        } else if (StringUtil.isDataValid(profile.getVerified()) && profile.getVerified().equalsIgnoreCase("true")) {
            drawable = getContext().getResources().getDrawable(R.drawable.ic_seller_account_cetifcation);
        } else {
            drawable = getContext().getResources().getDrawable(R.drawable.ic_seller_account_register);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, DeviceUtils.dip2px(getContext(), 16), DeviceUtils.dip2px(getContext(), 16)); // 这一步必须要做,否则不会显示.
            nameView.setCompoundDrawables(drawable, null, null, null);
        }

        //认证状态
        if (profile.getVerify().getStatus() == 0) {
            authenticateView.setText("前往认证");
            authenticateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), VerifyActivity.class));
                }
            });
        } else if (profile.getVerify().getStatus() == 1) {
            authenticateView.setText("认证审核中");
            authenticateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), VerifyStatusActivity.class));
                }
            });
        } else if (profile.getVerify().getStatus() == 2) {
            authenticateView.setText("已认证");
            authenticateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), VerifyStatusActivity.class));
                }
            });
        }

        //头像
        Uri uri = Uri.parse(Client.getCDNHostName() + "/factory/" + profile.getUid() + ".png");
        avatarView.setImageURI(uri);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home_avatar:
                // The cast requires the host activity to be MainActivity. Any other host throws
                // ClassCastException on an avatar tap.
                MainActivity inst1 = (MainActivity) getActivity();
                inst1.setUserFragment();
                break;
            case R.id.bt_market_design:
                Intent intent = new Intent(getActivity(), DesignMainActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.bt_market_cloth:
                Intent intent2 = new Intent(getActivity(), SellerListActivity.class);
                // Of the market buttons, only this one passes an extra: "clothing" under
                // "role_flag", the same role string mapped in initHeader.
                intent2.putExtra("role_flag", "clothing");
                getActivity().startActivity(intent2);
                break;
            case R.id.bt_market_supply:
                Intent intent3 = new Intent(getActivity(), SupplyMainActivity.class);
                getActivity().startActivity(intent3);
                break;
            case R.id.bt_market_process:
                Intent intent4 = new Intent(getActivity(), ProcessMainActivity.class);
                getActivity().startActivity(intent4);
                break;
            default:
                break;
        }
    }

    /**
     * Left empty. Row clicks are handled by the image listeners set in EventAdapter.getView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Pages over bannerList, inflating a new view for each page and removing it in destroyItem;
     * views are not recycled.
     */
    private class LoopViewAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity is the
            // test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Final so the click listener below captures this page's banner rather than reading
            // the list again.
            final Banner banner = bannerList.get(position);
            // Created on the first page and reused for every later page.
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            View view = inflater.inflate(R.layout.banner_item, container, false);
            SimpleDraweeView imgView = (SimpleDraweeView) view.findViewById(R.id.layout_banner_item_img);
            imgView.setAspectRatio(2.5f);
            // The image address is the banner's image value with the literal suffix "!medium"
            // appended.
            imgView.setImageURI(Uri.parse(banner.getImg() + "!medium"));
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = banner.getUrl();
                    // Banners with a null or empty URL still show their image but ignore taps; the
                    // others open ServiceActivity with the URL under "url_flag".
                    if (url != null && !url.equals("")) {
                        Intent intent = new Intent(getActivity(), ServiceActivity.class);
                        intent.putExtra("url_flag", banner.getUrl());
                        startActivity(intent);
                    }
                }
            });
            // The page must be added to the container before it is returned, or the pager has
            // nothing to show; destroyItem undoes this.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public LoopViewAdapter() {
            super();
        }
    }

    private class EventAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return eventList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is its position, and the header is not counted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Activity activity = eventList.get(position);
            EventAdapter.ViewHolder viewHolder;
            // Views are inflated, and the holder filled, only when no recycled view is offered. A
            // recycled view brings its holder back through its tag.
            if (convertView == null) {
                viewHolder = new EventAdapter.ViewHolder();
                if (inflater == null) {
                    inflater = LayoutInflater.from(getContext());
                }
                convertView = inflater.inflate(R.layout.activity_item, parent, false);
                viewHolder.imgView = (SimpleDraweeView) convertView.findViewById(R.id.layout_activity_item_img);
                viewHolder.imgView.setAspectRatio(2.5f);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EventAdapter.ViewHolder) convertView.getTag();
            }
            viewHolder.imgView.setImageURI(Uri.parse(activity.getBanner() + "!medium"));
            // The listener is replaced on every bind, so a recycled row opens the event it now
            // shows and not the event it showed before.
            viewHolder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Events with no URL ignore taps.
                    if (activity.getUrl() == null) {
                        return;
                    }
                    // 合同类活动仅对已认证用户开放
                    if (activity.getUrl().contains("contract.vendor.example")
                            && (!StringUtil.isDataValid(Profile.getLocal(getContext()).getVerified()) || !Profile.getLocal(getContext()).getVerified().equalsIgnoreCase("true"))) {
                        Toast.makeText(getContext(), "你还未认证, 无法参与此项活动", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), ServiceActivity.class);
                        intent.putExtra("url_flag", activity.getUrl());
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        public EventAdapter() {
            super();
        }

        private class ViewHolder {
            public SimpleDraweeView imgView;
        }
    }

    private void loadWallet() {
        // The balance text is set only when the response holds a "money" field. A JSONException is
        // printed and a failed request is ignored, so either way the text keeps its previous
        // value.
        UserApi.getWallet(getActivity(), Token.getLocal(getContext()).getAccessToken(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    walletView.setText("余额：¥ " + response.getString("money"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void loadRecOrder() {
        // The order list is parsed with Gson into RecOrderBean objects. Only a non-empty list
        // replaces the marquee text and starts the marquee, and a failure only logs, so an empty
        // reply keeps the current marquee.
        ConfigApi.getRecFactoryOrder(getContext(), Token.getLocal(getContext()).getAccessToken(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Type listType = new TypeToken<ArrayList<RecOrderBean>>() {
                }.getType();
                Gson gson = new Gson();
                ArrayList<RecOrderBean> list = gson.fromJson(response.toString(), listType);
                if (list.size() > 0) {
                    marqueeView.setMarqueeText(list);
                    marqueeView.startMarquee();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("测试", "暂无数据");
            }
        });
    }

    private void loadBanner() {
        // Requests the banner set keyed "index". On failure bannerList stays empty and the pager
        // shows no pages.
        ConfigApi.getBannerList(getActivity(), Token.getLocal(getContext()).getAccessToken(), "index", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Type listType = new TypeToken<ArrayList<Banner>>() {
                }.getType();
                Gson gson = new Gson();
                // The raw response is logged before parsing.
                LogUtil.log(response.toString());
                List<Banner> list = gson.fromJson(response.toString(), listType);
                // New banners are appended to the existing list. This runs only when rootView is
                // built, while the list is empty, so the list is not filled twice.
                if (list.size() > 0) {
                    bannerList.addAll(list);
                    loopViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }


    private void loadEvent() {
        // On failure eventList stays empty and the list shows only the header.
        ConfigApi.getActivityList(getActivity(), Token.getLocal(getActivity()).getAccessToken(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                Type listType = new TypeToken<ArrayList<Activity>>() {
                }.getType();
                Gson gson = new Gson();
                List<Activity> list = gson.fromJson(response.toString(), listType);
                if (list.size() > 0) {
                    // Events are appended like banners, and only when rootView is built.
                    eventList.addAll(list);
                    eventAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }
        });
    }
}
