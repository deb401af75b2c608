/*
 * Shows a paged list of buy or sell trade records for the current access token. getInstance hands
 * out one of two static fragment instances, one per type. onCreateView attaches a
 * TradeRecordAdapter over recordList to a GeneralListView, registers this fragment as its load
 * listener, and starts loading. onLoadData sends each requested page to the buy or sell request
 * according to type. Responses clear recordList on page 1, append new records, and report the
 * result through setLoadState. Callbacks that arrive after the view is destroyed return early
 * because listView is null.
 */
package com.dorlerio.dorlerio.market.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.model.market.TradeRecord;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.view.GeneralListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeRecordFragment extends Fragment implements GeneralListView.OnLoadDataListener {
    /**
     * Values used by getInstance and by the routing in onLoadData. Any other type value makes
     * onLoadData request nothing.
     */
    public static final int TYPE_BUY = 1;
    public static final int TYPE_SELL = 2;

    private int type = TYPE_BUY;
    /**
     * Shared with the adapter by reference, so records appended here appear without building a new
     * adapter.
     */
    private ArrayList<TradeRecord> recordList = new ArrayList<>();
    private GeneralListView listView;

    // One shared fragment instance per record type
    public static TradeRecordFragment getInstance(int type) {
        // Defaults to the buy instance. Only TYPE_SELL switches to the sell instance, so
        // getInstance(7) returns the buy fragment with type TYPE_BUY.
        TradeRecordFragment fragment = TradeRecordFragmentBuyHolder.INSTANCE;
        fragment.type = TYPE_BUY;
        if (type == TYPE_SELL) {
            fragment = TradeRecordFragmentSellHolder.INSTANCE;
            fragment.type = TYPE_SELL;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // When the fragment is recreated from saved state, the saved type replaces the
            // default, with the current type as the fallback if the key is absent.
            type = savedInstanceState.getInt("type", type);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that request callbacks arriving after the view is gone skip all list-view
        // work.
        listView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_record, container, false);

        listView = (GeneralListView) view.findViewById(R.id.trade_record_list);
        // A new adapter is built for each view but over the same recordList, so earlier records
        // stay until a page-1 response clears them.
        listView.setAdapter(new TradeRecordAdapter(getContext(), recordList));
        listView.setOnLoadDataListener(this);

        // The load listener is registered before loading starts.
        listView.startLoadData();

        return view;
    }

    @Override
    public void onLoadData(int page) {
        if (type == TYPE_BUY) {
            loadBuyData(page);
        } else if (type == TYPE_SELL) {
            loadSellData(page);
        }
    }

    private void loadBuyData(final int page) {
        MarketApi.getBuyRecord(getContext(), Token.getLocalAccessToken(getContext()), page,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        // TypeToken keeps the generic element type, so Gson builds an ArrayList of
                        // TradeRecord rather than untyped maps.
                        Type moreDataType = new TypeToken<ArrayList<TradeRecord>>() {
                        }.getType();
                        ArrayList<TradeRecord> moreData = new Gson().fromJson(response.toString(),
                                moreDataType);
                        // The response is parsed before this check, but nothing touches the list
                        // or its view once the view is destroyed.
                        if (listView == null) {
                            return;
                        }
                        // Page 1 means a reload. The old records are cleared and the wrapper is
                        // notified before new ones are added, so a refresh does not duplicate
                        // rows.
                        if (page == 1) {
                            recordList.clear();
                            listView.getWrapper().notifyDataSetChanged();
                        }
                        // An empty page sets state 3. Otherwise the records are appended and state
                        // 4 is set, so page 2 with 10 records grows the list by 10.
                        if (moreData.size() == 0) {
                            listView.setLoadState(3);
                        } else {
                            recordList.addAll(moreData);
                            listView.setLoadState(4);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (listView == null) {
                            return;
                        }
                        // Any failure with a live view sets state 2.
                        listView.setLoadState(2);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        // The plain-text failure forwards to the JSON variant with a null body, so
                        // both failure paths end in state 2. The cast picks that overload.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                });
    }

    /**
     * Mirrors loadBuyData step for step but calls getSellRecord, with the same page-1 clearing and
     * load states.
     */
    private void loadSellData(final int page) {
        MarketApi.getSellRecord(getContext(), Token.getLocalAccessToken(getContext()), page,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        Type moreDataType = new TypeToken<ArrayList<TradeRecord>>() {
                        }.getType();
                        ArrayList<TradeRecord> moreData = new Gson().fromJson(response.toString(),
                                moreDataType);
                        if (listView == null) {
                            return;
                        }
                        if (page == 1) {
                            recordList.clear();
                            listView.getWrapper().notifyDataSetChanged();
                        }
                        if (moreData.size() == 0) {
                            listView.setLoadState(3);
                        } else {
                            recordList.addAll(moreData);
                            listView.setLoadState(4);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (listView == null) {
                            return;
                        }
                        listView.setLoadState(2);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                });
    }

    /**
     * The JVM builds INSTANCE once, when this holder class is first used, so each type gets
     * exactly one instance, created lazily.
     */
    private static class TradeRecordFragmentBuyHolder {
        private static TradeRecordFragment INSTANCE = new TradeRecordFragment();
    }

    private static class TradeRecordFragmentSellHolder {
        private static TradeRecordFragment INSTANCE = new TradeRecordFragment();
    }
}
