/*
 * Shows a fixed list of eight news categories in a single-page GeneralListView. onCreate wires the
 * view, hands the shared categoryList to NewsTypeAdapter, registers this activity as the load
 * listener and starts a load. onLoadData builds the categories locally and makes no request, but
 * it only does so when DeviceUtils reports a network connection. Without one, it shows a toast and
 * leaves the list empty.
 */
package com.dorlerio.dorlerio.market.fashion;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.custom.view.GeneralListView;

import java.util.ArrayList;

public class NewsTypesActivity extends BaseActivity implements GeneralListView.OnLoadDataListener {
    private NewsTypeAdapter adapter;
    private GeneralListView listView;
    /**
     * Same list instance that the adapter receives in onCreate, so refilling it here changes what
     * the adapter was built with.
     */
    private ArrayList<NewsCategoryBean> categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_types_list);
        initToolbar();
        listView = (GeneralListView) findViewById(R.id.recycler_news_types_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        categoryList = new ArrayList<>();
        adapter = new NewsTypeAdapter(this, categoryList);
        listView.setAdapter(adapter);
        // Paging is off because all categories come from one local load.
        listView.setPaging(false);
        // The listener has to be registered before startLoadData so the load request reaches
        // onLoadData.
        listView.setOnLoadDataListener(this);
        listView.startLoadData();
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("文章类型");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onLoadData(int page) {

        // When offline, only a toast is shown and no load state is set, so the list keeps whatever
        // it showed before.
        if (!DeviceUtils.isNetConnected(this)) {
            Toast.makeText(this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<NewsCategoryBean> categoryArray = new ArrayList<>();
            // Each category is built with the first and last constructor arguments empty and only
            // the name and description filled.
            NewsCategoryBean categoryBeen1 = new NewsCategoryBean("", "男装", "色彩预测、款式趋势、热销单品实拍、品牌订货会、系列大片直推", "");
            NewsCategoryBean categoryBeen2 = new NewsCategoryBean("", "女装", "流行元素预测、时尚潮牌解析、品牌定会货、街拍潮流、电商TOP", "");
            NewsCategoryBean categoryBeen3 = new NewsCategoryBean("", "童装", "随时观看国内外热销单品、款式细节、童装设计、潮流趋势预测", "");
            NewsCategoryBean categoryBeen4 = new NewsCategoryBean("", "面料", "国际面料展会实况详情、面料工艺、色卡、设计细节", "");
            NewsCategoryBean categoryBeen5 = new NewsCategoryBean("", "行业", "洞悉服装产业行情、品牌咨询访谈、财报、交易、焦点", "");
            NewsCategoryBean categoryBeen6 = new NewsCategoryBean("", "娱乐", "明星时尚、娱乐星闻、奢侈品带动趋势", "");
            NewsCategoryBean categoryBeen7 = new NewsCategoryBean("", "设计师", "原创设计师访谈、品牌解析、设计之家", "");
            NewsCategoryBean categoryBeen8 = new NewsCategoryBean("", "吐槽", "有病区、有病得知、没病找事、病例分析、一吐为快", "");
            categoryArray.add(categoryBeen1);
            categoryArray.add(categoryBeen2);
            categoryArray.add(categoryBeen3);
            categoryArray.add(categoryBeen4);
            categoryArray.add(categoryBeen5);
            categoryArray.add(categoryBeen6);
            categoryArray.add(categoryBeen7);
            categoryArray.add(categoryBeen8);
            // Clearing first means a repeated load replaces the shared list instead of appending a
            // second copy of the eight entries.
            categoryList.clear();
            categoryList.addAll(categoryArray);
            adapter.addAll(categoryList);

            // Load state 4 is the same value GoodsListActivity sets after a non-empty page
            // arrives.
            listView.setLoadState(4);
        }
    }
}
