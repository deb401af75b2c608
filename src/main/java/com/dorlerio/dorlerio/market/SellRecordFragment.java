/*
 * Shows one status tab of the seller's sale records as a paged list. newInstance stores the status
 * in the arguments. onCreateView reads the status once, builds a GeneralListView over a
 * SellRecordAdapter backed by recordList, and starts loading. The list view calls onLoadData with
 * a page number, and each response either replaces (page 1) or extends recordList before reporting
 * a load state back to the list.
 */
package com.dorlerio.dorlerio.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.model.market.TradeRecord;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.view.GeneralListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SellRecordFragment extends Fragment implements GeneralListView.OnLoadDataListener {

    public static final String STATUS_WAIT_BUYER_PAY = "wait_buyer_pay";
    public static final String STATUS_WAIT_SELLER_SEND = "wait_seller_send";
    public static final String STATUS_WAIT_BUYER_RECEIVE = "wait_buyer_receive";
    public static final String STATUS_WAIT_COMMENT = "wait_comment";
    public static final String STATUS_FINISH = "finish";
    private static final String ARG_STATUS = "ARG_STATUS";

    private String status;
    private View rootView;
    private GeneralListView listView;
    /**
     * This is the same list object given to the adapter; onLoadData changes it in place and never
     * replaces it.
     */
    private ArrayList<TradeRecord> recordList = new ArrayList<>();
    private SellRecordAdapter adapter;

    /**
     * The framework needs an empty constructor to recreate the fragment; newInstance supplies the
     * status through the arguments.
     */
    public SellRecordFragment() {

    }

    public static SellRecordFragment newInstance(String status) {
        SellRecordFragment fragment = new SellRecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated fragment view returns the same view without
        // re-reading the status or reloading data.
        if (null == rootView) {
            status = getArguments().getString(ARG_STATUS);
            rootView = inflater.inflate(R.layout.fragment_mall_trade_record, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View view) {
        listView = (GeneralListView) view.findViewById(R.id.fragment_mall_trade_record);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new SellRecordAdapter(getActivity(), recordList);
        listView.setAdapter(adapter);
        listView.setOnLoadDataListener(this);
        listView.startLoadData();
    }

    @Override
    public void onLoadData(final int page) {
        MarketApi.getSellRecord(getActivity(), Token.getLocalAccessToken(getActivity()), status, page, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null body ends loading with state 3, the same state used for an empty page.
                if (null == bytes) {
                    listView.setLoadState(3);
                } else {
                    Type type = new TypeToken<ArrayList<TradeRecord>>() {}.getType();
                    ArrayList<TradeRecord> moreData;
                    try {
                        // Malformed JSON sets state 2, the same state as a network failure, and
                        // leaves recordList untouched.
                        moreData = new Gson().fromJson(new String(bytes), type);
                    } catch (JsonParseException e) {
                        listView.setLoadState(2);
                        return;
                    }
                    if (null == moreData) {
                        moreData = new ArrayList<>();
                    }
                    // Page 1 acts as a refresh: old records are cleared and the wrapper is
                    // notified before new data is added, so a refresh with no results leaves an
                    // empty list.
                    if (page == 1) {
                        recordList.clear();
                        listView.getWrapper().notifyDataSetChanged();
                    }
                    // A later empty page keeps earlier records, for example page 2 returning []
                    // keeps page 1's rows and sets state 3 instead of 4.
                    if (moreData.size() == 0) {
                        listView.setLoadState(3);
                    } else {
                        recordList.addAll(moreData);
                        listView.setLoadState(4);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                listView.setLoadState(2);
            }
        });
    }
}
