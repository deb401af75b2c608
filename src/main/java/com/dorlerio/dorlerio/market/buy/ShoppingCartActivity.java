/*
 * Lists the current user's cart items from local storage and lets the user delete selected ones.
 * GeneralListView runs with paging off and reports loads to onLoadData, which refills cartList in
 * place from CartItem.getLocalCart. The adapter holds that same list instance, so both see the
 * same items. The toolbar menu item toggles between edit mode and a delete step, which removes the
 * adapter's selected items and rewrites the stored cart with what remains.
 */
package com.dorlerio.dorlerio.market.buy;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.market.CartItem;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.custom.view.GeneralListView;

import java.util.ArrayList;

/**
 *  我的购物车
 */
public class ShoppingCartActivity extends BaseActivity implements GeneralListView.OnLoadDataListener {

    private GeneralListView listView;

    /**
     * 购物车数据
     */
    private ArrayList<CartItem> cartList = new ArrayList<>();
    private ShoppingCartAdapter cartAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        initToolbar();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shopping_cart, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_shopping_cart_edit) {
            // The item's title doubles as the mode flag: "编辑" enters edit mode and "删除" performs
            // the deletion and returns to normal mode.
            if(item.getTitle().equals("编辑")){
                item.setTitle("删除");
                cartAdapter.setEdited(true);
                listView.getWrapper().notifyItemChanged(0,cartList.size());
                listView.getWrapper().notifyDataSetChanged();
            }else{
                item.setTitle("编辑");
                // removeAll matches items using CartItem's equals, so only entries equal to the
                // selected ones are dropped.
                cartList.removeAll(cartAdapter.getSelectedCartList());
                // The stored cart is cleared and then saved again from the remaining list, so
                // storage ends up holding exactly what is shown.
                CartItem.clearLocalCart(this,Profile.getLocal(this).getUid());
                CartItem.saveLocalCart(this,Profile.getLocal(this).getUid(),cartList);
                cartAdapter.setEdited(false);
                listView.getWrapper().notifyItemChanged(0,cartList.size());
                listView.getWrapper().notifyDataSetChanged();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("购物车");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        listView = (GeneralListView) findViewById(R.id.shopping_cart_list);
        // Paging is off because the whole cart is read from local storage at once.
        listView.setPaging(false);
        cartAdapter = new ShoppingCartAdapter(this, cartList);
        listView.setAdapter(cartAdapter);
        listView.setOnLoadDataListener(this);
        listView.startLoadData();
    }

    @Override
    public void onLoadData(int page) {
        // The page argument is ignored. Clearing first keeps a reload from duplicating entries.
        cartList.clear();
        cartList.addAll(CartItem.getLocalCart(ShoppingCartActivity.this, Profile.getLocal(ShoppingCartActivity.this).getUid()));
        // 3: empty list, 4: loaded
        if (cartList.size() == 0) {
            listView.setLoadState(3);
        } else {
            listView.setLoadState(4);
        }
    }
}
