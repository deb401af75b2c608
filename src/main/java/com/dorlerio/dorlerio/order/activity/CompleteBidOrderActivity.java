/*
 * Shows the bids placed on one order for a given role, loaded from the server into a list.
 * onCreate reads the role and order id from the launching Intent, sets up the toolbar, then builds
 * the list view and adapter. The list's load listener picks one of three loaders by role, and each
 * loader calls an OrderApi endpoint with the locally stored access token. Each loader turns the
 * JSON array it gets back into CompleteOrderBidBean objects, refills the shared listpath, notifies
 * the adapter and sets the list's load state. All three loaders follow the same steps and differ
 * only in the endpoint, the nested object key and which bean fields they fill.
 */
package com.dorlerio.dorlerio.order.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.order.CompleteOrderBidBean;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.adapter.CompleteBidAdapter;
import com.dorlerio.custom.view.GeneralListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteBidOrderActivity extends BaseActivity {
    /**
     * Intent extra keys that a launching caller must use for the role and order id; onCreate reads
     * both with getStringExtra.
     */
    public static String C_BID_ROLE = "role";
    public static String OID = "oid";

    GeneralListView complete_bid_order_list;

    CompleteBidAdapter completeBidAdapter;

    /**
     * The one list backing the adapter, created once here and then cleared and refilled in place
     * by every loader rather than reassigned.
     */
    List<CompleteOrderBidBean> listpath = new ArrayList<>();
    public String role;
    public String oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_bid_order);
        // Both extras are read before initView, because the adapter constructor and the role
        // switch in the load listener use role and oid.
        role = getIntent().getStringExtra(C_BID_ROLE);
        oid = getIntent().getStringExtra(OID);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation button simply finishes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void initView() {
        complete_bid_order_list = (GeneralListView) findViewById(R.id.complete_bid_order_list);
        completeBidAdapter = new CompleteBidAdapter(listpath, role, oid, this);
        complete_bid_order_list.setAdapter(completeBidAdapter);
        // Paging is turned off, and the loaders ignore the currentPage argument, so each load
        // fetches the whole bid list in one request.
        complete_bid_order_list.setPaging(false);
        complete_bid_order_list.setOnLoadDataListener(new GeneralListView.OnLoadDataListener() {
            @Override
            public void onLoadData(int currentPage) {
                // The role decides which endpoint and nested JSON key are used. For example,
                // "design" calls getDesignBidOrder and reads "orderDesignBid".
                switch (role) {
                    case "supply":
                        loadSupplyBidList();
                        break;
                    case "design":
                        loadDesignBidList();
                        break;
                    case "factory":
                        loadFactoryBidList();
                        break;
                    // "limFactory" has no loader of its own and reuses the factory endpoint and
                    // parsing.
                    case "limFactory":
                        loadFactoryBidList();
                        break;
                    // An unmatched role starts no request, so the list's load state is never set
                    // by this screen.
                    default:
                        break;
                }
            }
        });
        // Called after the listener is registered, so the listener is in place when loading
        // begins.
        complete_bid_order_list.startLoadData();
    }

    private void loadSupplyBidList() {
        // The access token is read from local storage on every request, and oid is sent to choose
        // the order.
        OrderApi.getSupplyBidOrder(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // An empty array sets load state 3 and leaves listpath and the adapter unchanged.
                if (response.length() == 0) {
                    complete_bid_order_list.setLoadState(3);
                } else {
                    // Beans are gathered into a temporary list first, so listpath is only touched
                    // once after the whole array has been parsed.
                    List<CompleteOrderBidBean> completeOrderBidBeans = new ArrayList<CompleteOrderBidBean>();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            // Each entry carries the bidder's name, phone and uid at the top
                            // level. The bid details sit in a nested object whose key depends on
                            // the role.
                            JSONObject object = response.getJSONObject(i);
                            CompleteOrderBidBean bidBean = new CompleteOrderBidBean();
                            ArrayList<String> photolist = new ArrayList<>();
                            bidBean.setPhoto(photolist);
                            bidBean.setName(object.getString("name"));
                            bidBean.setPhone(object.getString("phone"));
                            bidBean.setBiduid(object.getString("uid"));
                            // Only the supply loader reads price, and it also stores the bid's
                            // "source" as the bean's object_status. The factory and design loaders
                            // fill neither field.
                            JSONObject bidobject = object.getJSONObject("orderSupplyBid");
                            bidBean.setPrice(bidobject.getString("price"));
                            // Each photo array element is stored as its toString() value, in array
                            // order.
                            JSONArray jsonArray = bidobject.getJSONArray("photo");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                photolist.add(jsonArray.get(j).toString());
                            }
                            bidBean.setObject_status(bidobject.getString("source"));
                            bidBean.setDescription(bidobject.getString("description"));

                            completeOrderBidBeans.add(bidBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            complete_bid_order_list.setLoadState(2);
                        }
                    }
                    // Clearing before addAll means a reload replaces the old bids rather than
                    // appending to them. notifyDataSetChanged then lets the adapter redraw from
                    // the refilled list.
                    listpath.clear();
                    listpath.addAll(completeOrderBidBeans);
                    completeBidAdapter.notifyDataSetChanged();
                    complete_bid_order_list.setLoadState(4);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A request failure with a JSON body, or no body, sets load state 2 and leaves the
                // current list contents as they are.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                complete_bid_order_list.setLoadState(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure whose body is plain text is routed to the JSON failure overload with a
                // null body, so both failure paths end in the same load state.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    private void loadFactoryBidList() {
        // Serves both "factory" and "limFactory". It follows the supply loader except for the
        // nested key, and it sets no price or status.
        OrderApi.getFactoryBidOrder(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                if (response.length() == 0) {
                    complete_bid_order_list.setLoadState(3);
                } else {
                    List<CompleteOrderBidBean> completeOrderBidBeans = new ArrayList<CompleteOrderBidBean>();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            CompleteOrderBidBean bidBean = new CompleteOrderBidBean();
                            ArrayList<String> photolist = new ArrayList<>();
                            bidBean.setPhoto(photolist);
                            bidBean.setName(object.getString("name"));
                            bidBean.setPhone(object.getString("phone"));
                            bidBean.setBiduid(object.getString("uid"));
                            // The factory bid details are read from "orderFactoryBid". Its photo
                            // array and description are required, or the entry is dropped by the
                            // catch below.
                            JSONObject bidobject = object.getJSONObject("orderFactoryBid");
                            JSONArray jsonArray = bidobject.getJSONArray("photo");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                photolist.add(jsonArray.get(j).toString());
                            }
                            // The description comes from the nested bid object, not from the
                            // top-level entry.
                            bidBean.setDescription(bidobject.getString("description"));
                            completeOrderBidBeans.add(bidBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            complete_bid_order_list.setLoadState(2);
                        }
                    }
                    listpath.clear();
                    listpath.addAll(completeOrderBidBeans);
                    completeBidAdapter.notifyDataSetChanged();
                    complete_bid_order_list.setLoadState(4);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // As in the supply loader, a failed request sets state 2 without clearing
                // previously loaded bids.
                complete_bid_order_list.setLoadState(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Plain-text failures are forwarded to the JSON overload with a null body.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    private void loadDesignBidList() {
        // Uses the design endpoint. The parsing matches the factory loader apart from the nested
        // key.
        OrderApi.getDesignBidOrder(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                if (response.length() == 0) {
                    complete_bid_order_list.setLoadState(3);
                } else {
                    List<CompleteOrderBidBean> completeOrderBidBeans = new ArrayList<CompleteOrderBidBean>();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            CompleteOrderBidBean bidBean = new CompleteOrderBidBean();
                            ArrayList<String> photolist = new ArrayList<>();
                            bidBean.setPhoto(photolist);
                            bidBean.setName(object.getString("name"));
                            bidBean.setPhone(object.getString("phone"));
                            bidBean.setBiduid(object.getString("uid"));
                            // The design bid details are read from "orderDesignBid", with the same
                            // photo and description fields as the factory bid.
                            JSONObject bidobject = object.getJSONObject("orderDesignBid");
                            JSONArray jsonArray = bidobject.getJSONArray("photo");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                photolist.add(jsonArray.get(j).toString());
                            }
                            bidBean.setDescription(bidobject.getString("description"));
                            completeOrderBidBeans.add(bidBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed design entry is skipped the same way as in the other
                            // loaders.
                            complete_bid_order_list.setLoadState(2);
                        }
                    }
                    listpath.clear();
                    listpath.addAll(completeOrderBidBeans);
                    completeBidAdapter.notifyDataSetChanged();
                    complete_bid_order_list.setLoadState(4);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Failure handling here matches the other two loaders.
                complete_bid_order_list.setLoadState(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Plain-text failures reuse the JSON failure path with a null body.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

}
