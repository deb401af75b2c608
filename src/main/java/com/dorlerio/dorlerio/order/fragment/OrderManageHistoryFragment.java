/*
 * Shows a paged list of order records fetched through OrderApi with list flag "1" and rendered by
 * an OrderManagerListAdapter. onCreateView inflates the layout and initView wires the
 * GeneralListView to the adapter and a page-load listener, then starts the first load. Each page
 * request goes through loadListData, whose handler turns every JSON object into an OrderManageBean
 * and appends it to the shared listpath. A page of "1" clears listpath first, so a reload replaces
 * the rows instead of extending them. onResume depends on initView having already run from
 * onCreateView.
 */
package com.dorlerio.dorlerio.order.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.model.order.OrderManageBean;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.adapter.OrderManagerListAdapter;
import com.dorlerio.custom.view.GeneralListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManageHistoryFragment extends Fragment {

    GeneralListView orderHistoryManageView;
    OrderManagerListAdapter orderManagerListHistoryAdapter;
    /**
     * Backing rows, shared by reference with the adapter; created in the constructor and
     * afterwards only cleared or appended to, never replaced.
     */
    List<OrderManageBean> listpath;


    public OrderManageHistoryFragment() {
        listpath = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * 用于更换列表项状态
     */

    @Override
    public void onResume() {
        super.onResume();
        // The field is assigned in initView, which onCreateView calls; the Fragment lifecycle runs
        // onCreateView before onResume, so it is set by this point.
        orderHistoryManageView.reloadData();
    }

    /*
     fragment 加载视图

     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_manage_history, container, false);
        initView(view);
        return view;
    }


    public void initView(View view)
    {
        orderHistoryManageView = (GeneralListView) view.findViewById(R.id.order_manage_history_list);
        // The adapter receives listpath itself, so clear and addAll on the field change what it
        // shows once notifyDataSetChanged is called.
        orderManagerListHistoryAdapter = new OrderManagerListAdapter(getContext(), listpath,"1");
        orderHistoryManageView.setAdapter(orderManagerListHistoryAdapter);
        orderHistoryManageView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The view supplies the page number; it is turned into a String because onSuccess compares
        // it with "1" to decide whether to clear.
        orderHistoryManageView.setOnLoadDataListener(new GeneralListView.OnLoadDataListener() {
            @Override
            public void onLoadData(int currentPage) {
                loadListData(String.valueOf(currentPage));
            }
        });
        // Fires the first request through the listener registered above.
        orderHistoryManageView.startLoadData();
    }

    /**
     * 请求列表数据
     * @param currentPage
     */
    public void loadListData(String currentPage)
    {
        // Uses the same "1" flag as the adapter; the access token is read from local storage on
        // every request.
        OrderApi.getorderManageList(getContext(), Token.getLocalAccessToken(getContext()), currentPage, "1", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(i, headers, jsonArray);
                // The response can arrive after the fragment is detached; without a Context the
                // Profile lookup below cannot run, so the page is dropped.
                if (getContext() == null) {
                    return;
                }
                // Parsed rows collect here first, and listpath is changed only after the whole
                // array has been walked.
                List<OrderManageBean> listtemp = new ArrayList<OrderManageBean>();
                for (int j = 0; j < jsonArray.length(); j++)
                {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        OrderManageBean orderManageBean = new OrderManageBean();
                        // Only the first photo entry is kept; an empty array leaves the avatar
                        // unset.
                        if(jsonObject.getJSONArray("photo").length() != 0) {
                            orderManageBean.setAvator_photo(jsonObject.getJSONArray("photo").get(0).toString());
                        }
                        // For "factory" and "bidFactory", a credit other than "-1" picks the "lim"
                        // variant and also copies the contract; e.g. "bidFactory" with credit "30"
                        // becomes "bidLimFactory", while credit "-1" keeps "bidFactory". Other
                        // types pass through unchanged.
                        switch (jsonObject.getString("orderType"))
                        {
                            case "factory":
                                if (!jsonObject.getString("credit").equals("-1")) {
                                    orderManageBean.setContract(jsonObject.getString("contract"));
                                    orderManageBean.setOrder_type("limFactory");
                                }
                                else
                                {
                                    orderManageBean.setOrder_type("factory");
                                }
                                break;
                            case "bidFactory":
                                if (!jsonObject.getString("credit").equals("-1")) {
                                    orderManageBean.setContract(jsonObject.getString("contract"));
                                    orderManageBean.setOrder_type("bidLimFactory");
                                }
                                else
                                {
                                    orderManageBean.setOrder_type("bidFactory");
                                }
                                break;
                            default:
                                orderManageBean.setOrder_type(jsonObject.getString("orderType"));
                                break;
                        }
                        orderManageBean.setDate(jsonObject.getString("createdAt"));
                        orderManageBean.setOid(jsonObject.getString("id"));
                        orderManageBean.setUid(jsonObject.getString("userUid"));
                        orderManageBean.setBidWinnerId(jsonObject.getString("orderWinnerId"));
                        // status arrives as a string and is parsed with Integer.parseInt, so it
                        // must hold a decimal integer.
                        orderManageBean.setSubStatus(Integer.parseInt(jsonObject.getString("status")));
                        // Owner is "0" when the order's userUid equals the local profile uid as a
                        // string, otherwise "1"; e.g. local uid 42 and userUid "42" gives "0".
                        if (jsonObject.getString("userUid").equals(String.valueOf(Profile.getLocal(getContext()).getUid())))
                            orderManageBean.setOwner("0");
                        else
                            orderManageBean.setOwner("1");
                        listtemp.add(orderManageBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing or mistyped field drops only this row; the loop carries on
                        // with the next element after passing state 2 to the view.
                        orderHistoryManageView.setLoadState(2);
                    }
                }

                // A first-page response clears the old rows and notifies the adapter before the
                // new rows are added.
                if (currentPage.equals("1")) {
                    listpath.clear();
                    orderManagerListHistoryAdapter.notifyDataSetChanged();
                }
                // Emptiness is judged on the raw array rather than listtemp, so state 3 follows
                // only when the server returned no elements.
                if (jsonArray.length() == 0)
                    orderHistoryManageView.setLoadState(3);
                else {
                    listpath.addAll(listtemp);
                    orderManagerListHistoryAdapter.notifyDataSetChanged();
                    orderHistoryManageView.setLoadState(4);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Both failure overloads end here, setting load state 2 and leaving the rows
                // already shown in place.
                orderHistoryManageView.setLoadState(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Passes a string-body failure to the JSONObject overload with a null body, so
                // both failure kinds share one path.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }


}
