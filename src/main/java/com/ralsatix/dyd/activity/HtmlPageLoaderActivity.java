/*
 * Shows a web page inside the screen and lets the user pull it down to reload it or share it
 * through a popup. The page address, share data, title and login need are read from the launching
 * intent in onCreate. Each onResume either shows a login error view or reloads the page through
 * doRefresh, which adds query parameters to mUrl before loading it. The swipe spinner is turned on
 * by doRefresh and turned off by the web client once progress reaches 100. Share actions go
 * through a separate XXWebViewClient held in mShareAction.
 */
package com.ralsatix.dyd.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.Utils;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.entity.ShareVO;
import com.ralsatix.dyd.func.XXWebViewClient;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.UrlUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.CustomSwipeToRefresh;
import com.ralsatix.dyd.views.ErrorView;
import com.ralsatix.dyd.webkit.XXWebJsInterface;

/**
 * Also acts as the swipe layout's scroll callback, so pull-to-refresh only starts when the web
 * page is scrolled to its top.
 */
public class HtmlPageLoaderActivity extends BaseActivity implements CustomSwipeToRefresh.CanChildScrollUpCallback {

    private static final String TAG = HtmlPageLoaderActivity.class.getSimpleName();
    /**
     * Passed to both XXWebViewClient instances: the one that handles share actions and the one
     * that drives the WebView.
     */
    private static final int FRIEND_SHARE_FLAG = 1;
    /**
     * Updated in place by every doRefresh, so each later load starts from the address with
     * parameters already added.
     */
    private String mUrl;
    /**
     * Set only from the share data; when no ShareVO is passed, the page never requires login.
     */
    private boolean isNeedLogin;
    private ShareVO mShareVO;
    private ErrorView mErrorView;
    private boolean mUpdateSelf;
    String mActivityTitle;
    private TextView mTvShare;
    private TextView mTvTitle;
    private TextView mTvBack;
    private TextView mTvShareWinxinFriend;
    private TextView mTvShareWinxinFriCirc;
    private TextView mTvShareSinaBlog;
    private Button mBtnShareCancel;
    private XXWebViewClient mShareAction;
    private PopupWindow mSharePopWin;
    private CustomSwipeToRefresh mSwipeRefreshLayout;
    private WebView mWvHtmlLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseIntent must run before initViews, because initTitleViews reads mShareVO and
        // mActivityTitle.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_html_page);
        parseIntent();
        XXLog.d(TAG, String.format("url: %s , title: %s", mUrl, mActivityTitle));
        // This client is used only for sharing and is separate from the one set on the WebView in
        // initWebContent.
        mShareAction = new XXWebViewClient(this, FRIEND_SHARE_FLAG);
        // An empty or missing "title" extra falls back to the default string resource, so the
        // title bar is never blank before the page reports its own title.
        if (TextUtils.isEmpty(mActivityTitle)) {
            mActivityTitle = getString(R.string.promotion_activity_default_title);
        }
        initViews();
        initActions();
    }

    /**
     * 分析传过来的数据
     */
    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        // The "url" and "title" keys default to an empty string when absent, and "share_data"
        // gives null, which later code handles as "no share, no login needed".
        mUrl = bundle.getString("url", "");
        mShareVO = (ShareVO) bundle.getSerializable("share_data");
        isNeedLogin = mShareVO == null ? false : mShareVO.isNeedLogin();
        mActivityTitle = bundle.getString("title", "");
        mUpdateSelf = getIntent().getBooleanExtra("key_update_self", false);
    }

    /**********************************
     * method of init
     *********************************/

    private void initViews() {
        initTitleViews();

        mErrorView = (ErrorView) findViewById(R.id.ev_html_page_error_view);

        mSwipeRefreshLayout = (CustomSwipeToRefresh) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color1);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });
        // Registers this activity so canSwipeRefreshChildScrollUp decides whether a downward drag
        // scrolls the page or starts a refresh.
        mSwipeRefreshLayout.setCanChildScrollUpCallback(this);

        initWebContent();
    }

    private void initWebContent() {
        mWvHtmlLoader = (WebView) findViewById(R.id.wv_html_loader);
        mWvHtmlLoader.setEnabled(true);
        mWvHtmlLoader.getSettings().setJavaScriptEnabled(true);
        mWvHtmlLoader.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWvHtmlLoader.getSettings().setLoadsImagesAutomatically(true);

        // Exposes XXWebJsInterface to page scripts under the global name "Android".
        mWvHtmlLoader.addJavascriptInterface(new XXWebJsInterface(this), "Android");
        XXWebViewClient client = new XXWebViewClient(this, FRIEND_SHARE_FLAG);
        // When the page's client reports a login action, LoginActivity is opened on top of this
        // screen. On return, onResume reloads the page with the new token.
        client.setOnLogStateAction(new XXWebViewClient.OnLogStateAction() {

            @Override
            public void onLogAction() {
                startActivity(new Intent(mContext, LoginActivity.class));
            }
        });
        mWvHtmlLoader.setWebViewClient(client);
        mWvHtmlLoader.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the intent title with the page's own title. The 15-character
                // LengthFilter set in initTitleViews still limits it, because TextView applies its
                // filters on setText.
                mTvTitle.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                XXLog.d(TAG, String.format("progress: %s", newProgress));
                // This is the only place the spinner started in doRefresh is cleared, so it stays
                // visible until the page reports a full load.
                if (newProgress == 100) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void doRefresh() {
     
        // The token is added only when a member is stored and UrlUtil accepts mUrl as an
        // app-server address.
        if (PreferenceUtil.getMemberInfo() != null && UrlUtil.isAppServer(mUrl)) {
            mUrl = UrlUtil.addParam(mUrl, "token",
                    PreferenceUtil.getMemberInfo().getToken());
        }
        // A current-millis "t" value makes each load's address differ from the previous one, for
        // example t=1700000000000 on one load and a larger value on the next.
        mUrl = UrlUtil.addParam(mUrl, "t",
                String.valueOf(System.currentTimeMillis()));
        mUrl = UrlUtil.addParam(mUrl, "version", "3.0");
        mUrl = UrlUtil.addParam(mUrl, "p", "Android");
        mUrl = UrlUtil.addParam(mUrl, "vc",
                String.valueOf(Utils.getVersionCode(HtmlPageLoaderActivity.this)));
        // The spinner is shown for both swipe-started and onResume-started loads, and
        // onProgressChanged hides it.
        mSwipeRefreshLayout.setRefreshing(true);
        mWvHtmlLoader.loadUrl(mUrl);
    }

    private void initActions() {
        initTitleActions();
    }

    private void initTitleViews() {
        mTvBack = (TextView) findViewById(R.id.tv_common_title_back);
        mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
        mTvShare = (TextView) findViewById(R.id.tv_common_title_share);
        // The share button stays in its layout visibility unless share data is present and asks
        // for sharing.
        if (mShareVO != null && mShareVO.isNeedShare()) {
            mTvShare.setVisibility(View.VISIBLE);
        }
        mTvShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareInfoPopupWindow();
            }
        });

        // Limits the title text to 15 characters, both for the intent title and for titles the
        // page reports later.
        mTvTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                15)});
        mTvTitle.setText(mActivityTitle);
    }

    private void initTitleActions() {
        mTvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**********************************
     * method of override
     *********************************/
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so this is where the page
        // is first loaded.
        Member member = PreferenceUtil.getMemberInfo();
        // When login is required and no member is stored, only the login error view is shown and
        // no URL is loaded.
        if (member == null && isNeedLogin) {
            showLoginView();
        } else {
            mErrorView.setVisibility(View.GONE);
            doRefresh();
        }
    }

    /**********************************
     * method of work
     *********************************/
    private void showLoginView() {
        mErrorView.setVisibility(View.VISIBLE);
        mErrorView.setErrorType(ErrorView.ErrorType.LOGIN);
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // A scrollY of 0 means the page is at its top, so this returns false and the swipe layout
        // may start a refresh. A scrollY of 120 returns true, and the drag scrolls the page
        // instead.
        return mWvHtmlLoader.getScrollY() > 0;
    }
    
    private void showShareInfoPopupWindow() {
        // Final so the click listeners below can fill in its "to" field and pass the same object
        // to the share call.
        final XXWebViewClient.ShareContent shareContent = new XXWebViewClient.ShareContent();
        String msgContent = "";
        String msgTitle = "";
        String msgUrl = "";
        String msgLinkUrl = "";
        // Without a ShareVO, every share field stays an empty string.
        if (mShareVO != null) {
            msgTitle = mShareVO.getShareTitle();
            msgContent = mShareVO.getShareContent();
            msgUrl = mShareVO.getShareImageUrl();
            msgLinkUrl = mShareVO.getShareLinkUrl();
        }
        shareContent.title = msgTitle;
        shareContent.weixinText = msgContent;
        shareContent.contentTxt = msgContent;
        shareContent.imageUrl = msgUrl;
        shareContent.contentUrl = msgLinkUrl;
        View v = LayoutInflater.from(this).inflate(
                R.layout.pop_do_item_share_friend_import, null);
        // A new full-screen PopupWindow is inflated on each tap of the share button and replaces
        // the previous reference.
        mSharePopWin = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mTvShareWinxinFriend = (TextView) v.findViewById(R.id.tv_item_detail_share_weixin_friend);
        mTvShareWinxinFriCirc = (TextView) v.findViewById(R.id.tv_item_detail_share_weixin_friend_circle);
        mBtnShareCancel = (Button) v.findViewById(R.id.btn_item_detail_share_cancel);
        mTvShareSinaBlog = (TextView) v.findViewById(R.id.tv_item_detail_share_sina_blog);

        mSharePopWin.setOutsideTouchable(true);
        mSharePopWin.setTouchable(true);
        mSharePopWin.setFocusable(true);
        // A non-null background drawable lets the outside-touch and focus settings dismiss the
        // popup when the user touches outside it.
        mSharePopWin.setBackgroundDrawable(new BitmapDrawable());

        // The anchor view fills the area outside the share panel, so tapping it closes the popup.
        v.findViewById(R.id.v_pop_item_detail_anchor).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        mSharePopWin.dismiss();

                    }
                });
        mTvShareWinxinFriend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The "to" tag is set before each send call because the same shareContent object
                // is reused across all three targets.
                shareContent.to = "fenxiangweixin";
                mShareAction.sendWechatFriends(shareContent);
                mSharePopWin.dismiss();
                StatisticsUtil.onEvent(mContext,
                        R.string.dyd_event_share_order_wechat_friends);
            }
        });

        mTvShareWinxinFriCirc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareContent.to = "fenxiangfriend";
                mShareAction.sendWechatTimeline(shareContent);
                mSharePopWin.dismiss();
                StatisticsUtil.onEvent(mContext,
                        R.string.dyd_event_share_order_wechat_timeline);
            }
        });

        mTvShareSinaBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContent.to = "fenxiangsina";
                mShareAction.sendWeibo(shareContent);
                mSharePopWin.dismiss();
                StatisticsUtil.onEvent(mContext,
                        R.string.dyd_event_share_order_sina_weibo);
            }
        });

        // Any key event reaching the popup content, including back, dismisses it and is consumed.
        mSharePopWin.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                mSharePopWin.dismiss();
                return true;
            }
        });
        mBtnShareCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSharePopWin.dismiss();
            }
        });
        mSharePopWin.update();
        // The popup is attached at the bottom of the window, using the title share holder view
        // only to get the window token.
        mSharePopWin.showAtLocation((View) findViewById(R.id.v_title_share_holder),
                Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is detached from the swipe layout and emptied before destroy, so it is no
        // longer in the view tree when it is destroyed.
        mSwipeRefreshLayout.removeView(mWvHtmlLoader);
        mWvHtmlLoader.removeAllViews();
        mWvHtmlLoader.destroy();
    }

}
