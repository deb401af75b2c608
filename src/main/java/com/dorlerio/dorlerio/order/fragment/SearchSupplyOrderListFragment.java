/*
 * Shows a paged list of supply orders that match a search keyword and type. getNewInstance stores
 * both in the arguments, onCreate reads them back, and initView attaches the adapter over
 * listapth. GeneralListView then drives loading by calling loadListData with page numbers.
 * loadListData parses the JSON array into beans, marks each bean as owned or not by comparing its
 * userUid with the local profile, and reports the outcome through setLoadState. reloadSearch swaps
 * in new terms and asks the list to load again.
 */
package com.dorlerio.dorlerio.order.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.model.order.SearchSupplyOrderBean;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.adapter.SearchSupplyListAdapter;
import com.dorlerio.custom.view.GeneralListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSupplyOrderListFragment extends Fragment {

    GeneralListView order_search_supply_list;
    SearchSupplyListAdapter searchSupplyListAdapter;
    /**
     * Rows shown by the adapter. The same instance is passed to it, so it is only cleared and
     * appended in place.
     */
    List<SearchSupplyOrderBean> listapth = new ArrayList<>();
    public static String SEARCH_TYPE = "search_type";
    public static String KEYWORD = "keyword";
    public String keyw;
    public String type;

    /**
     * Puts the search type and keyword into the arguments, where onCreate reads them and where
     * they survive fragment recreation.
     */
    public static SearchSupplyOrderListFragment getNewInstance(String search_type, String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_TYPE, search_type);
        bundle.putString(KEYWORD, keyword);
        SearchSupplyOrderListFragment fragment = new SearchSupplyOrderListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to empty strings.
        type = getArguments().getString(SEARCH_TYPE,"");
        keyw = getArguments().getString(KEYWORD,"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_supply_order_list, container,false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        order_search_supply_list = (GeneralListView) view.findViewById(R.id.order_search_supply_list);
        searchSupplyListAdapter = new SearchSupplyListAdapter(listapth, getContext());
        order_search_supply_list.setAdapter(searchSupplyListAdapter);
        order_search_supply_list.setLayoutManager(new LinearLayoutManager(getContext()));
        order_search_supply_list.setOnLoadDataListener(new GeneralListView.OnLoadDataListener() {
            @Override
            public void onLoadData(int LoadMorePage) {
                loadListData(String.valueOf(LoadMorePage));
            }
        });
        // Starts the first load; GeneralListView supplies the page number that reaches
        // loadListData.
        order_search_supply_list.startLoadData();
    }

    /**
     * The new keyword and type are picked up by the next loadListData call that reloadData
     * triggers. Old rows are dropped first. A tab whose view is not made yet loads them when it
     * is.
     */
    public void reloadSearch(String keyword,String typer) {
        keyw = keyword;
        type = typer;
        // The arguments are updated as well, so a recreated fragment searches with the new terms.
        getArguments().putString(KEYWORD, keyword);
        getArguments().putString(SEARCH_TYPE, typer);
        listapth.clear();
        if (order_search_supply_list != null) {
            order_search_supply_list.reloadData();
        }
    }

    /**
     * Page "1" replaces the rows and any other page appends to them. The load states set here are
     * 3 for an empty page, 2 for a failure or parse error, and 4 after rows are added.
     */
    public void loadListData(final String page) {
        OrderApi.getSearchSupplyOrderList(getContext(), Token.getLocalAccessToken(getContext()), keyw, type, page, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The response can arrive after the fragment has lost its context; in that case
                // the result is dropped.
                if (getContext() == null) {
                    return;
                }
                if (response.length() == 0) {
                    order_search_supply_list.setLoadState(3);
                } else {
                    List<SearchSupplyOrderBean> searchSupplyOrderBeans = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            SearchSupplyOrderBean searchBean = new SearchSupplyOrderBean();
                            // Only the first photo is kept; an empty photo array leaves the bean's
                            // photo unset.
                            JSONArray photoArray = object.getJSONArray("photo");
                            if (photoArray.length() != 0) {
                                searchBean.setPhoto(photoArray.get(0).toString());
                            }
                            searchBean.setCreateAt(object.getString("createdAt"));
                            searchBean.setAmount(object.getString("amount"));
                            searchBean.setUnit(object.getString("unit"));
                            searchBean.setId(object.getString("id"));
                            searchBean.setName(object.getString("name"));
                            searchBean.setType(object.getString("type"));
                            searchBean.setStatus(object.getString("status"));
                            searchBean.setBidWinnerId(object.getString("orderWinnerId"));
                            searchBean.setUid(object.getString("userUid"));
                            searchSupplyOrderBeans.add(searchBean);
                            // The owner flag is "0" when the order's userUid equals the local
                            // profile's uid, and "1" otherwise. The bean is already in the list,
                            // so setting the flag afterwards still shows in the row.
                            if (object.getString("userUid").equals(String.valueOf(Profile.getLocal(getContext()).getUid()))) {
                                searchBean.setOwner("0");
                            } else {
                                searchBean.setOwner("1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // One malformed object aborts the whole page: nothing from it is added
                            // and the list shows state 2.
                            order_search_supply_list.setLoadState(2);
                            return;
                        }
                    }
                    // Rows change only after the whole page has parsed.
                    if (page.equals("1")) {
                        listapth.clear();
                        searchSupplyListAdapter.notifyDataSetChanged();
                    }
                    listapth.addAll(searchSupplyOrderBeans);
                    searchSupplyListAdapter.notifyDataSetChanged();
                    order_search_supply_list.setLoadState(4);
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                order_search_supply_list.setLoadState(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // String error bodies are routed to the JSONObject overload, so this failure ends
                // in the same state 2.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Array error bodies take the same route to state 2.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

}
