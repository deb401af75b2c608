/*
 * Shows a paged list of the user's purchase trade records, filtered by a status string.
 * newInstance stores the status in the arguments, and onCreateView reads it and builds the list
 * view once. The list view then calls onLoadData with a page number. Each response is parsed into
 * TradeRecord objects and added to recordList, the same list the adapter holds, and the outcome is
 * reported to the list view through setLoadState.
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

public class PurchaseRecordFragment extends Fragment implements GeneralListView.OnLoadDataListener {
    /**
     * Argument key that newInstance writes and onCreateView reads back.
     */
    private static final String ARG_STATUS = "ARG_STATUS";
    /**
     * Status strings sent with the purchase record request; SellRecordActivity passes the same
     * values as literals.
     */
    public static final String STATUS_WAIT_BUYER_PAY = "wait_buyer_pay";
    public static final String STATUS_WAIT_SELLER_SEND = "wait_seller_send";
    public static final String STATUS_WAIT_BUYER_RECEIVE = "wait_buyer_receive";
    public static final String STATUS_WAIT_COMMENT = "wait_comment";
    public static final String STATUS_FINISH
            = "finish";

    private View rootView;

    private String status;

    private GeneralListView listView;
    /**
     * The adapter shares this list and onLoadData changes it in place, so the field must keep
     * pointing at the same list.
     */
    private ArrayList<TradeRecord> recordList = new ArrayList<TradeRecord>();

    private PurchaseRecordAdapter adapter;

    /**
     * onCreateView reads the arguments this sets without checking for null, so instances should be
     * created here.
     */
    public static PurchaseRecordFragment newInstance(String status) {
        PurchaseRecordFragment fragment = new PurchaseRecordFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_STATUS, status);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field. When the fragment's view is rebuilt, the same
        // view, list and loaded records come back, and initView and its load do not run again.
        if (rootView == null) {
            Bundle arguments = getArguments();
            status = arguments.getString(ARG_STATUS);

            rootView = inflater.inflate(R.layout.fragment_mall_trade_record, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View v) {
        listView = (GeneralListView) v.findViewById(R.id.fragment_mall_trade_record);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PurchaseRecordAdapter(getActivity(), recordList);
        listView.setAdapter(adapter);
        listView.setOnLoadDataListener(this);
        // Called after setOnLoadDataListener, so the list view already has this fragment as its
        // listener when loading begins.
        listView.startLoadData();
    }


    @Override
    public void onLoadData(final int currentPage) {
        MarketApi.getPurchaseRecord(getActivity(), Token.getLocalAccessToken(getActivity()), status, currentPage, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // An empty body is handled like an empty page (state 3), not like a failure (state
                // 2).
                if (responseBody == null) {
                    listView.setLoadState(3);
                } else {
                    Type type = new TypeToken<ArrayList<TradeRecord>>() {
                    }.getType();
                    ArrayList<TradeRecord> newData;
                    try {
                        // Gson returns null for blank JSON text, and the null check below turns
                        // that into an empty page.
                        newData = new Gson().fromJson(new String(responseBody), type);
                    } catch (JsonParseException e) {
                        listView.setLoadState(2);
                        return;
                    }
                    if (null == newData) {
                        newData = new ArrayList<>();
                    }
                    // Page 1 is a refresh, so old records are dropped first. For example, page 1
                    // with 10 records leaves exactly 10, and page 2 with 10 more brings the list
                    // to 20.
                    if (currentPage == 1) {
                        recordList.clear();
                        listView.getWrapper().notifyDataSetChanged();
                    }
                    // An empty page leaves the list unchanged and sets state 3; a page with
                    // records appends them and sets state 4.
                    if (newData.size() == 0) {
                        listView.setLoadState(3);
                    } else {
                        recordList.addAll(newData);
                        listView.setLoadState(4);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Request failures get the same state 2 as JSON parse errors.
                listView.setLoadState(2);
            }
        });
    }
}
