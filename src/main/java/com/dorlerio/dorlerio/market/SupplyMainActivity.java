/*
 * Shows a supply-market screen with three rows (fabric, accessory, machine), where tapping a row
 * slides it left to reveal a side panel holding a seller button and a mall button. onCreate sets
 * up the toolbar and views; initView reads the screen width and builds a show and a hide animator
 * per row, each driving a ViewWrapper that moves the row and its panel together. onClick starts a
 * show animator and hides any other open row, but only while no animation is running. The panel
 * buttons open SellerListActivity or GoodsListActivity with extras naming the category.
 */
package com.dorlerio.dorlerio.market;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.market.mall.GoodsListActivity;
import com.dorlerio.dorlerio.market.seller.SellerListActivity;

public class SupplyMainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SupplyMainActivity.class.getSimpleName();

    /**
     * Length in milliseconds of every slide animation.
     */
    private static final int ANIMATION_DURATION = 500;

    /**
     * Holds Integer.MIN_VALUE until initView stores the display width in pixels, which sets both
     * the slide distance and the panel width.
     */
    private int width = Integer.MIN_VALUE;

    /**
     * Each flag is set true when that row's show animator ends and false when its hide animator
     * ends, so it stays unchanged during a slide; onClick reads them to decide which rows to hide.
     */
    private boolean isFabricVisible = false;
    private boolean isAccessoryVisible = false;
    private boolean isMachineVisible = false;

    private View fabricView;
    private View accessoryView;
    private View machineView;

    /**
     * Panel that sits behind the fabric row; onClick sets its width and a layout listener copies
     * the row's height onto it.
     */
    private View fabricLayout;

    private View accessoryLayout;

    private View machineLayout;

    private ImageView fabricSellerView;
    private ImageView accessorySellerView;
    private ImageView machineSellerView;

    private ImageView fabricMallView;
    private ImageView accessoryMallView;
    private ImageView machineMallView;

    /**
     * Built once in initView: show animators run from 0 to -0.35 × width, and hide animators run
     * back to 0.
     */
    private ObjectAnimator showFabricAnimator;
    private ObjectAnimator hideFabricAnimator;
    private ObjectAnimator showAccessoryAnimator;
    private ObjectAnimator hideAccessoryAnimator;
    private ObjectAnimator showMachineAnimator;
    private ObjectAnimator hideMachineAnimator;

    /**
     * Each wrapper pairs a row with its panel so one animator moves both.
     */
    private ViewWrapper fabricWrapper;
    private ViewWrapper accessoryWrapper;
    private ViewWrapper machineWrapper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initToolbar and initView, because both look up views by id in this
        // layout.
        setContentView(R.layout.activity_supply_main);

        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation button closes this screen.
                SupplyMainActivity.this.finish();
            }
        });

    }

    private void initView() {

        fabricView = findViewById(R.id.supply_market_fabric);
        fabricView.setOnClickListener(this);
        fabricLayout = findViewById(R.id.supply_marker_fabric_layout);
        fabricWrapper = new ViewWrapper(fabricView, fabricLayout);

        fabricSellerView = (ImageView) findViewById(R.id.supply_market_fabric_seller);
        fabricMallView = (ImageView) findViewById(R.id.supply_market_fabric_mall);
        fabricSellerView.setOnClickListener(this);
        fabricMallView.setOnClickListener(this);

        // Runs on every global layout pass and is never removed, copying the row's declared
        // layout-param height (not its measured height) onto the panel so the two keep the same
        // height value.
        fabricView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fabricLayout.getLayoutParams().height = fabricView.getLayoutParams().height;
            }
        });

        accessoryView = findViewById(R.id.supply_market_accessory);
        accessoryView.setOnClickListener(this);
        accessoryLayout = findViewById(R.id.supply_marker_accessory_layout);
        accessoryWrapper = new ViewWrapper(accessoryView, accessoryLayout);

        accessorySellerView = (ImageView) findViewById(R.id.supply_market_accessory_seller);
        accessoryMallView = (ImageView) findViewById(R.id.supply_market_accessory_mall);
        accessorySellerView.setOnClickListener(this);
        accessoryMallView.setOnClickListener(this);

        accessoryView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                accessoryLayout.getLayoutParams().height = accessoryView.getLayoutParams().height;
            }
        });

        machineView = findViewById(R.id.supply_market_machine);
        machineView.setOnClickListener(this);
        machineLayout = findViewById(R.id.supply_marker_machine_layout);
        machineWrapper = new ViewWrapper(machineView, machineLayout);

        machineSellerView = (ImageView) findViewById(R.id.supply_market_machine_seller);
        machineMallView = (ImageView) findViewById(R.id.supply_market_machine_mall);
        machineSellerView.setOnClickListener(this);
        machineMallView.setOnClickListener(this);

        machineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                machineLayout.getLayoutParams().height = machineView.getLayoutParams().height;
            }
        });

        // 动画
        DisplayMetrics metric = new DisplayMetrics();
        // For example, a 1080-pixel-wide display gives width = 1080, so rows slide 378 pixels.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;

        // ObjectAnimator finds the "translationX" property through ViewWrapper's getTranslationX
        // and setTranslationX, so each frame moves both views; with width 1080 it animates from 0
        // to -378.0.
        showFabricAnimator = ObjectAnimator.ofFloat(fabricWrapper, "translationX", 0, -width * 0.35f).setDuration(ANIMATION_DURATION);
        showFabricAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showFabricAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Because the flag is set only here, it still reads false while the slide is
                // running; isAnimationRunning blocks taps during that time.
                isFabricVisible = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Always starts from the fully shifted position, whatever the current translation is.
        hideFabricAnimator = ObjectAnimator.ofFloat(fabricWrapper, "translationX", -width * 0.35f, 0).setDuration(ANIMATION_DURATION);
        hideFabricAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideFabricAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isFabricVisible = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Same show and hide pair as the fabric row, driving the accessory wrapper and flag.
        showAccessoryAnimator = ObjectAnimator.ofFloat(accessoryWrapper, "translationX", 0, -width * 0.35f).setDuration(ANIMATION_DURATION);
        showAccessoryAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAccessoryAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAccessoryVisible = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        hideAccessoryAnimator = ObjectAnimator.ofFloat(accessoryWrapper, "translationX", -width * 0.35f, 0).setDuration(ANIMATION_DURATION);
        hideAccessoryAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAccessoryAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAccessoryVisible = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Same show and hide pair again, driving the machine wrapper and flag.
        showMachineAnimator = ObjectAnimator.ofFloat(machineWrapper, "translationX", 0, -width * 0.35f).setDuration(ANIMATION_DURATION);
        showMachineAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showMachineAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isMachineVisible = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        hideMachineAnimator = ObjectAnimator.ofFloat(machineWrapper, "translationX", -width * 0.35f, 0).setDuration(ANIMATION_DURATION);
        hideMachineAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideMachineAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isMachineVisible = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.supply_market_fabric:
                // Ignores the tap while any of the six animators runs, and when this row is
                // already open; tapping an open row does not close it.
                if (!isAnimationRunning() && !isFabricVisible) {
                    // Sets the panel width to the slide distance cast to int (1080 → 378) so the
                    // panel fills the space the row uncovers; requestLayout applies the new width.
                    fabricLayout.getLayoutParams().width = (int) (width * 0.35);
                    fabricLayout.requestLayout();
                    // The show animator and any hide animators start in the same call and run at
                    // the same time; the guard leaves at most one other row open to hide.
                    showFabricAnimator.start();
                    if (isAccessoryVisible) {
                        hideAccessoryAnimator.start();
                    }
                    if (isMachineVisible) {
                        hideMachineAnimator.start();
                    }
                }
                break;
            case R.id.supply_market_fabric_seller:
                // Opens the seller list with role_flag "supplier" and a sub_role_flag label for
                // the fabric supplier kind.
                intent = new Intent(this, SellerListActivity.class);
                intent.putExtra("role_flag", "supplier");
                intent.putExtra("sub_role_flag", "面料商");
                startActivity(intent);
                break;
            case R.id.supply_market_fabric_mall:
                // Opens the goods list with market_flag "fabric" to pick the category.
                intent = new Intent(this, GoodsListActivity.class);
                intent.putExtra("market_flag", "fabric");
                startActivity(intent);
                break;
            case R.id.supply_market_accessory:
                // Same guard and slide sequence as the fabric row, this time hiding the fabric and
                // machine rows.
                if (!isAnimationRunning() && !isAccessoryVisible) {
                    accessoryLayout.getLayoutParams().width = (int) (width * 0.35);
                    accessoryLayout.requestLayout();
                    showAccessoryAnimator.start();
                    if (isFabricVisible) {
                        hideFabricAnimator.start();
                    }
                    if (isMachineVisible) {
                        hideMachineAnimator.start();
                    }
                }
                break;
            case R.id.supply_market_accessory_seller:
                // Same seller-list launch, with the accessory supplier label.
                intent = new Intent(this, SellerListActivity.class);
                intent.putExtra("role_flag", "supplier");
                intent.putExtra("sub_role_flag", "辅料商");
                startActivity(intent);
                break;
            case R.id.supply_market_accessory_mall:
                // Same goods-list launch, with market_flag "accessory".
                intent = new Intent(this, GoodsListActivity.class);
                intent.putExtra("market_flag", "accessory");
                startActivity(intent);
                break;
            case R.id.supply_market_machine:
                // Same guard and slide sequence, this time hiding the fabric and accessory rows.
                if (!isAnimationRunning() && !isMachineVisible) {
                    machineLayout.getLayoutParams().width = (int) (width * 0.35);
                    machineLayout.requestLayout();
                    showMachineAnimator.start();
                    if (isFabricVisible) {
                        hideFabricAnimator.start();
                    }
                    if (isAccessoryVisible) {
                        hideAccessoryAnimator.start();
                    }
                }
                break;
            case R.id.supply_market_machine_seller:
                // Same seller-list launch, with the machine-equipment supplier label.
                intent = new Intent(this, SellerListActivity.class);
                intent.putExtra("role_flag", "supplier");
                intent.putExtra("sub_role_flag", "机械设备商");
                startActivity(intent);
                break;
            case R.id.supply_market_machine_mall:
                // Same goods-list launch, with market_flag "machine".
                intent = new Intent(this, GoodsListActivity.class);
                intent.putExtra("market_flag", "machine");
                startActivity(intent);
                break;
        }
    }

    /**
     * Acts as one lock across all rows: it returns true if any show or hide animator is running,
     * so no new slide can start during another.
     */
    private boolean isAnimationRunning() {
        return showFabricAnimator.isRunning() || hideFabricAnimator.isRunning() ||
                showAccessoryAnimator.isRunning() || hideAccessoryAnimator.isRunning() ||
                showMachineAnimator.isRunning() || hideMachineAnimator.isRunning();
    }

    /**
     * Exposes a translationX property for ObjectAnimator that moves a row and its panel by the
     * same amount.
     */
    private class ViewWrapper {
        private View viewLeft;
        private View viewRight;

        public ViewWrapper(View viewLeft, View viewRight) {
            this.viewLeft = viewLeft;
            this.viewRight = viewRight;
        }

        /**
         * Reads only the left view; the setter keeps both views at the same value.
         */
        public float getTranslationX() {
            return viewLeft.getTranslationX();
        }

        /**
         * Called on each animation frame; it applies the value to both views and then asks each
         * view for a new layout.
         */
        public void setTranslationX(float targetTranslationX) {
            viewLeft.setTranslationX(targetTranslationX);
            viewRight.setTranslationX(targetTranslationX);

            viewLeft.requestLayout();
            viewRight.requestLayout();
        }
    }
}
