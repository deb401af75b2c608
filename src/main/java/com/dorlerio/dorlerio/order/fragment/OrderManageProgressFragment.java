/*
 * Lists orders fetched through OrderApi with list flag "0", in the same way as the history list
 * but with its own layout and adapter. onCreateView inflates the view and initView connects the
 * GeneralListView, the adapter and a page-load listener, then requests the first page. The
 * listener hands each page number to loadListData, whose handler builds OrderManageBean rows from
 * the JSON array and appends them to listpath, the list the adapter also holds. A page of "1"
 * empties listpath before new rows arrive. onResume reloads the view, which initView must already
 * have created.
 */
package com.dorlerio.dorlerio.order.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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

public class OrderManageProgressFragment extends Fragment {

    GeneralListView orderProgressManageView;
    /**
     * Created once in the constructor and passed by reference to the adapter, so changes to it
     * show up in the list.
     */
    List<OrderManageBean> listpath;

    OrderManagerListAdapter orderManagerListAdapter;

    public OrderManageProgressFragment() {
        listpath = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs the view assigned in initView; onCreateView runs before onResume in the Fragment
        // lifecycle.
        orderProgressManageView.reloadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_manage_progress, container, false);
        initView(view);
        return view;
    }

    public void initView(View view)
    {
        orderProgressManageView = (GeneralListView) view.findViewById(R.id.order_manage_progress_list);
        orderProgressManageView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The "0" flag here matches the one sent with each request in loadListData.
        orderManagerListAdapter = new OrderManagerListAdapter(getContext(), listpath,"0");
        orderProgressManageView.setAdapter(orderManagerListAdapter);
        orderProgressManageView.setOnLoadDataListener(new GeneralListView.OnLoadDataListener() {
            @Override
            public void onLoadData(int currentPage) {
                // The page number becomes a String so the handler can compare it with "1" to
                // detect a first-page load.
                loadListData(String.valueOf(currentPage));
            }
        });
        orderProgressManageView.startLoadData();
    }


    public void loadListData(String currentPage)
    {
        // The token comes from local storage on each call, together with the page number and the
        // "0" list flag.
        OrderApi.getorderManageList(getContext(), Token.getLocalAccessToken(getContext()), currentPage, "0", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(i, headers, jsonArray);
                // Skips a response that lands after the fragment lost its Context, since
                // Profile.getLocal needs one.
                if (getContext() == null) {
                    return;
                }
                List<OrderManageBean> listtemp = new ArrayList<OrderManageBean>();
                for (int j = 0; j < jsonArray.length(); j++)
                {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        OrderManageBean orderManageBean = new OrderManageBean();
                        // Keeps only the first photo as the avatar; an empty photo array leaves it
                        // unset.
                        if(jsonObject.getJSONArray("photo").length() != 0) {
                            orderManageBean.setAvator_photo(jsonObject.getJSONArray("photo").get(0).toString());
                        }
                        // "factory" and "bidFactory" rows with a credit other than "-1" become
                        // "limFactory" or "bidLimFactory" and also carry the contract; e.g.
                        // "factory" with credit "0" becomes "limFactory". Every other orderType is
                        // stored as received.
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
                        // The status string must parse as an int.
                        orderManageBean.setSubStatus(Integer.parseInt(jsonObject.getString("status")));
                        // Marks the row "0" when its userUid equals the local profile uid as text,
                        // otherwise "1".
                        if (jsonObject.getString("userUid").equals(String.valueOf(Profile.getLocal(getContext()).getUid())))
                            orderManageBean.setOwner("0");
                        else
                            orderManageBean.setOwner("1");

                        listtemp.add(orderManageBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // One bad element ends the handler: the view gets state 2, a toast
                        // appears, and no row from this page reaches listpath.
                        orderProgressManageView.setLoadState(2);
                        Toast.makeText(getContext(), "解析失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Clearing on page "1" goes through the view's getWrapper() adapter, so the
                // display is refreshed before the new rows are appended.
                if (currentPage.equals("1")) {
                    listpath.clear();
                    orderProgressManageView.getWrapper().notifyDataSetChanged();
                }
                // Judged on the parsed rows; since a parse error already returned, this equals the
                // raw array being empty.
                if (listtemp.size() == 0)
                    orderProgressManageView.setLoadState(3);
                else {
                    listpath.addAll(listtemp);
                    orderProgressManageView.setLoadState(4);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Both failure callbacks arrive here, marking state 2 without touching listpath.
                orderProgressManageView.setLoadState(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Forwards a plain-text failure to the overload above with a null JSON body.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

}
