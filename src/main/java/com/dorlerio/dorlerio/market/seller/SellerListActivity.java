/*
 * Shows a paged, filterable list of sellers for one role passed in by intent. onCreate reads the
 * role and sub-role, then sets up the toolbar, the search box and the filter spinners. Each filter
 * listener writes one field (keyword, account, scale, subRole, province or city) and asks the list
 * view to reload. The list view calls onLoadData with a page number, which sends every current
 * filter field to UserApi.getSellerList. The parsed Profile array is merged into sellerList, the
 * same list that SellerListAdapter reads from.
 */
package com.dorlerio.dorlerio.market.seller;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Profile;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellerListActivity extends BaseActivity implements GeneralListView.OnLoadDataListener {

    /**
     * Intent extra keys. The caller must set ROLE_FLAG, since initView calls equals on the role
     * without a null check. SellerListAdapter uses the same literal "role_flag" when it opens a
     * profile.
     */
    public static final String ROLE_FLAG = "role_flag";
    public static final String SUB_ROLE_FLAG = "sub_role_flag";

    private String role;
    private String subRole;

    /**
     * Filter fields, where null means that filter is not set. Each one is written by a UI listener
     * and read by onLoadData on every page request.
     */
    private String keyword;
    private String account;
    private String scale;
    private String province;
    private String city;

    private GeneralListView listView;
    /**
     * Shared with SellerListAdapter by reference. onLoadData clears and appends to it, and the
     * adapter reads it both to bind rows and to count items.
     */
    private ArrayList<Profile> sellerList = new ArrayList<>();
    private NiceSpinner accountChooser;
    private NiceSpinner scaleChooser;
    private NiceSpinner subRoleChooser;
    private CompoundNiceSpinner areaChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized before any layout is inflated, because the list rows contain
        // SimpleDraweeView, which needs Fresco set up first.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_seller_list);

        role = getIntent().getStringExtra(ROLE_FLAG);
        // subRole starts as the intent's value, and the designer spinner replaces it when that
        // spinner is shown.
        subRole = getIntent().getStringExtra(SUB_ROLE_FLAG);
        LogUtil.log("role : " + role);
        LogUtil.log("subRole : " + subRole);

        // The search listeners only dereference listView when they fire on user input, which
        // happens after initView has assigned it.
        initToolbar();
        iniSearcher();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SellerListActivity.this.finish();
            }
        });
    }

    private void iniSearcher() {
        SearchView searchView = (SearchView) findViewById(R.id.base_seller_searcher);
        searchView.setSubmitButtonEnabled(true);
        searchView.setIconifiedByDefault(false);
        // The field starts expanded rather than iconified, and focus is cleared so it does not
        // start focused when the screen opens.
        searchView.setIconified(false);
        searchView.clearFocus();
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        EditText editTextView = (EditText) searchView.findViewById(R.id.search_src_text);
        // Sets TextView's private mCursorDrawableRes to 0 through reflection. Any exception, such
        // as the field not existing on a platform build, is only printed, so setup continues.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(editTextView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 查询功能
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting stores the query and reloads, so typing alone does not change the
                // filter.
                keyword = query;
                listView.reloadData();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an emptied field clears the keyword, so deleting the text drops the search
                // without needing a submit.
                if (newText.isEmpty()) {
                    keyword = null;
                    listView.reloadData();
                }
                return true;
            }
        });
    }

    private void initView() {

        listView = (GeneralListView) findViewById(R.id.base_seller_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new SellerListAdapter(this, role, sellerList));
        listView.setOnLoadDataListener(this);
        listView.startLoadData();

        //Account Filter -- All

        accountChooser = (NiceSpinner) findViewById(R.id.base_seller_chooser_account);
        // Spinner positions matter here: position 0 is the "all" entry, and positions 1 to 3 map
        // to the account values in the listener below.
        final List<String> typeData = new ArrayList<String>() {{
            add("全部类型");
            add("注册账户");
            add("认证账户");
            add("企业账户");
        }};
        accountChooser.attachDataSource(typeData);
        accountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 2 gives "verified", while position 0 or any other position
                // sets account to null, which removes the filter.
                if (position == 1) {
                    account = "register";
                } else if (position == 2) {
                    account = "verified";
                } else if (position == 3) {
                    account = "enterprise";
                } else {
                    account = null;
                }
                listView.reloadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Scale Filter -- if need

        scaleChooser = (NiceSpinner) findViewById(R.id.base_seller_chooser_scale);
        // Only the clothing and processing roles get a scale filter. Other roles hide the spinner,
        // and scale stays null.
        if (role.equals("clothing")) {
            scaleChooser.setVisibility(View.VISIBLE);
            // Entry 0 is a "no limit" label, so the AppConfig size list starts at position 1.
            final List<String> scaleData = new ArrayList<String>() {{
                add("规模不限");
                addAll(AppConfig.SIZE_CLOTH);
            }};
            scaleChooser.attachDataSource(scaleData);
            scaleChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position itself is sent as the scale. Picking the second size entry, at
                    // position 2, sends "2", and SellerListAdapter turns "2" back into SIZE_CLOTH
                    // index 1 for display.
                    if (position == 0) {
                        scale = null;
                    } else {
                        scale = String.valueOf(position);
                    }
                    listView.reloadData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else if (role.equals("processing")) {
            scaleChooser.setVisibility(View.VISIBLE);
            // Built the same way as the clothing branch, but with the processing size list.
            final List<String> scaleData = new ArrayList<String>() {{
                add("规模不限");
                addAll(AppConfig.SIZE_PROCESS);
            }};
            scaleChooser.attachDataSource(scaleData);
            scaleChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        scale = null;
                    } else {
                        scale = String.valueOf(position);
                    }
                    listView.reloadData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            scaleChooser.setVisibility(View.GONE);
        }

        //SubRole Filter -- if need

        subRoleChooser = (NiceSpinner) findViewById(R.id.base_seller_chooser_subRole);
        // Only designers get the sub-role filter. It sends the displayed label text itself as
        // subRole, not a code.
        if (role.equals("designer")) {
            subRoleChooser.setVisibility(View.VISIBLE);
            final List<String> typeData2 = new ArrayList<String>() {{
                add("全部类型");
                add("个人设计者");
                add("设计工作室");
            }};
            subRoleChooser.attachDataSource(typeData2);
            subRoleChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 1) {
                        subRole = "个人设计者";
                    } else if (position == 2) {
                        subRole = "设计工作室";
                    } else {
                        // Position 0 clears subRole, which also drops any value that came from the
                        // intent.
                        subRole = null;
                    }
                    listView.reloadData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            subRoleChooser.setVisibility(View.GONE);
        }

        // Location Filter -- All
        areaChooser = (CompoundNiceSpinner) findViewById(R.id.base_seller_chooser_area);
        // provinceList and cityList are parallel: group N of the chooser is province N, and its
        // children are cityList entry N.
        areaChooser.attachDataSource(AppConfig.provinceList, AppConfig.cityList);
        areaChooser.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group click only picks a province that has no cities. Group 0 clears both
                // fields, and other groups set the province with city null. Provinces that have
                // cities are picked through a child click. Returning true marks the click as
                // handled for the ExpandableListView.
                if (AppConfig.cityList.get(groupPosition).isEmpty()) {
                    if (groupPosition == 0) {
                        province = null;
                        city = null;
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
                province = AppConfig.provinceList.get(groupPosition);
                // Child 0 picks the whole province: city becomes the empty string rather than
                // null, and the chooser label is set to the province name. Any other child sets
                // the city name from cityList.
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

    @Override
    public void onLoadData(final int page) {
        // Every request carries all current filters and the stored access token, so a filter
        // change applies from the next page that is loaded.
        UserApi.getSellerList(this,
                Token.getLocalAccessToken(this),
                role,
                subRole,
                scale,
                province,
                city,
                account,
                keyword,
                page,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        Type collectionType = new TypeToken<ArrayList<Profile>>() {
                        }.getType();
                        ArrayList<Profile> moreData = new Gson().fromJson(response.toString(), collectionType);
                        // Page 1 starts a new result set. Clearing the list and notifying the
                        // wrapper drops the rows of the previous filter before the new ones are
                        // appended.
                        if (page == 1) {
                            sellerList.clear();
                            listView.getWrapper().notifyDataSetChanged();
                        }
                        // An empty page adds nothing and sets load state 3, while a non-empty page
                        // is appended and sets state 4.
                        if (moreData.size() == 0) {
                            listView.setLoadState(3);
                        } else {
                            sellerList.addAll(moreData);
                            listView.setLoadState(4);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        listView.setLoadState(2);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failure with a string body is routed to the JSON failure handler with
                        // a null body, so both kinds of failure set load state 2.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                });
    }
}
