/*
 * Hosts the app's four main tabs (home, friends, orders, mine) as fragments in one container and
 * swaps them by showing one and hiding the rest, with each fragment looked up by a fixed tag. It
 * binds LocationService and exchanges Messages with it: requests carry mMessenger as replyTo, and
 * the replies come back through IncomingHandler, which updates the home fragment. The same handler
 * receives Alipay results, which a worker thread posts after the payment request comes back. On
 * creation it also starts an app-upgrade check and, for a stored member, a new-message check that
 * drives the mine-tab red dot. mCurrentTabId is the shared record of the selected tab, used by tab
 * switching, location requests, deep links and state saving.
 */
package com.ralsatix.dyd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.activity.BaseFragmentActivity;
import com.dianyadian.lib.base.utils.Utils;
import com.dianyadian.lib.base.view.dialog.DialogFactory;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.AppVersionModel;
import com.ralsatix.dyd.applicationclass.XXLocation;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.fragment.BaseFragment;
import com.ralsatix.dyd.fragment.FriendsFragment;
import com.ralsatix.dyd.fragment.HomeFragment;
import com.ralsatix.dyd.fragment.MineFragment;
import com.ralsatix.dyd.fragment.OrderListFragment;
import com.ralsatix.dyd.func.LocationService;
import com.ralsatix.dyd.func.LoginAble;
import com.ralsatix.dyd.func.OnInteractionListener;
import com.ralsatix.dyd.func.Payable;
import com.ralsatix.dyd.func.PaymentInfo;
import com.ralsatix.dyd.net.response.AlipayResponse;
import com.ralsatix.dyd.net.response.VersionCheckResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.DeviceUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.util.download.XDownloadUtilV2;
import com.ralsatix.dyd.util.pay.ali.Result;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overridden callbacks further down (requestNewLocation, requestPayment, showLoginView,
 * doLoginCheck, the red-dot and order-tab flag methods, and onResponse for Weibo sharing) are the
 * entry points these interfaces give to other code.
 */
public class MainActivity extends BaseFragmentActivity implements OnInteractionListener, Payable, IWeiboHandler.Response,
        LoginAble {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Milliseconds allowed between two back presses for the second one to exit, as checked in
     * onKeyDown.
     */
    private static final long INTERVAL = 2000;

    /**
     * Serves both as the request path and as the Volley request tag, so onCreate can cancel any
     * pending check by this value before queueing a new one.
     */
    public static final String CHECK_NEW_MESSAGE_API = "/Common/FGetUserNews";

    /**
     * Saved-state key for the position of the current fragment in the order home, friends, orders,
     * mine. onSaveInstanceState and onRestoreInstanceState build that array the same way.
     */
    private static final String KEY_FRAG_INDEX = "key_frag_index";

    private static final String KEY_LAST_TAB_ID = "key_last_tab_id";

    private static final String KEY_ORDER_LIST_CLICKED = "key_order_list_clicked";
    /**
     * These four tags identify the fragments in the FragmentManager and are also the putFragment
     * keys in the saved Bundle.
     */
    private static final String TAG_FRAG_HOME = "tag_frag_home";
    private static final String TAG_FRAG_FRIENDS = "tag_frag_friends";
    private static final String TAG_FRAG_ORDERS = "tag_frag_orders";

    private static final String TAG_FRAG_MINE = "tag_frag_mine";
    /**
     * Pay result codes share mHandler with the location replies, so they must stay distinct from
     * LocationService's MSG_SUCCESS_LOCATION and MSG_FAILED_LOCATION.
     */
    public static final int MSG_PAY_RESULT_SUCCESS = 0x718;
    public static final int MSG_PAY_RESULT_FAILED = 0x719;

    private final Context mContext = this;
    /**
     * Written only by the "on" branch of a switchTab method and by onRestoreInstanceState.
     * switchAllTabOff changes only the visuals, so this still names the old tab until the new one
     * is switched on.
     */
    private int mCurrentTabId = R.id.rlt_main_tab_home;
    private FragmentManager mFragmentManager;
    private RelativeLayout mRltTabHome;
    private ImageView mIvTabHome;
    private TextView mTvTabHome;
    private RelativeLayout mRltTabInvitation;
    private ImageView mIvTabInvitation;
    private TextView mTvTabInvitation;
    private RelativeLayout mRltTabOrder;
    private ImageView mIvTabOrder;
    private TextView mTvTabOrder;
    private RelativeLayout mRltTabMine;
    private ImageView mIvTabMine;
    private TextView mTvTabMine;
    private ImageView mIvTabMineDot;
    private ImageView mIvTabInviteDot;

    /**
     * Home is created in onCreate, and the other three are created lazily on their first tab
     * click. After a restart all four are re-pointed from the saved Bundle.
     */
    private HomeFragment mHomeFragment;
    private FriendsFragment mFriendsFragment;
    private OrderListFragment mOrderListFragment;
    private MineFragment mMineFragment;
    /**
     * Location replies are forwarded only when this is a HomeFragment, so it must track the
     * visible fragment.
     */
    private BaseFragment mCurrentFragment;

    /**
     * Null until the service connects, and again after disconnect or destroy. requestNewLocation
     * checks it before sending.
     */
    private Messenger mService;
    private Dialog mLocationDialog;
    /**
     * Kept so that a newer permission dialog can dismiss the previous one first.
     */
    private AlertDialog mLocationSetDialog;

    /**
     * Shown while an Alipay data request is in flight. Both the response listener and the error
     * listener of getAliRequest dismiss it.
     */
    private ProgressDialog pDialog;
    private IWeiboShareAPI mWeiboShareAPI;
    private RequestQueue mQueue;
    /**
     * Set by every charge and pay method below. It is read when MSG_PAY_RESULT_SUCCESS arrives, to
     * open that order's detail page.
     */
    String mPaidOrderId;

    /**
     * Wraps the binder in a Messenger so requests can be sent as Messages. A location request goes
     * out on connect only when the home tab is selected.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            if (shouldAutoRequestLocation()) {
                Message msg = Message.obtain(null, LocationService.MSG_REQUEST_LOCATION);
                // replyTo lets the service answer through mMessenger, which delivers to
                // IncomingHandler.
                msg.replyTo = mMessenger;
                try {
                    mService.send(msg);
                    // The loading dialog is shown only after the send succeeds, so a
                    // RemoteException leaves no dialog open.
                    showLocationLoading();
                    XXLog.i(TAG, "Connected And Request New Location!!");
                } catch (RemoteException e) {
                    XXLog.e(TAG, "init request message!!");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * The tab check is made at connect time, so a session whose selected tab is not home gets no
     * automatic location request.
     */
    private boolean shouldAutoRequestLocation() {
        return mCurrentTabId == R.id.rlt_main_tab_home;
    }

    /**
     * Each click resets all four tab visuals and hides the keyboard, then sets the clicked tab's
     * fragment as current. It then shows that fragment in one transaction and hides the others.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switchAllTabOff();
            hideKeyboard();
            // Cleared first, then set by whichever case matches the clicked view.
            mCurrentFragment = null;
            String fragName = null;
            switch (v.getId()) {
                case R.id.rlt_main_tab_home:
                    XXLog.d(TAG, "R.id.rlt_main_tab_home");
                    // Home is never created here; it comes from onCreate or from
                    // onRestoreInstanceState.
                    mCurrentFragment = mHomeFragment;
                    fragName = TAG_FRAG_HOME;
                    switchTabHome(true);
                    break;
                case R.id.rlt_main_tab_invitation:
                    XXLog.d(TAG, "R.id.rlt_main_tab_invitation");
                    if (mFriendsFragment == null) {
                        mFriendsFragment = new FriendsFragment();
                    }
                    mCurrentFragment = mFriendsFragment;
                    fragName = TAG_FRAG_FRIENDS;

                    switchTabInvitation(true);

                    // Only the friends tab records a statistics event on selection.
                    StatisticsUtil.onEvent(mContext, R.string.dyd_event_on_home_show_friends_fragment);

                    break;
                case R.id.rlt_main_tab_order:
                    XXLog.d(TAG, "R.id.rlt_main_tab_order");
                    if (mOrderListFragment == null) {
                        mOrderListFragment = new OrderListFragment();
                    }
                    mCurrentFragment = mOrderListFragment;
                    fragName = TAG_FRAG_ORDERS;
                    switchTabOrder(true);
                    break;
                case R.id.rlt_main_tab_mine:
                    XXLog.d(TAG, "R.id.rlt_main_tab_mine");
                    if (mMineFragment == null) {
                        mMineFragment = new MineFragment();
                    }
                    mCurrentFragment = mMineFragment;
                    fragName = TAG_FRAG_MINE;
                    switchTabMine(true);
                    break;
            }

            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // A fragment is added only when none with this tag exists yet. This keeps a repeat
            // click or a restored fragment from being added twice.
            Fragment fragmentByTag = mFragmentManager.findFragmentByTag(fragName);
            if (fragmentByTag == null) {
                transaction.add(R.id.flyt_main_container, mCurrentFragment, fragName);
            }
            // Only fragments already in the manager are found here. One added in this same
            // transaction is not found before commit, so it keeps the visible state it was added
            // with.
            for (String s : new String[]{TAG_FRAG_HOME, TAG_FRAG_FRIENDS, TAG_FRAG_ORDERS, TAG_FRAG_MINE}) {
                fragmentByTag = mFragmentManager.findFragmentByTag(s);
                if (fragmentByTag != null) {
                    if (s.equals(fragName)) {
                        transaction.show(fragmentByTag);
                    } else {
                        transaction.hide(fragmentByTag);
                    }
                }
            }
            transaction.commit();
        }
    };
    /**
     * Starts true. onNewIntent (tab 2) and resetClickOrderTabFlag clear it, and it survives
     * restarts through the saved Bundle.
     */
    private boolean isClickOrderTab = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application-wide flag, set here and cleared at the end of onDestroy.
        DydApplication.sMainActivityOn = true;
        setContentView(R.layout.a_main);
        // Removes the window background drawable, so only the layout draws the background.
        getWindow().setBackgroundDrawable(null);
        mFragmentManager = getSupportFragmentManager();
        initViews();
        // Only a fresh start creates and shows home. With saved state the FragmentManager restores
        // the fragments, and onRestoreInstanceState reassigns the fields.
        if (savedInstanceState == null) {
            mHomeFragment = new HomeFragment();
            mFragmentManager.beginTransaction().add(R.id.flyt_main_container, mHomeFragment, TAG_FRAG_HOME).show
                    (mHomeFragment).commit();
            mCurrentFragment = mHomeFragment;
            switchTabHome(true);
        }

        Intent serviceIntent = new Intent(this, LocationService.class);
        // Must follow initViews, because it sets listeners on the tab views that initViews looked
        // up.
        initActions();
        // This activity-owned queue carries the Alipay requests and is stopped in onDestroy. The
        // upgrade and message checks use the application queue instead.
        mQueue = Volley.newRequestQueue(this);
        bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);

        registerSinaWeiboApi();
        XXLog.i(TAG, "savedInstanceState:: " + savedInstanceState);
        DydApplication.getRequestQueue().add(getUpgradeRequest());

        // The new-message check runs only when member info is stored, and the cancel leaves at
        // most one such check pending on the shared queue.
        if (PreferenceUtil.getMemberInfo() != null) {
            DydApplication.getRequestQueue().cancelAll(CHECK_NEW_MESSAGE_API);
            DydApplication.getRequestQueue().add(getNewMessageRequest());
        }
    }

    /**
     * Creates the Weibo share API from the app key resource and registers the app only when the
     * Weibo app is installed. A WeiboShareException is logged and startup goes on.
     */
    private void registerSinaWeiboApi() {
        try {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, getString(R.string.sina_wibo_appkey));
            boolean isWeiboAppInstalled = mWeiboShareAPI.isWeiboAppInstalled();
            if (mWeiboShareAPI.isWeiboAppInstalled()) {
                mWeiboShareAPI.registerApp();
            }
            XXLog.i(TAG, "isWeiboAppInstalled: " + isWeiboAppInstalled);
        } catch (WeiboShareException e) {
            XXLog.e(TAG, "mWeiboShareAPI", e);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the activity's queue, unbinds from the location service, clears mService and
        // closes any location loading dialog before clearing the application flag.
        super.onDestroy();
        mQueue.stop();
        if (mConnection != null) {
            unbindService(mConnection);
            mService = null;
            XXLog.i(TAG, "Unbind Service!!");
        }
        dismissLocationLoading();
        DydApplication.sMainActivityOn = false;
    }

    private void initViews() {
        mRltTabHome = (RelativeLayout) findViewById(R.id.rlt_main_tab_home);
        mIvTabHome = (ImageView) findViewById(R.id.iv_tab_label_home);
        mTvTabHome = (TextView) findViewById(R.id.tv_tab_label_home);

        mRltTabInvitation = (RelativeLayout) findViewById(R.id.rlt_main_tab_invitation);
        mIvTabInvitation = (ImageView) findViewById(R.id.iv_tab_label_invitation);
        mTvTabInvitation = (TextView) findViewById(R.id.tv_tab_label_invitation);
        mIvTabInviteDot = (ImageView) findViewById(R.id.iv_tab_invitation_dot);

        mRltTabOrder = (RelativeLayout) findViewById(R.id.rlt_main_tab_order);
        mIvTabOrder = (ImageView) findViewById(R.id.iv_tab_label_order);
        mTvTabOrder = (TextView) findViewById(R.id.tv_tab_label_order);

        mRltTabMine = (RelativeLayout) findViewById(R.id.rlt_main_tab_mine);
        mIvTabMine = (ImageView) findViewById(R.id.iv_tab_label_mine);
        mTvTabMine = (TextView) findViewById(R.id.tv_tab_label_mine);
        mIvTabMineDot = (ImageView) findViewById(R.id.iv_tab_mine_dot);

        // The invitation dot stays visible until PreferenceUtil records that the invitation tab
        // was clicked, which saveClickedTabInvitation does.
        if (!PreferenceUtil.isClickedInvitationTab()) {
            mIvTabInviteDot.setVisibility(View.VISIBLE);
        }
    }

    private void initActions() {
        mRltTabHome.setOnClickListener(tabClickListener);
        mRltTabInvitation.setOnClickListener(tabClickListener);
        mRltTabOrder.setOnClickListener(tabClickListener);
        mRltTabMine.setOnClickListener(tabClickListener);
    }

    /**
     * Resets all four icons and label colours to unselected; it does not touch mCurrentTabId.
     */
    private void switchAllTabOff() {
        switchTabHome(false);
        switchTabInvitation(false);
        switchTabOrder(false);
        switchTabMine(false);
    }

    /**
     * With on true it selects home as the current tab and applies the selected icon and colour.
     * With on false it only restores the unselected look.
     */
    private void switchTabHome(boolean on) {
        if (on) {
            mCurrentTabId = R.id.rlt_main_tab_home;
            mIvTabHome.setImageResource(R.drawable.ic_main_tab_home_selected);
            mTvTabHome.setTextColor(getResources().getColor(R.color.tab_main_label_on));
        } else {
            mIvTabHome.setImageResource(R.drawable.ic_main_tab_home_unselected);
            mTvTabHome.setTextColor(getResources().getColor(R.color.tab_main_label_off));
        }
    }

    /**
     * Same pattern as switchTabHome for the invitation tab, whose icons are the points-shop
     * drawables.
     */
    private void switchTabInvitation(boolean on) {
        if (on) {
            mCurrentTabId = R.id.rlt_main_tab_invitation;
            mIvTabInvitation.setImageResource(R.drawable.ic_main_tab_points_shop_selected);
            mTvTabInvitation.setTextColor(getResources().getColor(R.color.tab_main_label_on));
        } else {
            mIvTabInvitation.setImageResource(R.drawable.ic_main_tab_points_shop_unselected);
            mTvTabInvitation.setTextColor(getResources().getColor(R.color.tab_main_label_off));
        }
    }

    /**
     * Same pattern as switchTabHome for the orders tab.
     */
    private void switchTabOrder(boolean on) {
        if (on) {
            mCurrentTabId = R.id.rlt_main_tab_order;
            mIvTabOrder.setImageResource(R.drawable.ic_main_tab_orders_selected);
            mTvTabOrder.setTextColor(getResources().getColor(R.color.tab_main_label_on));
        } else {
            mIvTabOrder.setImageResource(R.drawable.ic_main_tab_orders_unselected);
            mTvTabOrder.setTextColor(getResources().getColor(R.color.tab_main_label_off));
        }
    }

    /**
     * Same pattern as switchTabHome for the mine tab.
     */
    private void switchTabMine(boolean on) {
        if (on) {
            mCurrentTabId = R.id.rlt_main_tab_mine;
            mIvTabMine.setImageResource(R.drawable.ic_main_tab_mine_selected);
            mTvTabMine.setTextColor(getResources().getColor(R.color.tab_main_label_on));
        } else {
            mIvTabMine.setImageResource(R.drawable.ic_main_tab_mine_unselected);
            mTvTabMine.setTextColor(getResources().getColor(R.color.tab_main_label_off));
        }
    }

    @Override
    public void requestNewLocation() {
        Message msg = Message.obtain(null, LocationService.MSG_REQUEST_LOCATION);
        msg.replyTo = mMessenger;
        if (mService != null) {
            try {
                showLocationLoading();
                mService.send(msg);
            } catch (RemoteException e) {
                XXLog.e(TAG, "MSG_REQUEST_LOCATION", e);
            }
        } else {
            XXLog.e(TAG, "Service Unbind!!");
        }
    }

    @Override
    public void requestPayment(PaymentInfo info, int paymentMethod) {
        switch (paymentMethod) {
            case Configuration.PAY_TYPE_ALIPAY:
                aliOrderPay(info.orderId);
                break;
            case Configuration.PAY_TYPE_WEIXIN:
                tencentOrderPay(info.orderId);
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoginView() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Shows a non-cancelable progress dialog and queues the pocket endpoint request (isOrder
     * false). It stores the id for the success page.
     */
    protected void aliCharge(String id) {
        pDialog = ProgressDialog.show(this, null, "Loding...", false, false);
        mQueue.add(getAliRequest(id, false));
        mPaidOrderId = id;
    }

    /**
     * Hands payment to the activity from PublicUtil.getWechatPayActivityIntent, with tid and
     * is_order false. The result of that activity does not pass through mHandler here.
     */
    protected void tencentCharge(String id) {
        Intent intent = PublicUtil.getWechatPayActivityIntent(this);
        intent.putExtra("tid", id);
        intent.putExtra("is_order", false);
        startActivity(intent);
        mPaidOrderId = id;
    }

    /**
     * Same as aliCharge, but requests the order endpoint (isOrder true).
     */
    protected void aliOrderPay(String id) {
        pDialog = ProgressDialog.show(this, null, "Loding...", false, false);
        mQueue.add(getAliRequest(id, true));
        mPaidOrderId = id;
    }

    /**
     * Same as tencentCharge, but with is_order true.
     */
    protected void tencentOrderPay(String id) {
        Intent intent = PublicUtil.getWechatPayActivityIntent(this);
        intent.putExtra("tid", id);
        intent.putExtra("is_order", true);
        startActivity(intent);
        mPaidOrderId = id;
    }

    /**
     * Created with the activity on the main thread, so the handler runs there. Messages posted
     * from the Alipay worker thread therefore reach the activity methods on the UI thread.
     */
    private final IncomingHandler mHandler = new IncomingHandler(this);
    private final Messenger mMessenger = new Messenger(mHandler);

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the activity alive.
     * Messages that arrive after it is collected are ignored.
     */
    private static class IncomingHandler extends Handler {

        private final WeakReference<MainActivity> mActivity;

        private IncomingHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case LocationService.MSG_SUCCESS_LOCATION:
                        activity.dismissLocationLoading();
                        // The new location is stored application-wide from the "key_location"
                        // parcelable. The home fragment is notified only if it is the current
                        // fragment.
                        DydApplication.sAppLogicLocation = (XXLocation) msg.getData().getParcelable("key_location");
                        if (activity.mCurrentFragment instanceof HomeFragment) {
                            ((HomeFragment) activity.mCurrentFragment).setNewLocation();
                        }
                        break;
                    case LocationService.MSG_FAILED_LOCATION:
                        ToastUtil.showMessage(activity, R.string.tip_location_failed);
                        // arg1 carries the service's failure reason. Only the value -1 leads to
                        // the settings dialog below.
                        XXLog.d(TAG, String.format("reason: %s ", msg.arg1));
                        activity.dismissLocationLoading();
                        if (activity.mCurrentFragment instanceof HomeFragment) {
                            ((HomeFragment) activity.mCurrentFragment).setLocationFailed();
                        }
                        if (msg.arg1 == -1) {
                            // Any earlier dialog is dismissed before a new one replaces the field,
                            // so at most one stays open.
                            if (activity.mLocationSetDialog != null) {
                                activity.mLocationSetDialog.dismiss();
                            }
                            // When DeviceUtil.isMiUIV6() is true, the button opens the app's
                            // detail page for this package. Otherwise the dialog shows a different
                            // message and the button only dismisses.
                            if (DeviceUtil.isMiUIV6()) {
                                activity.mLocationSetDialog = DialogFactory.getAlertAndForceDialog(activity,
                                        R.string.tip_not_allow_location_ops_title,
                                        R.string.tip_how_to_allow_location_ops,
                                        R.string.tip_set_allow_ops, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Utils.startUnInstallDetailPage(activity, activity.getPackageName());
                                            }
                                        });
                            } else {
                                activity.mLocationSetDialog = DialogFactory.getAlertAndForceDialog(activity,
                                        R.string.tip_not_allow_location_ops_title,
                                        R.string.miuiv6_tips_not_allow_location_ops_tip1_2,
                                        R.string.tip_set_allow_ops, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                            activity.mLocationSetDialog.show();
                        }
                        break;
                    // The order id comes from mPaidOrderId; the result string carried in msg.obj
                    // is not used.
                    case MSG_PAY_RESULT_SUCCESS:
                        activity.onPaidSuccess(activity.mPaidOrderId);
                        break;
                    case MSG_PAY_RESULT_FAILED:
                        activity.onPaidFailed();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A new progress dialog is created only when none is showing, so repeated requests do not
     * stack dialogs.
     */
    private void showLocationLoading() {
        if (mLocationDialog == null || !mLocationDialog.isShowing()) {
            mLocationDialog = ProgressUtil.showProgressDialog(this, 0);
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private void dismissLocationLoading() {
        if (mLocationDialog != null && mLocationDialog.isShowing()) {
            mLocationDialog.dismiss();
        }
    }

    @Override
    public void onPaidSuccess(String id) {
        // OrderDetailActivity receives the paid id under the extra "orderNo".
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("orderNo", id);
        startActivity(intent);
    }

    @Override
    public void onPaidFailed() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int tab_index = 0;

        String action = intent.getAction();
        // A VIEW intent selects the tab from its URI path. It needs exactly two segments, and the
        // second must be a decimal integer. For example, path /main/2 selects tab 2, the orders
        // tab. Without data, or with another second segment, it selects the home tab.
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
            List<String> pathSegments = intent.getData() == null ? null : intent.getData().getPathSegments();
            // At most nine digits keeps parseInt from overflowing: 999999999 is below 2147483647.
            // For example /main/7 parses to 7, which the switch below ignores.
            if (pathSegments != null && pathSegments.size() == 2 && pathSegments.get(1).matches("-?\\d{1,9}")) {
                tab_index = Integer.parseInt(pathSegments.get(1));
            }
        } else {
            // Non-VIEW intents may be a Weibo share reply, which the SDK may hand to onResponse
            // before the tab extra is read.
            mWeiboShareAPI.handleWeiboResponse(intent, this);
            XXLog.i(TAG, "onNewIntIntentonNewIntentonNewI");
            tab_index = intent.getIntExtra("tab_index", 0);
        }


        XXLog.d(TAG, "tab_index:  " + tab_index);

        switch (tab_index) {
            case 0:
                if (mCurrentTabId != R.id.rlt_main_tab_home) {
                    XXLog.d(TAG, "mCurrentTabId != R.id.rlt_main_tab_home");
                    mRltTabHome.performClick();
                }
                break;
            case 1:
                if (mCurrentTabId != R.id.rlt_main_tab_invitation) {
                    XXLog.d(TAG, "mCurrentTabId != R.id.rlt_main_tab_home");
                    mRltTabInvitation.performClick();
                }
                break;
            case 2:
                // The order-tab flag is cleared even when the orders tab is already selected and
                // no click follows.
                isClickOrderTab = false;
                if (mCurrentTabId != R.id.rlt_main_tab_order) {
                    mRltTabOrder.performClick();
                }
                break;
            case 3:
                if (mCurrentTabId != R.id.rlt_main_tab_mine) {
                    XXLog.d(TAG, "mCurrentTabId != R.id.rlt_main_tab_home");
                    mRltTabMine.performClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        int id = R.string.tip_share_2_weibo_success;
        switch (baseResp.errCode) {
            case 0: // ok
                id = R.string.tip_share_2_weibo_success;
                break;
            case 1: // cancelled
                id = R.string.tip_share_2_weibo_cancel;
                break;
            case 2: // failed
                id = R.string.tip_share_2_weibo_failed;
                break;
        }
        ToastUtil.showMessage(this, id);
    }

    @Override
    public void doLoginCheck() {
        PreferenceUtil.saveMemberInfo(null);
        new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setMessage(R.string.member_not_login)
                .setPositiveButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                gotoTabOne();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoTabOne();
            }
        }).create().show();
    }

    /**
     * Performs a click on the home tab view, so tabClickListener does the full switch.
     */
    private void gotoTabOne() {
        mRltTabHome.performClick();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mHomeFragment != null) {
            getSupportFragmentManager().putFragment(outState, TAG_FRAG_HOME, mHomeFragment);
        }
        if (mFriendsFragment != null) {
            getSupportFragmentManager().putFragment(outState, TAG_FRAG_FRIENDS, mFriendsFragment);
        }
        if (mOrderListFragment != null) {
            getSupportFragmentManager().putFragment(outState, TAG_FRAG_ORDERS, mOrderListFragment);
        }
        if (mMineFragment != null) {
            getSupportFragmentManager().putFragment(outState, TAG_FRAG_MINE, mMineFragment);
        }
        Fragment[] frags = new Fragment[]{mHomeFragment, mFriendsFragment, mOrderListFragment, mMineFragment};
        for (int i = 0; i < frags.length; i++) {
            if (mCurrentFragment == frags[i]) {
                outState.putInt(KEY_FRAG_INDEX, i);
                break;
            }
        }
        outState.putBoolean(KEY_ORDER_LIST_CLICKED, isClickOrderTab);
        outState.putInt(KEY_LAST_TAB_ID, mCurrentTabId);
        // The super call comes last, after this class has written its own keys into outState.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        XXLog.d(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        mHomeFragment = (HomeFragment) getSupportFragmentManager().getFragment(savedInstanceState, TAG_FRAG_HOME);
        mFriendsFragment = (FriendsFragment) getSupportFragmentManager().getFragment(savedInstanceState,
                TAG_FRAG_FRIENDS);
        mOrderListFragment = (OrderListFragment) getSupportFragmentManager().getFragment(savedInstanceState,
                TAG_FRAG_ORDERS);
        mMineFragment = (MineFragment) getSupportFragmentManager().getFragment(savedInstanceState, TAG_FRAG_MINE);
        Fragment[] frags = new Fragment[]{mHomeFragment, mFriendsFragment, mOrderListFragment, mMineFragment};
        // getInt returns 0 when the key is missing, which selects home.
        int fragIndex = savedInstanceState.getInt(KEY_FRAG_INDEX);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < frags.length; i++) {
            if (frags[i] != null) {
                if (i == fragIndex) {
                    fragmentTransaction.show(frags[i]);
                    // the shown one is current again, so that location replies reach the home
                    mCurrentFragment = (BaseFragment) frags[i];
                } else {
                    fragmentTransaction.hide(frags[i]);
                }
            }
        }
        fragmentTransaction.commit();
        // Only visuals are reset here; the next line restores mCurrentTabId directly.
        switchAllTabOff();
        isClickOrderTab = savedInstanceState.getBoolean(KEY_ORDER_LIST_CLICKED, true);
        mCurrentTabId = savedInstanceState.getInt(KEY_LAST_TAB_ID, R.id.rlt_main_tab_home);
    }

    /**
     * On a success code it parses the whole body into VersionCheckResponse and compares the
     * installed version code. A forced update uses ComUpVC with a one-button dialog, otherwise
     * versionCode with a two-button one. Example: installed 30, ForcedUpdate true, ComUpVC 32
     * gives the forced dialog and never looks at versionCode.
     */
    private CustomRequest getUpgradeRequest() {
        return new CustomRequest("/OAuth/UpdateApp", AuthUtil.convertAuth(null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                XXLog.d(TAG, "UpdateApp:: " + response);
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {
                        VersionCheckResponse versionCheckResponse = gson
                                .fromJson(response, VersionCheckResponse.class);
                        int currentAppVersion = PublicUtil.getCurrentAppVersion(MainActivity.this);
                        final AppVersionModel versionModel = versionCheckResponse.data;
                        XXLog.i(TAG, String.format("currentAppVersion: %s, versionModel.ForcedUpdate: %s, BuildConfig" +
                                        ".DEBUG: %s", currentAppVersion, versionModel.ForcedUpdate,
                                false));
                        if (versionModel.ForcedUpdate) {
                            if (currentAppVersion < versionModel.ComUpVC) {
                                DialogFactory.getAlertAndForceDialog(mContext,
                                        getString(R.string.tip_upgrade_title),
                                        versionModel.updateDesc,
                                        mContext.getString(R.string.tip_upgread_now),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                downloadApk(versionModel);
                                            }
                                        }).show();
                            }
                        } else {
                            if (currentAppVersion < versionModel.versionCode) {
                                DialogFactory.getTwoButtonDialog(mContext,
                                        getString(R.string.tip_upgrade_title),
                                        versionModel.updateDesc,
                                        mContext.getString(R.string.tip_upgread_now),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                downloadApk(versionModel);
                                            }
                                        }, mContext.getString(R.string.tip_upgread_latter),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        }
                    } else {
                        // A non-success code is logged and reported to statistics as an
                        // IllegalArgumentException carrying the raw response.
                        String formatter = "update app failed with response: %s";
                        XXLog.e(TAG, String.format(formatter, response));
                        StatisticsUtil.reportError(mContext, new IllegalArgumentException(String.format(formatter,
                                response)));
                    }
                } catch (Exception e) {
                    XXLog.e(TAG, "check upgreade failed!!");
                    ToastUtil.showMessage(MainActivity.this, R.string.tip_check_upgrade_failed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XXLog.e(TAG, "UpdateApp", error);
                ToastUtil.showMessage(MainActivity.this, R.string.tip_check_upgrade_failed);
            }
        });
    }

    /**
     * Both upgrade dialogs start their download through this method.
     */
    private void downloadApk(AppVersionModel model) {
        XDownloadUtilV2.downloadApk(mContext, model);
    }

    /**
     * Hides the keyboard only when a focused view has a window token. HIDE_NOT_ALWAYS leaves a
     * keyboard shown with SHOW_FORCED in place.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * isOrder picks the order endpoint or the pocket one. Every outcome ends as one message to
     * mHandler: success carries the parsed result string, and failure carries the status text, the
     * server's "msg", a server-busy string or "Net Error!!".
     */
    private CustomRequest getAliRequest(String tid, final boolean isOrder) {
        Map<String, Object> param = new HashMap<>();
        param.put("tid", tid);
        param.put("divicetype", "android");
        return new CustomRequest(isOrder ? "/Alipay/GetAliPayData" : "/Alipay/GetAliPayDataPocket", param, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes even when parsing throws.
                pDialog.dismiss();
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {
                        final AlipayResponse alipayResponse = gson.fromJson(response, AlipayResponse.class);
                        // 完整的符合支付宝参数规范的订单信息
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(MainActivity.this);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(alipayResponse.getData());
                                XXLog.i(TAG, "AliPay:: " + result);
                                Result payResult = new Result(result);
                                payResult.parseResult();
                                String strRet = payResult.getResult();
                                // Only resultStatus "9000" counts as success. Any other status is
                                // mapped to a message through Result.sResultStatus.
                                if ("9000".equalsIgnoreCase(payResult.getResultStatus())) {
                                    mHandler.obtainMessage(MSG_PAY_RESULT_SUCCESS, strRet).sendToTarget();
                                } else {
                                    mHandler.obtainMessage(MSG_PAY_RESULT_FAILED, Result
                                            .sResultStatus.get(payResult.getResultStatus())).sendToTarget();
                                }
                            }
                        };

                        // pay on a background thread
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        // A non-success server code skips the payment SDK and reports the server's
                        // "msg" text as the failure.
                        mHandler.obtainMessage(MSG_PAY_RESULT_FAILED, jsonObject.getString("msg")).sendToTarget();
                    }
                } catch (Exception e) {
                    XXLog.e(TAG, "GetPocketAccessDataAndToken", e);
                    mHandler.obtainMessage(MSG_PAY_RESULT_FAILED, getString(R.string.pay_result_server_busy))
                            .sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XXLog.e(TAG, "preparedAli: ", error);
                pDialog.dismiss();
                mHandler.obtainMessage(MSG_PAY_RESULT_FAILED, "Net Error!!").sendToTarget();
            }
        });
    }

    private CustomRequest getNewMessageRequest() {

        // Sends the installed version code and "android" as vertype, wrapped by
        // AuthUtil.convertAuth.
        Map<String, Object> params = new HashMap<>();
        params.put("ver", PublicUtil.getCurrentAppVersion(this));
        params.put("vertype", "android");
        CustomRequest request =
                new CustomRequest(CHECK_NEW_MESSAGE_API, AuthUtil.convertAuth(params), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XXLog.d(TAG, "CHECK_NEW_MESSAGE_API:: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a success code updates the dot. Other codes, parse errors and
                            // network errors are just logged, and the dot keeps its current state.
                            if (jsonObject.getInt("code") == ErrCode.ERR_SERVER_SUCCESS) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                checkIfShowMineTabRedDot(data);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, "CHECK_NEW_MESSAGE_API: ", e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        XXLog.e(TAG, "CHECK_NEW_MESSAGE_API", error);
                    }
                });
        // The tag matches the cancelAll call in onCreate.
        request.setTag(CHECK_NEW_MESSAGE_API);
        return request;
    }

    /**
     * Any of the four counters above zero shows the mine-tab dot; all zero hides it. Example: 0,
     * 2, 0, 0 shows it. A missing key throws JSONException, which the caller catches, leaving the
     * dot unchanged.
     */
    private void checkIfShowMineTabRedDot(JSONObject data) throws JSONException {
        int xyhq = data.getInt("xyhq");
        int xjf = data.getInt("xjf");
        int xmsg = data.getInt("xmsg");
        int bbgx = data.getInt("bbgx");
        if (xyhq > 0 || xjf > 0 || xmsg > 0 || bbgx > 0) {
            mIvTabMineDot.setVisibility(View.VISIBLE);
        } else {
            mIvTabMineDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void saveClickedTabInvitation() {
        if (!PreferenceUtil.isClickedInvitationTab()) {
            if (PreferenceUtil.getMemberInfo() != null) {
                mIvTabInviteDot.setVisibility(View.GONE);
                PreferenceUtil.saveClickedInvitationTab();
            }
        }
    }

    @Override
    public void hiddenMineTabRedDot() {
        mIvTabMineDot.setVisibility(View.GONE);
    }

    @Override
    public void showMineTabRedDot() {
        mIvTabMineDot.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isClickOrderTab() {
        return isClickOrderTab;
    }

    @Override
    public void resetClickOrderTabFlag() {
        isClickOrderTab = false;
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean consumed;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > INTERVAL) {
                // The toast text joins the exit string with the app name.
                ToastUtil.showMessage(this, getResources().getString(R.string.app_exit)
                        + getResources().getString(R.string.app_name));
                exitTime = System.currentTimeMillis();
            } else {
                finishAllActivities();
                ImageLoader.getInstance().clearMemoryCache();
            }
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }
}
