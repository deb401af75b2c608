/*
 * Lists the quotes on one material purchase order, identified by the oid extra, and lets the buyer
 * pick the winner. onCreate wires the back and choose buttons, then fetches the quotes into
 * bidlist, the list shared with the adapter. The adapter also receives the oid and holds the
 * current choice. chooseWinner reads that choice, closes the order with it, and finishes the
 * screen on success.
 */
package com.dorlerio.dorlerio.material.buy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MaterialApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.material.buy.adapter.MaterialBidmanagelistAdapter;
import com.dorlerio.dorlerio.material.buy.bean.MaterialBidManageBean;
import com.dorlerio.dorlerio.model.user.Token;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bid management of one of my material purchase orders (extra oid): the quotes on it; choosing
 * one closes the order with that bidder as the winner.
 */
public class MaterialBidmanageActivity extends BaseActivity {
    public static final String OID = "oid";
    String oid;
    /**
     * Filled by the fetch in onCreate; the adapter reads this same list object.
     */
    List<MaterialBidManageBean> bidlist = new ArrayList<>();
    MaterialBidmanagelistAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_bidmanage);
        // Read before the adapter and the fetch below, since both use it.
        oid = getIntent().getStringExtra(OID);
        findViewById(R.id.activity_material_bidmanage_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getInstance().finishActivity();
            }
        });
        adapter = new MaterialBidmanagelistAdapter(this, bidlist, oid);
        ((ListView) findViewById(R.id.activity_material_bidmanage_listview)).setAdapter(adapter);
        findViewById(R.id.activity_material_bidmanage_button_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseWinner();
            }
        });
        MaterialApi.getMaterialBid(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Gson maps the reply array onto beans, which are appended to the list the adapter
                // already holds before it is told to redraw.
                List<MaterialBidManageBean> bids = new Gson().fromJson(response.toString(), new TypeToken<List<MaterialBidManageBean>>() { }.getType());
                bidlist.addAll(bids);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Shows the status code before the message, e.g. "404 : 获取报价失败".
                Toast.makeText(MaterialBidmanageActivity.this, statusCode + " : 获取报价失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void chooseWinner() {
        String winner;
        try {
            // getChoosewanted throws while no row has been chosen.
            winner = adapter.getChoosewanted();
        } catch (IndexOutOfBoundsException e) {
            // Nothing is sent to the server until a quote is chosen.
            Toast.makeText(this, "请先选择一个报价", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends the chosen winner with the order id. Success closes the screen; on failure the
        // screen stays open so the choice can be sent again.
        MaterialApi.colseMaterialBuyOrder(this, Token.getLocalAccessToken(this), oid, winner, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Toast.makeText(MaterialBidmanageActivity.this, "已选定报价", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(MaterialBidmanageActivity.this, statusCode + " : 选定报价失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
