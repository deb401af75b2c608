/*
 * Shows nine processing categories as icon-topped text buttons and opens the seller list filtered
 * to the one tapped. initView gives each TextView the same treatment: it scales its drawable to a
 * fixed height, keeps the aspect ratio, places it above the text and registers this activity as
 * the click listener. onClick then maps the view ID to a Chinese category label and passes it,
 * together with a fixed role flag, to SellerListActivity.
 */
package com.dorlerio.dorlerio.market;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.market.seller.SellerListActivity;
import com.dorlerio.custom.utils.DeviceUtils;

/**
 * Acts as the one click listener for all nine category views, so a new category needs both a view
 * block in initView and a case in onClick.
 */
public class ProcessMainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_main);
        initToolbar();
        initView();
    }

    /**
     * The toolbar keeps the title set in the layout; the navigation icon closes the activity.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //初始化9个控件，代表9个加工分类

    private void initView() {

        TextView processView = (TextView) findViewById(R.id.process_main_process);
        // Loads this category's icon from resources; the null check skips the sizing, so the view
        // then shows no icon but is still clickable.
        Drawable processDrawable = getResources().getDrawable(R.drawable.ic_process_process_seller);
        if (processDrawable != null) {
            int w = processDrawable.getIntrinsicWidth();
            int h = processDrawable.getIntrinsicHeight();
            // Every icon gets a height of 44 dp converted to pixels by DeviceUtils.dip2px.
            int mHeight = DeviceUtils.dip2px(this, 44);
            // The width keeps the intrinsic aspect ratio. Multiplying before dividing keeps
            // integer precision: if dip2px returns 132, a 96x120 icon gets width 96*132/120 = 105,
            // since 105.6 is truncated.
            int mWidth = w * mHeight / h;
            // setCompoundDrawables uses these bounds as given, which is why they must be set
            // before the drawable is attached; the drawable goes in the top slot, above the label.
            processDrawable.setBounds(0, 0, mWidth, mHeight);
            processView.setCompoundDrawables(null, processDrawable, null, null);
        }
        // Routes this view's taps to onClick, which tells the categories apart by view ID.
        processView.setOnClickListener(this);

        // Same sizing and placement as the block above, for the buttonhole-and-button category.
        TextView nailView = (TextView) findViewById(R.id.process_main_nail);
        Drawable nailDrawable = getResources().getDrawable(R.drawable.ic_process_nail_seller);
        if (nailDrawable != null) {
            int w = nailDrawable.getIntrinsicWidth();
            int h = nailDrawable.getIntrinsicHeight();
            int mHeight = DeviceUtils.dip2px(this, 44);
            int mWidth = w * mHeight / h;
            nailDrawable.setBounds(0, 0, mWidth, mHeight);
            nailView.setCompoundDrawables(null, nailDrawable, null, null);
        }
        nailView.setOnClickListener(this);

        TextView cutView = (TextView) findViewById(R.id.process_main_cut);
        Drawable cutDrawable = getResources().getDrawable(R.drawable.ic_process_cut_seller);
        if (cutDrawable != null) {
            int w = cutDrawable.getIntrinsicWidth();
            int h = cutDrawable.getIntrinsicHeight();
            int mHeight = DeviceUtils.dip2px(this, 44);
            int mWidth = w * mHeight / h;
            cutDrawable.setBounds(0, 0, mWidth, mHeight);
            cutView.setCompoundDrawables(null, cutDrawable, null, null);
        }
        cutView.setOnClickListener(this);

        TextView packView = (TextView) findViewById(R.id.process_main_pack);
        Drawable packDrawable = getResources().getDrawable(R.drawable.ic_process_pack_seller);
        if (packDrawable != null) {
            int w = packDrawable.getIntrinsicWidth();
            int h = packDrawable.getIntrinsicHeight();
            int mHeight = DeviceUtils.dip2px(this, 44);
            int mWidth = w * mHeight / h;
            packDrawable.setBounds(0, 0, mWidth, mHeight);
            packView.setCompoundDrawables(null, packDrawable, null, null);
        }
        packView.setOnClickListener(this);

        // Same pattern for the washing category; the remaining blocks differ only in view ID and
        // drawable.
        TextView washView = (TextView) findViewById(R.id.process_main_wash);
        Drawable washDrawable = getResources().getDrawable(R.drawable.ic_process_wash_seller);
        if (washDrawable != null) {
            int w = washDrawable.getIntrinsicWidth();
            int h = washDrawable.getIntrinsicHeight();
            int mHeight = DeviceUtils.dip2px(this, 44);
            int mWidth = w * mHeight / h;
            washDrawable.setBounds(0, 0, mWidth, mHeight);
            washView.setCompoundDrawables(null, washDrawable, null, null);
        }
        washView.setOnClickListener(this);

        TextView stampView = (TextView) findViewById(R.id.process_main_stamp);
        Drawable stampDrawable = getResources().getDrawable(R.drawable.ic_process_stamp_seller);
        if (stampDrawable != null) {
            int w = stampDrawable.getIntrinsicWidth();
            int h = stampDrawable.getIntrinsicHeight();
            int mHeight = DeviceUtils.dip2px(this, 44);
            int mWidth = w * mHeight / h;
            stampDrawable.setBounds(0, 0, mWidth, mHeight);
            stampView.setCompoundDrawables(null, stampDrawable, null, null);
        }
        stampView.setOnClickListener(this);

        TextView dipdyeView = (TextView) findViewById(R.id.process_main_dipdye);
        Drawable dipdyeDrawable = getResources().getDrawable(R.drawable.ic_process_dipdye_seller);
        if (dipdyeDrawable != null) {
            int w = dipdyeDrawable.getIntrinsicWidth();
            int h = dipdyeDrawable.getIntrinsicHeight();
            int mHeight = DeviceUtils.dip2px(this, 44);
            int mWidth = w * mHeight / h;
            dipdyeDrawable.setBounds(0, 0, mWidth, mHeight);
            dipdyeView.setCompoundDrawables(null, dipdyeDrawable, null, null);
        }
        dipdyeView.setOnClickListener(this);

        TextView embroiderView = (TextView) findViewById(R.id.process_main_embroider);
        Drawable embroiderDrawable = getResources().getDrawable(R.drawable.ic_process_embroider_seller);
        if (embroiderDrawable != null) {
            int w = embroiderDrawable.getIntrinsicWidth();
            int h = embroiderDrawable.getIntrinsicHeight();
            int mHeight = DeviceUtils.dip2px(this, 44);
            int mWidth = w * mHeight / h;
            embroiderDrawable.setBounds(0, 0, mWidth, mHeight);
            embroiderView.setCompoundDrawables(null, embroiderDrawable, null, null);
        }
        embroiderView.setOnClickListener(this);

        // The last of the nine categories; its label in onClick is the catch-all for other special
        // processes.
        TextView otherView = (TextView) findViewById(R.id.process_main_other);
        Drawable otherDrawable = getResources().getDrawable(R.drawable.ic_process_other_seller);
        if (otherDrawable != null) {
            int w = otherDrawable.getIntrinsicWidth();
            int h = otherDrawable.getIntrinsicHeight();
            int mHeight = DeviceUtils.dip2px(this, 44);
            int mWidth = w * mHeight / h;
            otherDrawable.setBounds(0, 0, mWidth, mHeight);
            otherView.setCompoundDrawables(null, otherDrawable, null, null);
        }
        otherView.setOnClickListener(this);
    }
    
    /**
     * Builds one intent for every tap and fills in the sub-role only for a known view ID. An
     * unknown ID falls to default and starts nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent(this, SellerListActivity.class);
        // Every category shares the role flag "processing"; only sub_role_flag tells the seller
        // list which kind of processor to show.
        intent.putExtra("role_flag", "processing");
        switch (id) {
            case R.id.process_main_process:
                // The Chinese labels are sent as data, not shown here: processing factory,
                // buttonholes and buttons, cutting service, finishing and packing, sand and water
                // washing, printing, dyeing, embroidery, other special processes.
                intent.putExtra("sub_role_flag", "加工厂");
                startActivity(intent);
                break;

            case R.id.process_main_nail:
                intent.putExtra("sub_role_flag", "锁眼钉扣");
                startActivity(intent);
                break;

            case R.id.process_main_cut:
                intent.putExtra("sub_role_flag", "代裁");
                startActivity(intent);
                break;

            case R.id.process_main_pack:
                intent.putExtra("sub_role_flag", "后整包装");
                startActivity(intent);
                break;

            case R.id.process_main_wash:
                intent.putExtra("sub_role_flag", "砂洗水洗");
                startActivity(intent);
                break;

            case R.id.process_main_stamp:
                intent.putExtra("sub_role_flag", "印花厂");
                startActivity(intent);
                break;

            case R.id.process_main_dipdye:
                intent.putExtra("sub_role_flag", "印染厂");
                startActivity(intent);
                break;

            case R.id.process_main_embroider:
                intent.putExtra("sub_role_flag", "绣花厂");
                startActivity(intent);
                break;

            case R.id.process_main_other:
                intent.putExtra("sub_role_flag", "其他特种工艺");
                startActivity(intent);
                break;

            // Unreachable for the nine registered views; it only guards against other IDs.
            default:
                break;
        }
    }
}
