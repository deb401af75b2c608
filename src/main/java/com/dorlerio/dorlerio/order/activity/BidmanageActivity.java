/*
 * Lists the bids on one order. onCreate reads the order id from the intent, sets up the toolbar,
 * binds a BidmanagelistAdapter to bidlist and then calls loadBids. loadBids asks
 * OrderApi.getBidFactory for the bidders with the local access token, turns each array element
 * into a BidManageBean and tells the adapter that the list changed. The activity and the adapter
 * share one bidlist, so rows appear only after the callback has added to it.
 */
package com.dorlerio.dorlerio.order.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.adapter.BidmanagelistAdapter;
import com.dorlerio.dorlerio.order.bean.BidManageBean;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bid management of one of my older orders (extra order_id): the factories that bid on it, each
 * with its remark and a way to its factory profile.
 */
public class BidmanageActivity extends BaseActivity {
    /**
     * Intent extra key under which callers pass the order id.
     */
    public static final String ORDER_ID = "order_id";
    /**
     * Read once in onCreate and used both for the request and by the adapter; null if the extra
     * was missing.
     */
    String oid;
    /**
     * Created empty and handed to the adapter, which reads this same list, so entries added later
     * show up after notifyDataSetChanged.
     */
    List<BidManageBean> bidlist = new ArrayList<>();
    BidmanagelistAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bidmanage);
        oid = getIntent().getStringExtra(ORDER_ID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_bidmanage_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // A thin white arrow drawable used as the toolbar's back icon.
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
        // The adapter also receives the order id, so each row it builds can refer to this order.
        adapter = new BidmanagelistAdapter(this, bidlist, oid);
        ((ListView) findViewById(R.id.activity_bidmanage_listview)).setAdapter(adapter);
        // Called after the adapter is set, so the callback's notifyDataSetChanged updates a list
        // that is already bound.
        loadBids();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the activity through AppManager; the event still goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadBids() {
        // Sends the order id with the cached access token; the reply is expected to be a JSON
        // array, one object per bidder.
        OrderApi.getBidFactory(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // The try is inside the loop, so an element missing a key is skipped and the rest
                // are still added; for example, if the second of three lacks commit, two rows
                // appear.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        BidManageBean bean = new BidManageBean();
                        bean.setUid(object.getString("uid"));
                        // The reply key factoryName is stored through setFactoruName, spelled as
                        // the bean spells it.
                        bean.setFactoruName(object.getString("factoryName"));
                        bean.setFactoryType(object.getString("factoryType"));
                        bean.setPhoto(object.getString("photo"));
                        // Each element must carry uid, factoryName, factoryType, photo and commit;
                        // getString throws for any missing one, and that element is dropped.
                        bean.setCommit(object.getString("commit"));
                        bidlist.add(bean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called once after the whole array is read, so the list redraws once and not once
                // per bid.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The HTTP status code goes in front of the message; the list stays as it was,
                // empty on a first load.
                Toast.makeText(BidmanageActivity.this, statusCode + " : 获取投标失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
