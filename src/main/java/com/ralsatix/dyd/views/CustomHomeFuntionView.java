/*
 * Fills three fixed home-page entry slots (left, middle, right) from a list of function entries,
 * each slot an icon and a label. A tap opens that entry's page in an in-app HTML activity. The
 * image and text lists are built in left, middle, right order, so indexes 0, 1 and 2 match the
 * position constants used by onClick. onClick maps the tapped view's id to a position and checks
 * that the list stored by setDatas covers it. It then launches the page and records a statistics
 * event for that slot.
 */
package com.ralsatix.dyd.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsatix.dyd.activity.HtmlPageLoaderActivity;
import com.ralsatix.dyd.applicationclass.HomeItemFunction;
import com.ralsatix.dyd.applicationclass.entity.ShareVO;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.XXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页三个功能区入口按钮
 */
public class CustomHomeFuntionView extends RelativeLayout implements View.OnClickListener {

    public final String TAG = CustomHomeFuntionView.class.getSimpleName();

    private Context mContext;

    private static final int LEFT_POSITION = 0;

    private static final int MIDDLE_POSITION = 1;

    private static final int RIGHT_POSITION = 2;

    /**
     * Index order matches LEFT_POSITION, MIDDLE_POSITION and RIGHT_POSITION.
     */
    private List<ImageView> mImageViewList;

    private List<TextView> mTextViewsList;

    /**
     * Set by setDatas and indexed by slot position in onClick and enableOnCLick.
     */
    private List<HomeItemFunction.Function> mFunctions;

    private DisplayImageOptions options;

    public CustomHomeFuntionView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomHomeFuntionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CustomHomeFuntionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        inflate(mContext, R.layout.w_home_function_v2_child, this);

        mImageViewList = new ArrayList<ImageView>();
        mImageViewList.add((ImageView)findViewById(R.id.iv_home_function_left));
        mImageViewList.add((ImageView)findViewById(R.id.iv_home_function_middle));
        mImageViewList.add((ImageView)findViewById(R.id.iv_home_function_right));

        mTextViewsList = new ArrayList<TextView>();
        mTextViewsList.add((TextView)findViewById(R.id.tv_home_function_left));
        mTextViewsList.add((TextView)findViewById(R.id.tv_home_function_middle));
        mTextViewsList.add((TextView)findViewById(R.id.tv_home_function_right));

        initListener();

        initOption();
    }

    private void initListener() {
        for (ImageView imageView : mImageViewList) {
            // A slot's icon and label share this listener; onClick tells them apart by view id.
            imageView.setOnClickListener(this);
        }

        for (TextView textView : mTextViewsList) {
            textView.setOnClickListener(this);
        }
    }

    private void initOption() {
        // The same sample icon is shown while loading and for an empty URL. Images are cached both
        // in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_home_function_sample_1)
                .showImageForEmptyUri(R.drawable.ic_home_function_sample_1)
                .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * 设置数据
     *
     * @param functions
     */
    public void setDatas(List<HomeItemFunction.Function> functions) {
        // A null or empty list hides the three slots through the overridden setVisibility, and a
        // later list shows them again. Any earlier mFunctions is kept.
        if(functions == null || functions.isEmpty()){
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        mFunctions = functions;
        // Only the first three entries are shown. With fewer than three, the remaining slots keep
        // whatever icon and text they had before.
        for (int i = 0; i < functions.size() && i < 3; i++) {
            HomeItemFunction.Function function = functions.get(i);
            ImageLoader.getInstance()
                    .displayImage(function.getIconUrl(), mImageViewList.get(i), options);
            mTextViewsList.get(i).setText(function.getContent());
        }
    }

    @Override
    public void onClick(View v) {

        // Stays on the left slot if the id matches none of the six slot views.
        int position = LEFT_POSITION;

        switch (v.getId()) {
            case R.id.iv_home_function_left:
            case R.id.tv_home_function_left:
                position = LEFT_POSITION;
                break;
            case R.id.iv_home_function_middle:
            case R.id.tv_home_function_middle:
                position = MIDDLE_POSITION;
                break;
            case R.id.iv_home_function_right:
            case R.id.tv_home_function_right:
                position = RIGHT_POSITION;
                break;
        }

        // The statistics event is recorded only when the page is launched.
        if (enableOnCLick(position)) {
            handleOnClick(mFunctions.get(position),position);
            switch (position) {
                case LEFT_POSITION:
                    StatisticsUtil.onEvent(mContext, R.string.dyd_event_on_home_functions_area_1);
                    break;
                case MIDDLE_POSITION:
                    StatisticsUtil.onEvent(mContext, R.string.dyd_event_on_home_functions_area_2);
                    break;
                case RIGHT_POSITION:
                    StatisticsUtil.onEvent(mContext, R.string.dyd_event_on_home_functions_area_3);
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * 有效性判断
     */
    private boolean enableOnCLick(int position) {
        // True when the list has an entry for the slot. With two entries, the right slot (position
        // 2) needs size 3, so its taps are ignored.
        return mFunctions != null && mFunctions.size() >= position + 1;
    }

    /*
     * 处理点击事件
     */

    private void handleOnClick(HomeItemFunction.Function function, int position) {
        if (function == null) {
            XXLog.d(TAG, "function is null");
            return;
        }
        // 处理H5跳转link
        String jumpUrl = function.getUrl();
        if(jumpUrl == null){
            jumpUrl = function.getFunctionUrl();
        }
        if(!jumpUrl.startsWith("http://") && !jumpUrl.startsWith("https://")){
            jumpUrl = "http://" + jumpUrl;
        }
        //处理分享数据
        ShareVO shareData = new ShareVO();
        shareData.setNeedLogin(function.isNeedLogin());
        shareData.setNeedShare(function.isNeedShare());
        shareData.setShareTitle(function.getShareTiltle());
        shareData.setShareContent(function.getShareContent());
        shareData.setShareImageUrl(function.getShareImageUrl());
        shareData.setShareLinkUrl(function.getShareLinkUrl());

        Intent intent = new Intent(mContext, HtmlPageLoaderActivity.class);
        intent.addCategory("com.ralsatix.dyd.config.HTML5");
        intent.putExtra("url", jumpUrl);
        // 分享数据
        intent.putExtra("share_data", shareData);
        //标题名
        intent.putExtra("title", function.getContent());

        // Only the right slot sets key_update_self for the HTML activity.
        if(position==RIGHT_POSITION){
            intent.putExtra("key_update_self",true);
        }
        mContext.startActivity(intent);
    }


    @Override
    public void setVisibility(int visibility) {
        findViewById(R.id.ll_home_function_left).setVisibility(visibility);
        findViewById(R.id.ll_home_function_middle).setVisibility(visibility);
        findViewById(R.id.ll_home_function_right).setVisibility(visibility);

    }
}
