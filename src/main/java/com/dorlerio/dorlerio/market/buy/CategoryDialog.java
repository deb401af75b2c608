/*
 * A dialog for choosing a category and a quantity of one goods item, then adding it to the local
 * cart, buying it immediately, or confirming for a target screen. The target passed to the
 * constructor decides which buttons appear. A null target shows add-to-cart and buy-now; a
 * non-null target shows only a confirm button, whose action depends on whether the target is
 * ShoppingCartActivity or ConfirmPurchaseActivity. Category chips are built the first time the
 * window gains focus, and categoryTextView tracks the one selected chip. Each action builds a
 * CartItem, requires a category when the goods has any, checks the quantity against stock held as
 * a string, and then closes through the OnController if one is set, or through dismiss otherwise.
 */
package com.dorlerio.dorlerio.market.buy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.market.ConfirmPurchaseActivity;
import com.dorlerio.dorlerio.model.market.CartItem;
import com.dorlerio.dorlerio.model.market.GoodsProfile;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.custom.view.WrapContentLinearView;
import com.google.gson.Gson;

/**
 * 商家售卖详情的分类对话框
 *
 */
public class CategoryDialog extends Dialog implements View.OnClickListener {

    /**
     * When set, closing after delete or after a completed action calls onHide instead of dismiss,
     * leaving the hiding to the owner.
     */
    public interface OnController {
        void onShow();

        void onHide();
    }

    /**
     * 删除
     */
    private View deleteView;

    /**
     * 选择分类
     */
    private WrapContentLinearView categoryContainer;

    /**
     * 添加购买的数量
     */
    private ImageView addAmountView;

    /**
     * 减少购买的数量
     */
    private ImageView subtractAmountView;

    /**
     * 购买数量
     */
    private EditText editAmountView;

    /**
     * 加入购物车
     */
    private TextView addCartView;

    /**
     * 以下是区分卖家或买家的区别
     */

    /**
     * 立即购买
     */
    private TextView buyImmediatelyView;

    /**
     * 确定
     */
    private TextView sureView;

    /**
     * Null selects the add-to-cart and buy-now layout; otherwise the confirm button routes by
     * comparing this class.
     */
    private Class<? extends Activity> target;

    private OnController controller;

    private GoodsProfile goods;

    /**
     * Guards onWindowFocusChanged, so the chips are built and their listeners attached only once
     * per dialog instance.
     */
    private boolean isFlattCompleted = false;

    /**
     * These constructors differ only in the dialog theme and cancel options; all of them store the
     * goods and target for initView and onClick.
     */
    public CategoryDialog(Context context, GoodsProfile goods, Class<? extends Activity> target) {
        super(context);
        this.target = target;
        this.goods = goods;
    }

    public CategoryDialog(Context context, GoodsProfile goods, Class<? extends Activity> target, int themeResId) {
        super(context, themeResId);
        this.target = target;
        this.goods = goods;
    }

    protected CategoryDialog(Context context, GoodsProfile goods, Class<Activity> target, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.target = target;
        this.goods = goods;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_goods_category);
        initView();
    }

    /**
     * The chip currently selected, or null when none is; onClick reads its trimmed text as the
     * cart item's category.
     */
    private TextView categoryTextView;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus gain only; later focus changes skip it because the flag is set
        // at the end of the block.
        if (hasFocus && !isFlattCompleted) {
            categoryContainer.setCategory(goods.getCategory());
            for (TextView categoryView : categoryContainer.getChildTextViews()) {
                categoryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected chip clears the selection. Tapping another chip
                        // deselects the previous one first, so at most one chip is selected at a
                        // time.
                        if (v.isSelected()) {
                            v.setSelected(false);
                            categoryTextView = null;
                        } else {
                            if (categoryTextView != null) {
                                categoryTextView.setSelected(false);
                            }
                            v.setSelected(true);
                            categoryTextView = (TextView) v;
                        }
                    }
                });
            }
            isFlattCompleted = true;
        }
    }

    private void initView() {

        categoryContainer = (WrapContentLinearView) findViewById(R.id.dialog_goods_category_container);
        categoryContainer.setChildResId(R.drawable.ic_goods_category);

        addAmountView = (ImageView) findViewById(R.id.dialog_goods_category_add_amount);
        subtractAmountView = (ImageView) findViewById(R.id.dialog_goods_category_subtract_amount);
        editAmountView = (EditText) findViewById(R.id.dialog_goods_category_edit_amount);
        addCartView = (TextView) findViewById(R.id.dialog_goods_category_add_cart);
        View operatorDivider = findViewById(R.id.dialog_goods_category_operator_divider);
        buyImmediatelyView = (TextView) findViewById(R.id.dialog_goods_category_buy_immediately);
        sureView = (TextView) findViewById(R.id.dialog_goods_category_sure);
        deleteView = findViewById(R.id.dialog_goods_category_delete);

        // The buttons are shown or hidden as a set, so exactly one path for completing the
        // purchase is visible.
        if (target == null) {
            addCartView.setVisibility(View.VISIBLE);
            operatorDivider.setVisibility(View.VISIBLE);
            buyImmediatelyView.setVisibility(View.VISIBLE);
            sureView.setVisibility(View.GONE);
        } else {
            addCartView.setVisibility(View.GONE);
            operatorDivider.setVisibility(View.GONE);
            buyImmediatelyView.setVisibility(View.GONE);
            sureView.setVisibility(View.VISIBLE);
        }

        addAmountView.setOnClickListener(this);
        subtractAmountView.setOnClickListener(this);
        addCartView.setOnClickListener(this);
        buyImmediatelyView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // The quantity starts at 1, the smallest amount the subtract button allows.
        editAmountView.setText(String.valueOf(1));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.dialog_goods_category_subtract_amount:
                int count = getAmountEditContent();
                // Any amount above 1 can be decreased, even one above the stock. Stock arrives as
                // a string, and "0" means sold out. parseInt throws on non-numeric stock.
                if (count > 1) {
                    count--;
                    editAmountView.setText(String.valueOf(count));
                } else if (goods.getAmount().equals("0") || count > Integer.parseInt(goods.getAmount())) {
                    Toast.makeText(getContext(), "当前库存不足", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "至少一件", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.dialog_goods_category_add_amount:
                count = getAmountEditContent();
                // Adding is blocked once the count reaches the stock. For example, with stock "5"
                // a count of 4 becomes 5, and a count of 5 shows the out-of-stock toast.
                if (goods.getAmount().equals("0") || count >= Integer.parseInt(goods.getAmount())) {
                    Toast.makeText(getContext(), "当前库存不足", Toast.LENGTH_SHORT).show();
                    return;
                }
                count++;
                editAmountView.setText(String.valueOf(count));
                break;
            case R.id.dialog_goods_category_delete:
                if (controller == null) {
                    dismiss();
                } else {
                    controller.onHide();
                }
                break;
            case R.id.dialog_goods_category_add_cart:
                //加入购物车
                CartItem cartItem = new CartItem();
                cartItem.setGoodsItem(goods);
                if (goods.getCategory().size() > 0) {
                    if (categoryTextView == null) {
                        Toast.makeText(getContext(), "请选择商品分类", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        String category = categoryTextView.getText().toString().trim();
                        cartItem.setCategory(category);
                    }
                }
                count = getAmountEditContent();
                // The count may equal the stock but not exceed it. For example, stock "3" accepts
                // 3 and rejects 4, which can be typed directly into the field.
                if (goods.getAmount().equals("0") || count > Integer.parseInt(goods.getAmount())) {
                    Toast.makeText(getContext(), "当前库存不足", Toast.LENGTH_SHORT).show();
                    return;
                }
                cartItem.setAmount(count);
                // The item is stored in the local cart under the current user's uid, and the cart
                // screen reloads that storage when it loads.
                CartItem.saveLocalCart(getContext(), Profile.getLocal(getContext()).getUid(), cartItem);
                getContext().startActivity(new Intent(getContext(), ShoppingCartActivity.class));
                if (controller == null) {
                    dismiss();
                } else {
                    controller.onHide();
                }
                break;
            case R.id.dialog_goods_category_buy_immediately:
                //立即购买
                cartItem = new CartItem();
                cartItem.setGoodsItem(goods);
                if (goods.getCategory().size() > 0) {
                    if (categoryTextView == null) {
                        Toast.makeText(getContext(), "请选择商品分类", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        String category = categoryTextView.getText().toString().trim();
                        cartItem.setCategory(category);
                    }
                }
                count = getAmountEditContent();
                if (goods.getAmount().equals("0") || count > Integer.parseInt(goods.getAmount())) {
                    Toast.makeText(getContext(), "当前库存不足", Toast.LENGTH_SHORT).show();
                    return;
                }
                cartItem.setAmount(count);
                Intent intent = new Intent(getContext(), ConfirmPurchaseActivity.class);
                // The extra key is the same string as BuyGoodsActivity.CART_INFO, and the item is
                // passed as Gson JSON.
                intent.putExtra("cart_info", new Gson().toJson(cartItem));
                getContext().startActivity(intent);
                if (controller == null) {
                    dismiss();
                } else {
                    controller.onHide();
                }
                break;
            case R.id.dialog_goods_category_sure:
                cartItem = new CartItem();
                cartItem.setGoodsItem(goods);
                if (goods.getCategory().size() > 0) {
                    if (categoryTextView == null) {
                        Toast.makeText(getContext(), "请选择商品分类", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        String category = categoryTextView.getText().toString().trim();
                        cartItem.setCategory(category);
                    }
                }
                count = getAmountEditContent();
                if (goods.getAmount().equals("0") || count > Integer.parseInt(goods.getAmount())) {
                    Toast.makeText(getContext(), "当前库存不足", Toast.LENGTH_SHORT).show();
                    return;
                }
                cartItem.setAmount(count);
                // The two target checks are independent; a target that matches neither only closes
                // the dialog.
                if (target.equals(ShoppingCartActivity.class)) {
                    //购物车
                    CartItem.saveLocalCart(getContext(), Profile.getLocal(getContext()).getUid(), cartItem);
                    getContext().startActivity(new Intent(getContext(), ShoppingCartActivity.class));
                }
                if (target.equals(ConfirmPurchaseActivity.class)) {
                    //卖单购买
                    intent = new Intent(getContext(), ConfirmPurchaseActivity.class);
                    intent.putExtra("cart_info", new Gson().toJson(cartItem));
                    getContext().startActivity(intent);
                }
                if (controller == null) {
                    dismiss();
                } else {
                    controller.onHide();
                }
                break;

        }
    }

    public void setOnController(OnController controller) {
        this.controller = controller;
    }

    /**
     * A missing view or an empty field yields 1. Any other text goes to parseInt, which throws on
     * non-numeric input.
     */
    private int getAmountEditContent() {
        if (editAmountView != null) {
            String data = editAmountView.getText().toString();
            if (!data.isEmpty()) {
                return Integer.parseInt(data);
            }
        }
        return 1;
    }


}
