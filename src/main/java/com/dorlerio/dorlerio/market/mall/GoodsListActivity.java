/*
 * Lists the goods of one market in a two-column grid, with a search box and filter choosers.
 * Intent extras pick the market, the country (defaulting to "cn") and a time value. The search box
 * and each chooser write into keyword, type, part, province, city or priceOrder, then call
 * reloadData. onLoadData sends all of these fields, with the page number, to MarketApi.getMall and
 * parses the JSON array into GoodsItem objects that fill the adapter's list. The market extra must
 * be present, because initView calls market.equals on it.
 */
package com.dorlerio.dorlerio.market.mall;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.market.GoodsItem;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.view.CompoundNiceSpinner;
import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.custom.view.NiceSpinner;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity implements GeneralListView.OnLoadDataListener {
    /**
     * Which of these choosers is visible depends on the market and country; areaChooser is only
     * looked up for the fabric, accessory and machine markets.
     */
    private CompoundNiceSpinner compoundTypeChooser, areaChooser;
    private NiceSpinner simpleTypeChooser, priceOrderChooser;

    /**
     * Values compared against the MARKET_FLAG extra to decide which filters are built.
     */
    public static final String MARKET_FABRIC = "fabric";
    public static final String MARKET_DESIGN = "design";
    public static final String MARKET_ACCESSORY = "accessory";
    public static final String MARKET_MACHINE = "machine";
    private GeneralListView listView;

    /**
     * Filter fields sent with every page request; null means the filter is not applied, and each
     * starts out null until a chooser or the search box sets it.
     */
    private String keyword;
    private String province, city;
    private String type, part;
    public static final String MARKET_FLAG = "market_flag";
    public static final String COUNTRY_FLAG = "country_flag";
    public static final String TIME_FLAG = "time_flag";
    private String market;
    /**
     * This initializer is overwritten in onCreate by the extra, then restored to "cn" when the
     * extra is null or empty.
     */
    private String country = "cn";
    private String time;
    private String priceOrder;
    /**
     * Shared with the grid adapter; onLoadData clears and appends to this list in place.
     */
    private ArrayList<GoodsItem> goodsItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before a layout that may hold its drawee views is inflated,
        // so this comes before setContentView.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_goods_list);
        // The extras are read before initView, because initView branches on market and country and
        // starts the first load.
        market = getIntent().getStringExtra(MARKET_FLAG);
        country = getIntent().getStringExtra(COUNTRY_FLAG);
        time = getIntent().getStringExtra(TIME_FLAG);
        if (country == null || country.isEmpty()) {
            country = "cn";
        }
        initToolbar();
        iniSearcher();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void iniSearcher() {
        SearchView searchView = findViewById(R.id.goods_list_searcher);
        searchView.setSubmitButtonEnabled(true);
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        // Clears focus after de-iconifying so the query box does not grab focus as soon as the
        // screen opens.
        searchView.clearFocus();
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        EditText editTextView = (EditText) searchView.findViewById(R.id.search_src_text);
        // Uses reflection to set TextView's private mCursorDrawableRes to 0, which makes the
        // cursor take the text color. Any failure is only printed and leaves the default cursor.
        try {
            Field mCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(editTextView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query replaces the keyword and reloads from the first page.
                keyword = query;
                listView.reloadData();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not filter; only clearing the box drops the keyword and reloads, so
                // an empty box always shows the unfiltered list.
                if (newText.isEmpty()) {
                    keyword = null;
                    listView.reloadData();
                }
                return true;
            }
        });
    }

    private void initView() {
        listView = findViewById(R.id.base_mall_list);
        // Two items per row.
        listView.setLayoutManager(new GridLayoutManager(this, 2));
        listView.setAdapter(new OtherGoodsListAdapter(this, goodsItems));
        listView.setOnLoadDataListener(this);
        // The first load starts before any chooser is wired, so it runs with type, part and
        // priceOrder still null.
        listView.startLoadData();
        compoundTypeChooser = findViewById(R.id.goods_list_chooser_compound_type);
        simpleTypeChooser = findViewById(R.id.goods_list_chooser_simple_type);
        if (market.equals(MARKET_DESIGN)) {
            LogUtil.log("market equal design");
            // For design goods, the "cn" country gets the two-level type-and-part chooser and any
            // other country gets the flat type list.
            if (country.equalsIgnoreCase("cn")) {
                compoundTypeChooser.setVisibility(View.VISIBLE);
                simpleTypeChooser.setVisibility(View.GONE);
            } else {
                compoundTypeChooser.setVisibility(View.GONE);
                simpleTypeChooser.setVisibility(View.VISIBLE);
            }
            // Index order matters: positions 0 to 4 map, in the listeners below, to null, "male",
            // "female", "boy" and "girl".
            ArrayList<String> typeData = new ArrayList<String>();
            typeData.add("全部");
            typeData.add("男装");
            typeData.add("女装");
            typeData.add("男童");
            typeData.add("女童");
            ArrayList<String> partData1 = new ArrayList<String>() {
                {
                    add("全部");
                    add("上衣");
                    add("下衣");
                    add("套装");
                }
            };
            ArrayList<String> partData2 = new ArrayList<String>() {
                {
                    add("全部");
                    add("上衣");
                    add("下衣");
                    add("套装");
                }
            };
            ArrayList<String> partData3 = new ArrayList<String>() {
                {
                    add("全部");
                    add("上衣");
                    add("下衣");
                    add("套装");
                }
            };
            ArrayList<String> partData4 = new ArrayList<String>() {
                {
                    add("全部");
                    add("上衣");
                    add("下衣");
                    add("套装");
                }
            };
            ArrayList<ArrayList<String>> partData = new ArrayList<ArrayList<String>>();
            // Part lists line up with typeData by index; group 0 ("all") gets an empty child list,
            // so it is handled by the group click listener rather than by a child click.
            partData.add(new ArrayList<String>());
            partData.add(partData1);
            partData.add(partData2);
            partData.add(partData3);
            partData.add(partData4);
            compoundTypeChooser.attachDataSource(typeData, partData);

            compoundTypeChooser.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Only group 0 acts on a group click, clearing both type and part; the other
                    // groups return true without changing any filter.
                    if (groupPosition == 0) {
                        type = null;
                        part = null;
                        listView.reloadData();
                    }
                    return true;
                }
            });
            compoundTypeChooser.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Group picks the type and child picks the part, and the label joins both. For
                    // example, group 2 with child 1 gives type "female", part "top" and the label
                    // "女装上衣".
                    String typeStr = "";
                    String partStr = "";
                    if (groupPosition == 0) {
                        type = null;
                        typeStr = "";
                    } else if (groupPosition == 1) {
                        type = "male";
                        typeStr = "男装";
                    } else if (groupPosition == 2) {
                        type = "female";
                        typeStr = "女装";
                    } else if (groupPosition == 3) {
                        type = "boy";
                        typeStr = "男童";
                    } else if (groupPosition == 4) {
                        type = "girl";
                        typeStr = "女童";
                    }
                    // Child 0 is "all", so it clears part and adds nothing to the label.
                    if (childPosition == 0) {
                        part = null;
                        partStr = "";
                    } else if (childPosition == 1) {
                        part = "top";
                        partStr = "上衣";
                    } else if (childPosition == 2) {
                        part = "bottom";
                        partStr = "下衣";
                    } else if (childPosition == 3) {
                        part = "suit";
                        partStr = "套装";
                    }
                    compoundTypeChooser.setText(typeStr + partStr);
                    listView.reloadData();
                    return true;
                }
            });

            simpleTypeChooser.attachDataSource(typeData);
            simpleTypeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String typeStr = "";
                    // Each position sets type and the label; positions 0 to 3 also set part to
                    // null.
                    if (position == 0) {
                        type = null;
                        part = null;
                        typeStr = "全部";
                    } else if (position == 1) {
                        type = "male";
                        part = null;
                        typeStr = "男装";
                    } else if (position == 2) {
                        type = "female";
                        part = null;
                        typeStr = "女装";
                    } else if (position == 3) {
                        type = "boy";
                        part = null;
                        typeStr = "男童";
                    } else if (position == 4) {
                        type = "girl";
                        typeStr = "女童";
                    }
                    simpleTypeChooser.setText(typeStr);
                    listView.reloadData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else if (market.equals(MARKET_FABRIC)) {
            simpleTypeChooser.setVisibility(View.VISIBLE);
            simpleTypeChooser.attachDataSource(new ArrayList<String>() {
                {
                    add("全部类型");
                    // The ideographic spaces pad two-character labels to the width of the
                    // four-character ones.
                    add("针\u3000\u3000织");
                    add("梭\u3000\u3000织");
                    add("特种面料");
                }
            });
            simpleTypeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 1 to 3 map to "knit", "woven" and "special"; position 0 and any
                    // other value clear the type filter.
                    if (position == 1) {
                        type = "knit";
                    } else if (position == 2) {
                        type = "woven";
                    } else if (position == 3) {
                        type = "special";
                    } else {
                        type = null;
                    }
                    listView.reloadData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else if (market.equals(MARKET_MACHINE)) {
            simpleTypeChooser.setVisibility(View.VISIBLE);
            simpleTypeChooser.attachDataSource(new ArrayList<String>() {
                {
                    add("全部类型");
                    add("机械设备");
                    add("配\u3000\u3000件");
                }
            });
            simpleTypeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 1 maps to "machine", position 2 to "part", and anything else clears
                    // the filter.
                    if (position == 1) {
                        type = "machine";
                    } else if (position == 2) {
                        type = "part";
                    } else {
                        type = null;
                    }
                    listView.reloadData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        priceOrderChooser = findViewById(R.id.goods_list_chooser_price_order);
        priceOrderChooser.attachDataSource(new ArrayList<String>() {
            {
                add("默认排序");
                add("从低到高");
                add("从高到底");
            }
        });
        priceOrderChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 sends "desc"; both position 1 and the default position 0 send "asc".
                // priceOrder stays null only until the first selection.
                if (position == 1) {
                    priceOrder = "asc";
                } else if (position == 2) {
                    priceOrder = "desc";
                } else {
                    priceOrder = "asc";
                }
                listView.reloadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Design goods get no area filter, so province and city stay null for that market.
        if (market.equals(MARKET_FABRIC) || market.equals(MARKET_ACCESSORY) || market.equals(MARKET_MACHINE)) {
            areaChooser = findViewById(R.id.goods_list_chooser_area);
            areaChooser.setVisibility(View.VISIBLE);
            areaChooser.attachDataSource(AppConfig.provinceList, AppConfig.cityList);

            areaChooser.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // A group click only filters when the province has no cities: group 0 clears
                    // both fields, and any other city-less province sets the province with no
                    // city. Provinces that have cities are left to the child click listener.
                    if (AppConfig.cityList.get(groupPosition).isEmpty()) {
                        if (groupPosition == 0) {
                            province = null;
                            city = null;
                            areaChooser.setText("全部地区");
                        } else {
                            province = AppConfig.provinceList.get(groupPosition);
                            city = null;
                        }
                        if (AppConfig.cityList.get(groupPosition).isEmpty())
                            listView.reloadData();
                    }
                    return true;
                }
            });
            areaChooser.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Child 0 stands for the whole province: it sets city to an empty string
                    // rather than null and shows the province name. Any other child takes its city
                    // name from cityList at the same indexes.
                    province = AppConfig.provinceList.get(groupPosition);
                    if (childPosition == 0) {
                        city = "";
                        areaChooser.setText(province);
                    } else {
                        city = AppConfig.cityList.get(groupPosition).get(childPosition);
                    }
                    listView.reloadData();
                    return false;
                }
            });
        }

    }

    @Override
    public void onLoadData(final int page) {
        // Every filter field is passed as it currently stands, including nulls, together with the
        // page number that the list view requests.
        MarketApi.getMall(this, Token.getLocalAccessToken(this),
                market, priceOrder, keyword, province, city, page, type, part, country, time, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        Gson gson = new Gson();
                        Type collectionType = new TypeToken<ArrayList<GoodsItem>>() {
                        }.getType();
                        ArrayList<GoodsItem> moreData = gson.fromJson(response.toString(), collectionType);
                        // Page 1 means a fresh load, so old items are cleared and the wrapper is
                        // notified before the new ones are added; later pages append.
                        if (page == 1) {
                            goodsItems.clear();
                            listView.getWrapper().notifyDataSetChanged();
                        }
                        // An empty page sets load state 3, and a non-empty one is appended and
                        // sets state 4.
                        if (moreData.size() == 0) {
                            listView.setLoadState(3);
                        } else {
                            goodsItems.addAll(moreData);
                            listView.setLoadState(4);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Any failure sets load state 2.
                        listView.setLoadState(2);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The cast selects the JSONObject overload, so a failure with a plain-text
                        // body takes the same path and also ends in load state 2.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                });
    }
}
