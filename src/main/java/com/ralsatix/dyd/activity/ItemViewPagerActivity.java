/*
 * Shows a full-screen image gallery. It reads an array of image URLs and a starting index from the
 * launching intent, inflates one indicator dot per URL, and fills a ViewPager with zoomable
 * PhotoView pages loaded through Universal Image Loader. initView must run before initActions,
 * because initActions hands the pager the URL array and dot row that initView set up. Page changes
 * then keep exactly the matching dot selected, and the back icon behaves like the back key.
 */
package com.ralsatix.dyd.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianyadian.consumer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsatix.dyd.views.viewPager.HackyViewPager;

import uk.co.senab.photoview.PhotoView;

public class ItemViewPagerActivity extends BaseActivity {

    private static final Object TAG = ItemViewPagerActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private LinearLayout mllIndicator;
    /**
     * Index of the image to show first, read from the "currentItem" extra with default 0; it picks
     * both the starting page and the first highlighted dot.
     */
    private int mCurrentItem;
    private ImageView mIvBack;

    public String[] mImageUrls; //数据源

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_item_view_pager);

        initView();
        initActions();
    }

    private void initView() {
        // The layout's view_pager must be a HackyViewPager, since the result is cast to it.
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        mIvBack = (ImageView) findViewById(R.id.iv_item_detail_back);

        // Its length sets both the page count and the number of indicator dots.
        mImageUrls = getIntent().getStringArrayExtra("imageUrls");
        mCurrentItem = getIntent().getIntExtra("currentItem", 0);
        // initFootView must run before the next line, which selects a child that only exists once
        // the dots are inflated.
        initFootView();
        // The starting dot is selected by hand because the page listener is only attached in
        // initActions, after setCurrentItem, so the initial jump never reaches onPageSelected.
        mllIndicator.getChildAt(mCurrentItem).setSelected(true);
        // With one image there is nothing to page through, so its single dot is hidden; with three
        // images all three dots stay visible.
        if (mImageUrls.length <= 1) {
            mllIndicator.setVisibility(View.GONE);
        }

    }

    private void initActions() {
        // The adapter is set before setCurrentItem so the pager knows its page count; with 5 URLs
        // and currentItem 2 it opens on the third image.
        mViewPager.setAdapter(new SamplePagerAdapter(mImageUrls));
        mViewPager.setCurrentItem(mCurrentItem);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(final int arg0, final float arg1, final int arg2) {

            }

            @Override
            public void onPageSelected(final int position) {

                // Dot i and page i come from the same array in the same order, so walking every
                // child leaves only the dot at position selected; moving to page 3 clears every
                // other dot.
                for (int i = 0; i < mllIndicator.getChildCount(); i++) {
                    final View child = mllIndicator.getChildAt(i);
                    if (i == position) {
                        child.setSelected(true);
                    } else {
                        child.setSelected(false);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(final int arg0) {
            }

        });


        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegating to onBackPressed makes the back icon behave like the hardware back
                // key.
                ItemViewPagerActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds one PhotoView per page on demand and returns that view itself as the page key, which
     * is why isViewFromObject compares by identity and destroyItem can remove the key directly.
     */
    static class SamplePagerAdapter extends PagerAdapter {

        private String[] imageUrls;
        private DisplayImageOptions options;

        public SamplePagerAdapter(String[] imageUrls) {
            this.imageUrls = imageUrls;
            // Shared by every page: the same placeholder shows while loading and for an empty URL,
            // the view is cleared before each load, and results are cached in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_shop_hot_goods)
                    .showImageForEmptyUri(R.drawable.default_shop_hot_goods)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            String imgUrl = imageUrls[position];
            // Loading runs asynchronously, so the view is returned at once showing the
            // placeholder.
            ImageLoader.getInstance().displayImage(imgUrl, photoView, options);
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * 初始化底部的多个Image
     */
    private void initFootView() {
        // Clearing old children first keeps the dot count equal to the URL count, so child index
        // matches page index.
        mllIndicator = (LinearLayout) findViewById(R.id.ll_item_detail_nav_dots);
        final int length = mImageUrls.length;
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mllIndicator.removeAllViews();
        for (int i = 0; i < length; i++) {

            final LayoutInflater inflater = LayoutInflater.from(this);
            // With attachToRoot true each inflated dot goes straight into mllIndicator; 4 URLs
            // give children 0 to 3.
            inflater.inflate(R.layout.item_view_pager_image_view, mllIndicator, true);

        }


        // Forces a new layout and redraw after the children were replaced.
        mllIndicator.requestLayout();
        mllIndicator.invalidate();
    }

}
