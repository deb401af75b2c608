/*
 * Shows a two-column grid of goods for the shop whose id is passed to newInstance, paged through
 * GeneralListView. onLoadData calls MarketApi.getShop for the requested page, parses the JSON
 * array into GoodsItem objects, and appends them to goodsList, the list handed to
 * OtherGoodsListAdapter. Page 1 replaces the contents, an empty page sets state 3, a non-empty
 * page sets 4, and failure sets 2. onDestroyView detaches and clears the view state so the next
 * onCreateView builds it again, and the handlers return early when listView is null so that late
 * responses are dropped.
 */
package com.dorlerio.dorlerio.market.seller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.market.mall.OtherGoodsListAdapter;
import com.dorlerio.dorlerio.model.market.GoodsItem;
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

public class OtherShopFragment extends Fragment implements GeneralListView.OnLoadDataListener {

    public static final String ID_FLAG = "id_flag";

    private View rootView;
    private GeneralListView listView;

    /**
     * Stays -1 when the fragment has no arguments.
     */
    private int id = -1;
    /**
     * This same instance is passed to the adapter's constructor and is only ever changed in place,
     * never reassigned.
     */
    private ArrayList<GoodsItem> goodsList = new ArrayList<>();

    private OtherGoodsListAdapter goodsListAdapter;

    public static OtherShopFragment newInstance(int id) {
        OtherShopFragment fragment = new OtherShopFragment();
        Bundle args = new Bundle();
        args.putInt(ID_FLAG, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getInt(ID_FLAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onDestroyView sets rootView to null, so this branch runs again for each new view and
        // calls startLoadData again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_other_shop, container, false);
            listView = (GeneralListView) rootView.findViewById(R.id.other_shop_list);
            // Span count 2 places two goods per row.
            listView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            goodsListAdapter = new OtherGoodsListAdapter(getActivity(), goodsList);
            listView.setAdapter(goodsListAdapter);
            listView.setOnLoadDataListener(this);
            listView.startLoadData();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null) {
            // Detaching the adapter and the listener before dropping the reference removes the
            // list view's links back to this fragment's data and callbacks.
            listView.setAdapter(null);
            listView.setOnLoadDataListener(null);
            listView = null;
        }
        // The rootView field is cleared, and the goods are dropped along with the adapter.
        rootView = null;
        // Emptied so a view created later starts with no stale goods; goodsListAdapter is built
        // again in onCreateView.
        goodsList.clear();
        goodsListAdapter = null;
        System.gc();
    }

    @Override
    public void onLoadData(final int page) {
        MarketApi.getShop(getActivity(), Token.getLocalAccessToken(getActivity()), id, page,
                new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // the view may have been destroyed while loading
                if (listView == null) {
                    return;
                }
                // The TypeToken keeps the element type so Gson builds GoodsItem objects.
                Type type = new TypeToken<ArrayList<GoodsItem>>() {}.getType();
                ArrayList<GoodsItem> list = new Gson().fromJson(response.toString(), type);
                // Page 1 clears the old goods and notifies the wrapper before any new items are
                // added.
                if (page == 1) {
                    goodsList.clear();
                    listView.getWrapper().notifyDataSetChanged();
                }
                // An empty page leaves goodsList unchanged and only sets state 3.
                if (list.size() == 0) {
                    // no more data
                    listView.setLoadState(3);
                } else {
                    goodsList.addAll(list);
                    listView.setLoadState(4);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The same guard as in onSuccess, so a failure arriving after the view is gone is
                // ignored.
                if (listView == null) {
                    return;
                }
                listView.setLoadState(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // A non-JSON error body takes the JSON overload with null, so it shares the same
                // guard and state 2.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
}
