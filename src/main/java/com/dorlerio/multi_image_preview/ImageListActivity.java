/*
 * Shows the images listed in the intent's "extra_urls" as swipeable, zoomable pages, with the
 * toolbar title tracking the current page. The same urls list feeds the title, the page count and
 * each page's image. The adapter creates a PhotoView for a page when the pager asks for it, loads
 * the image into it with Glide, and removes it when the pager drops that page. The page-change
 * listener rewrites the title on each swipe.
 */
package com.dorlerio.multi_image_preview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.bumptech.glide.Glide;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.base.BaseActivity;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 多图预览: pages through the images of "extra_urls" with gesture zoom; the toolbar shows which one.
 * As in ImagePreviewActivity, a value beginning with "http" is loaded as given and any other is a
 * path on the CDN.
 */
public class ImageListActivity extends BaseActivity {

    public static final String EXTRA_URLS = "extra_urls";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        // The list is required: the title and the adapter both call size() on it.
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The pager opens at position 0, so with 4 urls the title starts as "1/4".
        toolbar.setTitle("1/" + urls.size());
        setSupportActionBar(toolbar);
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.image_list_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the PhotoView itself as the page key, so a page matches
                // its key only when the two are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                String url = urls.get(position);
                // The "http" prefix also covers "https"; any other value, e.g. "/a.png", is
                // appended to the CDN host name.
                Glide.with(ImageListActivity.this).load(url.startsWith("http") ? url : Client.getCDNHostName() + url)
                        .dontAnimate().into(photoView);
                // Match-parent size makes each photo fill its page; the view is returned as the
                // key that isViewFromObject compares.
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view added in instantiateItem; without this, dropped pages would
                // stay in the container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0, so the third page of four reads "3/4".
                toolbar.setTitle((position + 1) + "/" + urls.size());
            }
        });
    }
}
