/*
 * Shows a four-page swipeable guide with a blank fifth page after it, then opens MainActivity
 * either when the user drags onward from the last guide page or taps the button that appears on
 * that page. onCreate records the running app version, builds the pages and then wires the
 * listeners. The scrollState field is written by onPageScrollStateChanged and read by
 * onPageScrolled to tell a real drag apart from settling. onPageSelected keeps the nav dots, the
 * button's visibility and the slide-in animation in step with the current page.
 */
package com.ralsatix.dyd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.adapter.IntroductionAdapter;
import com.ralsatix.dyd.util.AnimationController;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.XXLog;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends BaseActivity {
    private String TAG = getClass().getSimpleName();
    private ViewPager mVpContainer;
    private View view1, view2, view3, view4;
    private List<View> views;
    private ViewGroup mVgNavDots;
    private ImageView mBtnImmedExper;
    /**
     * Holds the last state passed to onPageScrollStateChanged; its default of 0 equals
     * ViewPager.SCROLL_STATE_IDLE, so the drag check fails until a scroll starts.
     */
    private int scrollState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 记录当前运行版本
        PreferenceUtil.saveCurrentRunVersion(PublicUtil
                .getCurrentAppVersion(IntroductionActivity.this));

        setContentView(R.layout.a_introduction);

        initViews();

        // Must run after initViews, because the listeners use mVpContainer, mBtnImmedExper and
        // views, which initViews fills in.
        initActions(IntroductionActivity.this);
    }

    private void initViews() {
        views = new ArrayList<View>();
        mVpContainer = (ViewPager) findViewById(R.id.vp_introduction_container);
        LayoutInflater inflater = getLayoutInflater();
        view1 = inflater.inflate(R.layout.a_guide_01, null);
        view2 = inflater.inflate(R.layout.a_guide_02, null);
        view3 = inflater.inflate(R.layout.a_guide_03, null);
        view4 = inflater.inflate(R.layout.a_guide_04, null);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);

        // Gives the pager a page to drag toward past the last guide. Guides are indices 0–3, so
        // views.size() - 2 is 3 (last guide) and views.size() - 1 is 4 (this blank page).
        views.add(new View(this));// 空view
        mVpContainer.setCurrentItem(0);
        IntroductionAdapter adapter = new IntroductionAdapter(this, views);
        mVpContainer.setAdapter(adapter);


        mVgNavDots = (ViewGroup) findViewById(R.id.rlyt_intro_nav_dots);
        // Page 0 is shown first, so its dot starts selected; this needs the dot group to have at
        // least one child.
        mVgNavDots.getChildAt(0).setSelected(true);

        mBtnImmedExper = (ImageView) findViewById(R.id.btn_intro_immed_exper);
        // Stays hidden until onPageSelected reports page 3, the last guide page.
        mBtnImmedExper.setVisibility(View.GONE);

        //第一个引导页面渐入动画
        starAnimation(0);
    }

    private void initActions(final Context context) {
        mVpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                XXLog.d(TAG, "arg0==" + position + "===arg1==" + positionOffset + "===arg2===" + positionOffsetPixels);
                // 在最后一个引导页上拖动时直接进入主界面
                if (position == views.size() - 2 && scrollState == ViewPager.SCROLL_STATE_DRAGGING
                        && !isFinishing()) {
                    // Runs only while the user is dragging from the last guide page, index 3 (5
                    // views minus 2), using scrollState saved by onPageScrollStateChanged. Scrolls
                    // that are settling or idle there do not leave the guide, nor do the later
                    // scroll callbacks of the drag that already left it.
                    Intent mainIntent = new Intent(IntroductionActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    // Finishing keeps the guide off the back stack once MainActivity is open.
                    finish();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // 界面选择触发，这里主要是触摸导致的界面切换。利用postion来改变对应的导航点
                for (int i = 0; i < mVgNavDots.getChildCount(); i++) {
                    View v = mVgNavDots.getChildAt(i);
                    // Only the dot whose index equals the page position is selected. With position
                    // 2, dot 2 is selected and every other dot is cleared.
                    if (i == position)
                        v.setSelected(true);
                    else
                        v.setSelected(false);
                    // Gives the same result on every pass of the loop: the button is visible only
                    // at position 3 (5 views minus 2).
                    if (position == views.size() - 2)
                        mBtnImmedExper.setVisibility(View.VISIBLE);
                    else mBtnImmedExper.setVisibility(View.GONE);
                }

                // Replays the slide-in each time a page is selected; starAnimation does nothing
                // for the blank page.
                starAnimation(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                XXLog.d(TAG, "state==" + state);
                // Saved so that the next onPageScrolled call can check whether the user is
                // dragging.
                scrollState = state;
            }
        });
        // Second way out of the guide, reaching the same MainActivity launch and finish as a drag
        // from the last page.
        mBtnImmedExper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // skip to main activity
                Intent mainIntent = new Intent(IntroductionActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
    }

    /**
     * pageIndex页面的渐入动画
     *
     * @param pageIndex
     */
    private void starAnimation(int pageIndex) {
        // 功能动画
        if (pageIndex != views.size() - 1) {
            View contentText1 = null;
            View contentText2 = null;
            // Index 4, the blank page, is excluded by the check above, so this lookup only ever
            // gets an inflated guide layout.
            View pageView = views.get(pageIndex);

            switch (pageIndex) {
                case 0:
                    contentText1 = pageView.findViewById(R.id.iv_guide0_text1);
                    contentText2 = pageView.findViewById(R.id.iv_guide0_text2);
                    pageView.findViewById(R.id.iv_guide0_circle);
                    break;

                case 1:
                    contentText1 = pageView.findViewById(R.id.iv_guide1_text1);
                    contentText2 = pageView.findViewById(R.id.iv_guide1_text2);
                    pageView.findViewById(R.id.iv_guide1_circle);
                    break;

                case 2:
                    contentText1 = pageView.findViewById(R.id.iv_guide2_text1);
                    contentText2 = pageView.findViewById(R.id.iv_guide2_text2);
                    pageView.findViewById(R.id.iv_guide2_circle);
                    break;

                case 3:
                    contentText1 = pageView.findViewById(R.id.iv_guide3_text1);
                    contentText2 = pageView.findViewById(R.id.iv_guide3_text2);
                    pageView.findViewById(R.id.iv_guide3_circle);
                    break;
                // Unreachable for indices 0–3. Any other index leaves both text views null when
                // they reach slideIn.
                default:
                    break;
            }

            // The two text views of the chosen page are passed with the same 1000L and 0L values;
            // only the first argument differs, 0 or 1.
            AnimationController.slideIn(0, contentText1, 1000L, 0L);
            AnimationController.slideIn(1, contentText2, 1000L, 0L);

        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: finishAllActivities is called instead of finishing
        // only this screen.
        finishAllActivities();
    }
}
