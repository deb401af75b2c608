/*
 * Shows the news home screen: a ListView whose header holds a banner carousel, two top headlines,
 * today's month and day, and links to the news-type chooser and the latest-news list. The list
 * body shows five news items. The three loaders, loadBanner, loadTopData and loadNewsData, follow
 * one pattern. Each first reads a JSON string from Cache under a fixed key and, on a hit, parses
 * it with Gson and fills the views. On a miss while offline it shows a toast and stops. Otherwise
 * it requests the server, caches the raw response for 1800 seconds, then parses it and fills the
 * views. bannerList and newsItemList are shared with their adapters and refilled in place before
 * each notify.
 */
package com.dorlerio.dorlerio.market.fashion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.ConfigApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.config.Banner;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.cache.Cache;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.loopview.LoopView;
import com.dorlerio.loopview.SimpleIndicator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FashionNewsActivity extends BaseActivity {
    private ListView newsList;
    private LoopView loopView;
    private SimpleIndicator indicator;
    private View headerView;
    private ImageView menuView;
    private TextView top1View;
    private TextView desc1View;
    private TextView top2View;
    private TextView desc2View;
    private TextView texTime;
    private FashionNewsAdapter newsAdapter;
    /**
     * The same instance is handed to FashionNewsAdapter, so refilling it in place updates the
     * list.
     */
    private ArrayList<NewsItemBean> newsItemList;
    private TextView moreView;
    /**
     * Created up front because LoopViewAdapter.getCount reads it before any banner loads.
     */
    private List<Banner> bannerList = new ArrayList<>();
    private LoopViewAdapter loopViewAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fashion_news);
        initToolbar();
        initView();
    }

    /* 初始化Toolbar*/
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void initView() {
        newsList = (ListView)findViewById(R.id.fashion_news_list);
        // The null check limits setup to one run per instance. The header is added before
        // setAdapter, which older Android versions require.
        if(headerView==null){
            headerView = LayoutInflater.from(this).inflate(R.layout.activity_fashion_news_header,newsList,false);
            newsList.addHeaderView(headerView);
            loopView = (LoopView)headerView.findViewById(R.id.fashion_news_loop);
            top1View = (TextView)headerView.findViewById(R.id.tex_fashion_news_top1);
            desc1View = (TextView)headerView.findViewById(R.id.tex_fashion_news_desc1);
            desc2View = (TextView)headerView.findViewById(R.id.tex_fashion_news_desc2);
            top2View = (TextView)headerView.findViewById(R.id.tex_fashion_news_top2);
            indicator = (SimpleIndicator)headerView.findViewById(R.id.fashion_news_indicator);
            moreView = (TextView)headerView.findViewById(R.id.fashion_info_more);
            menuView = (ImageView)headerView.findViewById(R.id.iv_fashion_news_menu);
            texTime = (TextView)headerView.findViewById(R.id.txt_fashion_news_time);
            // Month and day, two digits each, in the default time zone.
            texTime.setText(getTaday());
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到新闻进行选择
                    startActivity(new Intent(FashionNewsActivity.this, NewsTypesActivity.class));
                }
            });
            //查看更多点击实现
           moreView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   //跳转到新闻列表页面
                   Intent intent = new Intent(FashionNewsActivity.this, NewsListActivity.class);
                   //传递一个最新的参数
                   intent.putExtra("category_flag","最新");
                   startActivity(intent);
               }
           });

            newsItemList = new ArrayList<>();
            newsAdapter = new FashionNewsAdapter(this,newsItemList);
            newsList.setAdapter(newsAdapter);

            // The adapter must exist before loadBanner, which may call notifyDataSetChanged at
            // once on a cache hit.
            loopViewAdapter = new LoopViewAdapter();
            loopView.setAdapter(loopViewAdapter);
            loopView.setScrollTime(250);
            loopView.setIndicator(indicator);
            loopView.setAutoScroll(5000);

            // The loaders run only after both adapters are attached, since any of them may fill
            // views synchronously from the cache.
            loadBanner();
            loadTopData();
            loadNewsData();
        }
    }

    private String getTaday() {
        SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("MM月dd日");
        String    date    =    sDateFormat.format(new    Date());
        return date;
    }

    /* 加载顶部两个新闻*/
    private void loadTopData() {
        // TypeToken keeps the generic list type so Gson builds NewsItemBean objects.
        final Type newsType = new TypeToken<ArrayList <NewsItemBean>>() {}.getType();
        // The key mirrors the request path and parameters and must match the key used in put
        // below.
        String valueString = Cache.get(FashionNewsActivity.this).getAsString("/api/top?page=1&limit=2");

        if(valueString != null) {
            ArrayList<NewsItemBean> moreData = new Gson().fromJson(valueString, newsType);
            // Both headlines need at least two items; with fewer, the four views keep their
            // current text.
            if(moreData != null && moreData.size() >= 2) {
                top1View.setText(moreData.get(0).getTitle());
                desc1View.setText(moreData.get(0).getDiscription());

                top2View.setText(moreData.get(1).getTitle());
                desc2View.setText(moreData.get(1).getDiscription());
            }
        }else {
            // With no cache hit and no network, nothing is requested and the headlines stay unset.
            if(!DeviceUtils.isNetConnected(this)){
                Toast.makeText(FashionNewsActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
                return;
            }

            RequestParams params = new RequestParams();
            params.put("access_token", Token.getLocal(this).getAccessToken());
            params.put("page",1);
            params.put("limit",2);
            Client.getAppClient().get(FashionNewsActivity.this, Client.getNewsHostName()+"/api/top", params, new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    if(response != null){
                        // 1800 seconds is 30 minutes; within that window the next load skips the
                        // network.
                        Cache.get(FashionNewsActivity.this).put("/api/top?page=1&limit=2", response.toString(), 1800);//30分钟

                        ArrayList<NewsItemBean> moreData = new Gson().fromJson(response.toString(),newsType);

                        if(moreData != null && moreData.size()>=2) {
                            top1View.setText(moreData.get(0).getTitle());
                            desc1View.setText(moreData.get(0).getDiscription());

                            top2View.setText(moreData.get(1).getTitle());
                            desc2View.setText(moreData.get(1).getDiscription());
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Failure only calls super, so the headline views stay unchanged.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    /*加载banner图片*/
    private void loadBanner(){
        final Type bannerType = new TypeToken<ArrayList<Banner>>() {}.getType();
        String value = Cache.get(FashionNewsActivity.this).getAsString("/config/ad/news");//从缓存里获取值
        if(value != null) {
            List<Banner> moreData = new Gson().fromJson(value, bannerType);
            // An empty list keeps the current banners; otherwise the list is replaced and the
            // carousel redrawn.
            if(moreData.size() > 0) {
                bannerList.clear();
                bannerList.addAll(moreData);
                loopViewAdapter.notifyDataSetChanged();
            }
        }else {
            if(!DeviceUtils.isNetConnected(FashionNewsActivity.this)){
                Toast.makeText(FashionNewsActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
                return;
            }

            // Requests the banner list for the "news" position with the local access token.
            ConfigApi.getBannerList(FashionNewsActivity.this, Token.getLocal(this).getAccessToken(), "news",new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Type bannerType = new TypeToken<ArrayList<Banner>>() {}.getType();
                    // The raw body is cached first, so a later load within 30 minutes parses it
                    // from Cache.
                    Cache.get(FashionNewsActivity.this).put("/config/ad/news", new String(responseBody), 1800);
                    List<Banner> moreData = new Gson().fromJson(new String(responseBody), bannerType);
                    if(moreData.size() > 0) {
                        bannerList.clear();
                        bannerList.addAll(moreData);
                        loopViewAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }

    /* 加载新闻数据*/
    private void loadNewsData(){
        final Type newsType = new TypeToken<ArrayList <NewsItemBean>>() {}.getType();
        // Five items from page 1, matching the key used in put below.
        String valueString = Cache.get(FashionNewsActivity.this).getAsString("/api/category?page=1&limit=5");
        if(valueString != null) {
            ArrayList<NewsItemBean> moreData = new Gson().fromJson(valueString, newsType);

            // Unlike the banners, the list is replaced even when the parsed result is empty.
            newsItemList.clear();
            newsItemList.addAll(moreData);
            newsAdapter.notifyDataSetChanged();
        }else {
            if(!DeviceUtils.isNetConnected(this)){
                Toast.makeText(FashionNewsActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
                return;
            }
            RequestParams params = new RequestParams();
            params.put("access_token", Token.getLocal(this).getAccessToken());
            params.put("page", 1);
            params.put("limit", 5);
            Client.getAppClient().get(FashionNewsActivity.this, Client.getNewsHostName()+"/api/category", params, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    if(response != null){
                        Cache.get(FashionNewsActivity.this).put("/api/category?page=1&limit=5", response.toString(), 1800);//30分钟

                        ArrayList<NewsItemBean> moreData = new Gson().fromJson(response.toString(),newsType);

                        newsItemList.clear();
                        newsItemList.addAll(moreData);
                        newsAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fashion_news,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.fashion_news_search) {
            // The search item opens NewsSearchActivity. Any other item, the home/up button
            // included, calls AppManager's no-argument finishActivity.
            startActivity(new Intent(this,NewsSearchActivity.class));
        }else {
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /*轮播器数据适配器*/
    private class LoopViewAdapter extends PagerAdapter {
        /**
         * Created lazily from the first container's context.
         */
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's root view also serves as its key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (inflater == null) {
                inflater = LayoutInflater.from(container.getContext());
            }

            View rootView = inflater.inflate(R.layout.banner_item, container, false);
            SimpleDraweeView imgView = (SimpleDraweeView) rootView.findViewById(R.id.layout_banner_item_img);
            // Height follows width at 2.5 to 1, so a width of 1000 px gives a height of 400 px.
            imgView.setAspectRatio(2.5f);
            imgView.setImageURI(Uri.parse(bannerList.get(position).getImg()));

            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view is removed, and System.gc() then asks the VM to run a collection.
            container.removeView((View) object);
            System.gc();
        }
    }
}
