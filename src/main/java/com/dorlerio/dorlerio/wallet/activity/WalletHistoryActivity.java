/*
 * Lists the wallet's transactions page by page and opens a detail screen for a tapped row.
 * onCreate builds the toolbar and then the list. The list is given an adapter over historyList and
 * this activity as its load listener, and then starts loading. Each page arrives in onLoadData,
 * where the JSON reply is parsed into beans and written into the same historyList the adapter
 * reads. Page 1 empties that list first, so reloading from page 1 replaces the rows, while later
 * pages append to them.
 */
package com.dorlerio.dorlerio.wallet.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.WalletApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.model.wallet.WalletHistoryBean;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.dorlerio.wallet.adapter.WalletHistoryListAdapter;
import com.dorlerio.custom.view.GeneralListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * 钱包流水：分页列出钱包的每笔交易，点击条目进入交易详情
 */
public class WalletHistoryActivity extends BaseActivity implements GeneralListView.OnLoadDataListener {

    /**
     * Paged list view; the reply handlers of onLoadData report their outcome to it through
     * setLoadState.
     */
    private GeneralListView wallet_history_list;
    /**
     * The adapter is built over this exact instance and onLoadData only clears and appends to it,
     * so reassigning the field would leave the adapter showing an old list.
     */
    private ArrayList<WalletHistoryBean> historyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);

        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("钱包流水");
        setSupportActionBar(toolbar);
        // The arrow state turns the material menu drawable into a back arrow; tapping it only
        // finishes this activity.
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        wallet_history_list = (GeneralListView) findViewById(R.id.wallet_history_list);
        wallet_history_list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter sets no click action, so each bound row gets one here.
        wallet_history_list.setAdapter(new WalletHistoryListAdapter(historyList, this) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // The row's bean is captured per bind, so a click sends that row's values; a
                // recycled holder gets a new listener on its next bind, replacing the old one.
                final WalletHistoryBean bean = historyList.get(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen's type switch takes the usage values (charge, order, market, withDraw).
                        UIUtils.showWalletHistoryProfileActivity(WalletHistoryActivity.this, bean.getStatus(), bean.getUsage(),
                                bean.getAmount(), bean.getCreatedTime(), bean.get_id());
                    }
                });
            }
        });
        // The listener is attached before startLoadData is called, so the load it starts has this
        // activity to fetch pages through.
        wallet_history_list.setOnLoadDataListener(this);
        wallet_history_list.startLoadData();
    }

    @Override
    public void onLoadData(final int currentPage) {
        // The page number goes to the server as a string, together with the locally cached access
        // token.
        WalletApi.walletHistory(this, Token.getLocalAccessToken(this), String.valueOf(currentPage), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A TypeToken carries the full ArrayList<WalletHistoryBean> type, because a plain
                // class literal can't name the generic element type for Gson.
                ArrayList<WalletHistoryBean> newData = new Gson().fromJson(new String(responseBody),
                        new TypeToken<ArrayList<WalletHistoryBean>>() {
                        }.getType());
                // Page 1 clears the old rows first: refreshing a list of 10 rows with a 10-row
                // page 1 gives 10 rows, not 20.
                if (currentPage == 1) {
                    historyList.clear();
                    wallet_history_list.getWrapper().notifyDataSetChanged();
                }
                // An empty page adds nothing and sets load state 3; a page with rows is appended
                // and sets state 4.
                if (newData.size() == 0) {
                    wallet_history_list.setLoadState(3);
                } else {
                    historyList.addAll(newData);
                    wallet_history_list.setLoadState(4);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // State 2 is set for every failure, before the message is chosen.
                wallet_history_list.setLoadState(2);
                // A status of 0 means no HTTP response came back, so the message asks the user to
                // check the network; any server status gets the generic failure message.
                if (statusCode == 0) {
                    Toast.makeText(WalletHistoryActivity.this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WalletHistoryActivity.this, "获取钱包流水失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
