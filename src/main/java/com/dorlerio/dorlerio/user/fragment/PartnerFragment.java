/*
 * Shows the signed-in user's partners in a vertical RecyclerView. The adapter is created in
 * onAttach over a list the fragment owns; onCreateView registers a broadcast receiver, binds the
 * view and starts loading, and onDestroyView unregisters the receiver. Loading first checks the
 * network and the stored access token, then asks PartnerApi for a JSON array, turns each element
 * into a Partner and swaps the new list into the shared one before notifying the adapter. The
 * receiver only logs when the phone-call action arrives.
 */
package com.dorlerio.dorlerio.user.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.PartnerApi;
import com.dorlerio.dorlerio.user.adapter.PartnerListAdapter;
import com.dorlerio.dorlerio.user.bean.Partner;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerFragment extends Fragment {

    private static final String TAG = "PartnerFragment";

    /**
     * Filled in place by the load callback and never reassigned, so this is the same list
     * reference the adapter was built with in onAttach.
     */
    private List<Partner> partnerList = new ArrayList<>();

    private PartnerListAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * The only action the receiver is registered for and the one it checks in onReceive.
     */
    protected static final String ACTION = "com.dorlerio.dorlerio.PHONE_CALL_LISTENER";

    public static PartnerFragment getInstance() {
        return PartnerFragmentHolder.INSTANCE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built here, before onCreateView, so initView can attach it to the RecyclerView straight
        // away.
        adapter = new PartnerListAdapter(getActivity(), partnerList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_partner, container, false);

        // Registered once per view creation and matched by the unregister in onDestroyView, so
        // each new view adds exactly one registration.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(ACTION));

        initView(view);

        loadPartnerData();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before calling super, while getActivity() still returns the host.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_partner_recycler_view);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void loadPartnerData() {
        // recyclerView is used as the Snackbar anchor, so initView must have run before this call,
        // as onCreateView arranges.
        if (!DeviceUtils.isNetConnected(getActivity())) {
            Snackbar.make(recyclerView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
            return;
        }
        String accessToken = Token.getLocalAccessToken(getActivity());
        // A null or empty token counts as signed out, and no request is sent.
        if (accessToken != null && !accessToken.isEmpty()) {
            PartnerApi.getPartnerList(getActivity(), accessToken, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    List<Partner> morePartners = new ArrayList<>();

                    // Each element is read on its own: a missing key just leaves that field unset,
                    // and an element that throws JSONException is skipped. For a response of 3
                    // elements where the second is not an object, 2 partners are kept.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject temp = response.getJSONObject(i);
                            Partner partner = new Partner();
                            if (temp.has("uid")) {
                                String userId = temp.getString("uid");
                                log("userId : " + userId);
                                partner.setUserId(userId);
                            }
                            if (temp.has("name")) {
                                String name = temp.getString("name");
                                log("name : " + name);
                                partner.setUserName(name);
                            }
                            if (temp.has("phone")) {
                                String phone = temp.getString("phone");
                                log("phone : " + phone);
                                partner.setUserPhone(phone);
                            }
                            if (temp.has("factoryType")) {
                                String factoryType = temp.getString("factoryType");
                                log("factoryType : " + factoryType);
                                partner.setFactoryType(factoryType);
                            }
                            if (temp.has("factoryName")) {
                                String factoryName = temp.getString("factoryName");
                                log("factoryName : " + factoryName);
                                partner.setFactoryName(factoryName);
                            }
                            // The partner is added even when none of the five keys were present.
                            morePartners.add(partner);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The list contents are replaced only after the whole response has been
                    // parsed, so a reload shows the new partners instead of appending them to the
                    // old ones.
                    partnerList.clear();
                    partnerList.addAll(morePartners);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Only the base handler runs here, so the list keeps whatever it showed before
                    // and the user is not told about the failure.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } else {
            Snackbar.make(recyclerView, "你还未登陆", Snackbar.LENGTH_SHORT).show();
        }
    }


    /**
     * 广播接受者
     */

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Compared against ACTION even though the filter only admits that action.
            if (action.equals(ACTION)) {
                LogUtils.log("CALL_STATE_IDLE");
            }

        }
    };


    private void log(String msg) {
        // Prefixes each message with TAG so the parsed fields from this screen can be picked out
        // in the log.
        LogUtils.log(TAG + " " + msg);
    }

    /**
     * 延迟加载
     */
    private static class PartnerFragmentHolder {
        private static PartnerFragment INSTANCE = new PartnerFragment();
    }

}
