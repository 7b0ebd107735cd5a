/*
 * Hosts a pull-to-refresh grid of home items and reloads it for the app's current logical
 * location. A refresh comes from a swipe, a location result or the reload button. It writes the
 * address into the title, starts the spinner, cancels pending requests tagged "/Home/AppHome" and
 * asks HttpLoader for home data. HomeDataHandler reports progress back through onResponse under
 * the REQUEST_HOME_DATA tag, which stops the spinner or swaps the list for a network error view. A
 * failed location shows a location error view whose button, like the title bar, opens
 * ChangeLocationActivity, whose result returns in onActivityResult. The item list survives
 * configuration changes through the retained instance and process recreation through the
 * saved-state bundle.
 */
package com.ralsatix.dyd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.logger.XXLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.activity.ChangeLocationActivity;
import com.ralsatix.dyd.adapter.ShopListAdapterV3;
import com.ralsatix.dyd.applicationclass.HomeItem;
import com.ralsatix.dyd.applicationclass.HomeItemAd;
import com.ralsatix.dyd.applicationclass.HomeItemBanner;
import com.ralsatix.dyd.applicationclass.HomeItemCooperationPOS;
import com.ralsatix.dyd.applicationclass.HomeItemCooperationPOSTitle;
import com.ralsatix.dyd.applicationclass.HomeItemFunction;
import com.ralsatix.dyd.applicationclass.HomeItemNoShop;
import com.ralsatix.dyd.applicationclass.HomeMainItem;
import com.ralsatix.dyd.applicationclass.HomePage;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.net.handler.HomeDataHandler;
import com.ralsatix.dyd.net.http.HttpLoader;
import com.ralsatix.dyd.net.request.HomeDataReq;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.DisplayUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.views.CustomSwipeToRefresh;
import com.ralsatix.dyd.views.ErrorView;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeFragmentV3 extends BaseFragment {
    private static final String TAG = HomeFragmentV3.class.getSimpleName();
    /**
     * Request code for ChangeLocationActivity; onActivityResult only acts on results carrying this
     * code.
     */
    private static final int REQ_NEW_LOCATION = 1814;
    /**
     * Tag handed to HomeDataHandler and matched in onResponse to tell home-data callbacks apart
     * from any other tag.
     */
    private static final int REQUEST_HOME_DATA = 1;
    private CustomSwipeToRefresh mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ArrayList<HomeItem> mHomeItems = new ArrayList<>();
    private ShopListAdapterV3 mAdapter;
    private ErrorView mErrorView;
    private TextView mTvCurrentLocation;
    private ViewGroup mVgTitle;

    /**
     * Given to the error view in setLocationFailed; it opens the same screen as the title bar
     * click but records no statistics event.
     */
    private final View.OnClickListener mRelocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent request = new Intent(getActivity(), ChangeLocationActivity.class);
            request.putExtra("last_location", DydApplication.sAppLogicLocation);
            startActivityForResult(request, REQ_NEW_LOCATION);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance the fields, including mHomeItems, outlive a configuration
        // change, while onCreateView still runs again and builds new views and a new adapter over
        // the same list.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.f_home_v3, container, false);
        initViews(root);

        return root;
    }


    private void initViews(View root) {

        initTitleView(root);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.rv_shop_list);

        // Two spans per row: items of view type 3 take one span each, so two of them share a row,
        // and every other type takes both spans and fills the width.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) != 3 ? 2 : 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Offsets depend on an item's index within the run of type-3 items, so the decoration
        // first scans the adapter for the first type-3 position on every call.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = (int) getResources().getDimension(R.dimen.home_item_margin);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int postion = parent.getChildPosition(view);

                RecyclerView.Adapter adapter = parent.getAdapter();

                int firstPosSection = -1;
                int len = adapter.getItemCount();
                // If no item has type 3, firstPosSection stays -1, but it is then only read inside
                // the type-3 branch, which cannot run.
                for (int i = 0; i < len; i++) {
                    if (adapter.getItemViewType(i) == 3) {
                        firstPosSection = i;
                        break;
                    }
                }
                int viewType = adapter.getItemViewType(postion);

                if (viewType == 3) {
                    //Only in PosItem adding decoration is required.
                    int n = postion - firstPosSection;
                    // Even index means left column. It gets the full margin on its outer left edge
                    // and half on the inner side, and the right column mirrors this, so the middle
                    // gap (half plus half) equals the outer edges. With space 10 and the first
                    // type-3 item at position 3, position 3 gets left 10 and right 5, and position
                    // 4 gets left 5 and right 10.
                    if (n % 2 == 0) {
                        outRect.left = space;
                        outRect.right = space / 2;
                    } else {
                        outRect.left = space / 2;
                        outRect.right = space;
                    }
                    // Half the margin above and below each grid item, so two stacked rows are
                    // separated by one full margin.
                    outRect.bottom = space / 2;
                    outRect.top = space / 2;

                } else if (viewType == 4) {
                    //Ads
                    outRect.top = space / 2;
                    outRect.bottom = space / 2;
                } else if (viewType == 5) {
                    //No Pos Item
                    outRect.top = 0;
                    outRect.bottom = 5;
                }

            }
        });

        // The adapter reads from mHomeItems; nothing in this file hands it a new list.
        mAdapter = new ShopListAdapterV3(mHomeItems, getActivity());
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (CustomSwipeToRefresh) root.findViewById(R.id.srf_home_main);

        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R
                .color.color4);
        // A swipe runs the same doRefresh as a location change, so it reloads for whatever
        // sAppLogicLocation currently holds.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });

        // Kept hidden until a location or network failure; showContentView hides it again.
        mErrorView = (ErrorView) root.findViewById(R.id.ev_home_error_view);

    }

    private void initTitleView(View root) {
        mTvCurrentLocation = (TextView) root
                .findViewById(R.id.tv_main_home_current_location);
        // The whole title group is the click target, not only the address text.
        mVgTitle = (ViewGroup) root.findViewById(R.id.llyt_home_location);
        initTitleActions();
    }

    private void initTitleActions() {
        // The last known logical location is sent along as "last_location"; the result comes back
        // to onActivityResult under REQ_NEW_LOCATION, and a statistics event is recorded for the
        // tap.
        mVgTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent request = new Intent(getActivity(), ChangeLocationActivity.class);
                request.putExtra("last_location", DydApplication.sAppLogicLocation);
                startActivityForResult(request, REQ_NEW_LOCATION);
                StatisticsUtil.onEvent(getActivity(), R.string.dyd_event_on_home_location_address);
            }
        });
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onActivityCreated; both sides must use the
     * same constant.
     */
    private static final String KEY_DATA = "key_data";
    private static final String KEY_ADDRESS = "KEY_ADDRESS";

    /**
     * When new location get from ChangeLocationActivity, HomeFragment should refresh its location and content.
     */
    public void setNewLocation() {
        // Reads DydApplication.sAppLogicLocation, so the caller has to store the new location
        // there before calling this.
        XXLog.d(TAG, "setNewLocation:: " + DydApplication.sAppLogicLocation);
        doRefresh();
    }

    /**
     * refresh home content with AppLication location
     */
    private void doRefresh() {
        // Needs sAppLogicLocation to be non-null. The spinner started here keeps running until
        // onResponse reports success, fail or error for REQUEST_HOME_DATA.
        mTvCurrentLocation
                .setText(DydApplication.sAppLogicLocation.getAddress());
        showRefreshProgress();
        // cancel pending home requests before requesting again
        DydApplication.getRequestQueue().cancelAll("/Home/AppHome");
        requestHomeData();
    }

    /**
     * called when location is failed
     */
    public void setLocationFailed() {
        // Hides the list and shows a LOCATION error view. The way back is a RESULT_OK from
        // ChangeLocationActivity, which calls showContentView before refreshing.
        XXLog.d(TAG, "setLocationFailed:: ");
        mSwipeRefreshLayout
                .setVisibility(View.GONE);
        mTvCurrentLocation.setText(R.string.tip_location_failed);
        mErrorView.setVisibility(View.VISIBLE);
        mErrorView.setErrorType(ErrorView.ErrorType.LOCATION);
        // The relocation listener has to be set every time because the error view's type and
        // listeners change between location and network failures.
        mErrorView.setRelocationListener(mRelocationListener);
    }


    private void requestHomeData() {
        // The handler is given this fragment and the REQUEST_HOME_DATA tag; its progress reaches
        // onResponse, and nothing here waits for the reply.
        HttpLoader loader = HttpLoader.getInstance(getActivity());
        HomeDataReq req = new HomeDataReq();
        loader.getHomeData(req, new HomeDataHandler(this,REQUEST_HOME_DATA));
    }

    private CustomRequest getInitRequest() {

        HashMap<String, Object> authParams = new HashMap<String, Object>();
        authParams.put("longitude", DydApplication.sAppLogicLocation.getLongitude());
        authParams.put("latitude", DydApplication.sAppLogicLocation.getLatitude());
        authParams.put("dqbm", DydApplication.sAppLogicLocation.cityCode);

        Display screenInfo = DisplayUtil.getScreenInfo();
        Point outSize = new Point();
        screenInfo.getSize(outSize);
        authParams.put("width", outSize.x);
        authParams.put("height", outSize.y);

        DisplayMetrics outMetrics = new DisplayMetrics();
        screenInfo.getMetrics(outMetrics);
        authParams.put("density", outMetrics.density);

        CustomRequest customRequest = new CustomRequest("/Home/AppHome", AuthUtil.convertAuth(authParams),
                new Response
                        .Listener<String>
                        () {
                    @Override
                    public void onResponse(String s) {
                        dismissRefreshProgress();
                        XXLog.d(TAG, "/Home/AppHome ---- " + " " + s);
                        JsonParser parser = new JsonParser();
                        try {
                            JsonObject jsonObject = parser.parse(s).getAsJsonObject();
                            int code = jsonObject.get("code").getAsInt();
                            if (code == ErrCode.ERR_SERVER_SUCCESS) {
                                XXLog.d(TAG, "/Home/AppHome " + " OK");

                                Gson gson = new Gson();
                                HomePage data = gson.fromJson(jsonObject.get("data"), HomePage.class);
                                XXLog.d(TAG, "deserialization: " + " " + data);

                                mHomeItems.clear();
                                HomeItemBanner itemBanner = new HomeItemBanner();
                                itemBanner.mHomeBanners.clear();
                                itemBanner.mHomeBanners.addAll(data.homeBanners);
                                if (!itemBanner.mHomeBanners.isEmpty()) {
                                    mHomeItems.add(itemBanner);
                                }

                                if (data.functions != null && !data.functions.isEmpty()) {
                                    HomeItemFunction itemFunction = new HomeItemFunction();
                                    itemFunction.mmFunctionsData.clear();
                                    itemFunction.mmFunctionsData.addAll(data.functions);
                                    mHomeItems.add(itemFunction);
                                }

                                //Add a Main POS item to separate main POS and common POS
                                mHomeItems.add(new HomeMainItem());
                                if (data.mainPoses == null || data.mainPoses.isEmpty()) {
                                    mHomeItems.add(new HomeItemNoShop());
                                } else {
                                    if(!data.cooperationPoses.isEmpty()) {
                                        mHomeItems.add(new HomeItemCooperationPOSTitle());
                                    }
                                    for (HomeItemCooperationPOS.CooperationPos cooperationPos : data.cooperationPoses) {
                                        HomeItemCooperationPOS cPOS = new HomeItemCooperationPOS();
                                        cPOS.setData(cooperationPos);
                                        mHomeItems.add(cPOS);
                                    }
                                    for (HomeItemAd.Advertisement advertisement : data.advertisements) {
                                        HomeItemAd ad = new HomeItemAd();
                                        ad.setData(advertisement);
                                        mHomeItems.add(ad);
                                    }
                                }

                                mAdapter.notifyDataSetChanged();

                                boolean noShop = false;
                                for (HomeItem item : mHomeItems) {
                                    // 99: no shop item
                                    if (item.getItemType() == 99) {
                                        noShop = true;
                                        break;
                                    }
                                }
                                if (noShop) {
                                    mRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateNoShopView();
                                        }
                                    });
                                }

                                if (PreferenceUtil.shouldShowFloatUserGuide()) {
                                    mRecyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showUserGuideView();
                                            XXLog.d(TAG, "called showUserGuideView");
                                        }
                                    }, 1000);
                                }
                            } else {
                                XXLog.d(TAG, "/Home/AppHome " + " " + " ERROR");
                                String msg = jsonObject.get("msg").getAsString();
                                ToastUtil.showMessage(getActivity(), msg);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, "/Home/AppHome response data invalidate!!!", e);
                            ToastUtil.showMessage(getActivity(), R.string.tip_server_invalidate_data);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissRefreshProgress();
                XXLog.e(TAG, "/Home/AppHome", volleyError);
                showNetErrorView();
            }
        });
        customRequest.setTag("/Home/AppHome");
        return customRequest;
    }

    private void showRefreshProgress() {
        // Drives the spinner directly, so this works whether the refresh started from a swipe or
        // from code.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void dismissRefreshProgress() {
        mSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQ_NEW_LOCATION is handled; any other request code falls to the default branch and
        // does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        XXLog.i(TAG, "onActivityResult: " + requestCode);
        switch (requestCode) {
            case REQ_NEW_LOCATION:
                if (resultCode == Activity.RESULT_OK) {
                    // The error view may still be showing from an earlier failure, so the list is
                    // made visible before reloading.
                    showContentView();
                    // now we are full sure that new location get successfully without any error
                    doRefresh();
                } else {
                    // A missing Intent, or one without the extra, counts as success, so cancelling
                    // the location screen leaves the current content alone. Only an explicit
                    // locationStatus of false shows the location error view.
                    boolean locationStatus = data == null || data.getBooleanExtra("locationStatus", true);
                    if (!locationStatus) {
                        // show error view else do nothing
                        setLocationFailed();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the network error view when the request fails
     */
    private void showNetErrorView() {
        // Pending home requests are cancelled first so none can complete behind the error view.
        DydApplication.getRequestQueue().cancelAll("/Home/AppHome");
        mErrorView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout
                .setVisibility(View.GONE);
        mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
        // Reload first brings the list back into view and then runs a full refresh, which restarts
        // the spinner and re-sends the request.
        mErrorView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContentView();
                doRefresh();
            }
        });
    }

    private void showContentView() {
        // Reverses both visibility changes made by setLocationFailed and showNetErrorView.
        mSwipeRefreshLayout
                .setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        XXLog.d(TAG, "onSaveInstanceState");
        // The item list is stored whole as a Serializable and the address as plain text;
        // onActivityCreated reads both back under the same keys.
        outState.putSerializable(KEY_DATA, mHomeItems);
        outState.putString(KEY_ADDRESS, mTvCurrentLocation.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        XXLog.d(TAG, "onActivityCreated:: " + savedInstanceState);
        if (savedInstanceState != null) {

            // The adapter already exists from onCreateView, so it has to be notified after the
            // restored items are added. A retained instance still holds them, so the list is emptied
            // first.
            ArrayList<HomeItem> items = (ArrayList) savedInstanceState.getSerializable(KEY_DATA);
            mHomeItems.clear();
            mHomeItems.addAll(items);
            mAdapter.notifyDataSetChanged();
            // Restores the address text as it was displayed, which may be the location-failed tip
            // rather than a real address.
            mTvCurrentLocation.setText(savedInstanceState.getString
                    (KEY_ADDRESS));
        }
    }

    private PopupWindow mGuidePop;

    private View.OnClickListener mUserGuideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCurrentGuideIndex++;
            showNextUserGuide();
            XXLog.d(TAG, "mUserGuideClickListener: " + mCurrentGuideIndex);
        }
    };

    private FrameLayout mFlytGuidePopViewRoot;

    /**
     * 弹出用户指引
     */
    private void showUserGuideView() {
        FragmentActivity context = getActivity();

        mFlytGuidePopViewRoot = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFlytGuidePopViewRoot.setLayoutParams(params);

        ViewGroup layout = getUserGuideMainPos();
        if (layout != null) {
            mFlytGuidePopViewRoot.addView(layout);

            mGuidePop = new PopupWindow(mFlytGuidePopViewRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mGuidePop.setBackgroundDrawable(new BitmapDrawable());
            mGuidePop.setOutsideTouchable(true);
            mGuidePop.setTouchable(true);
            mGuidePop.setFocusable(true);
            mGuidePop.update();
            mGuidePop.showAtLocation(context.getWindow().getDecorView(), Gravity
                    .BOTTOM, 0, 0);
        }

    }

    private ViewGroup getUserGuideMainPos() {
        FragmentActivity context = getActivity();
        LinearLayout content = new LinearLayout(context);
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.setLayoutParams(contentParam);
        content.setOrientation(LinearLayout.VERTICAL);

        View anchorView = context.getWindow().getDecorView().findViewById(R.id.tv_main_pos_label_1);
        if (anchorView == null) {
            content = null;
        } else {
            LinearLayout.LayoutParams emptyParams;

            Bitmap guideBitmap = null;

            //根布局留出提示label的距离
            int emptyBgColor = guideBitmap.getPixel(2, 2);

            //获取目标控键的位置
            Rect r = new Rect();
            anchorView.getGlobalVisibleRect(r);
            XXLog.d(TAG, "direct position " + r);

            //获取屏幕尺寸
            Point screenSize = DisplayUtil.getScreenSize();

            int anchorViewBgPaddingTop = 0;
            Drawable background = anchorView.getBackground();
            if (background instanceof NinePatchDrawable) {
                NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) background;
                Rect padding = new Rect();
                ninePatchDrawable.getPadding(padding);
                anchorViewBgPaddingTop = padding.top;
                XXLog.d(TAG, "NinePatchDrawable.padding " + padding);
            }

            //Target POS's position relatively to screen
            //空View 填充从屏幕上方开始到POS top，用于overlay并且遮挡显示到目标POS，
            // 使用者只能点击到显示的图片
            View emptyView1 = new View(context);
            emptyParams = new LinearLayout.LayoutParams
                    (screenSize.x, r.top - anchorViewBgPaddingTop);

            emptyView1.setLayoutParams(emptyParams);
            emptyView1.setBackgroundColor(emptyBgColor);
            content.addView(emptyView1);

            //show top guide
            ImageView guideImg = new ImageView(context);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            guideImg.setImageBitmap(guideBitmap);
            guideImg.setLayoutParams(imgParams);
            guideImg.setScaleType(ImageView.ScaleType.FIT_XY);
            guideImg.setOnClickListener(mUserGuideClickListener);
            content.addView(guideImg);

            //下方空白区域布满
            View emptyView2 = new View(context);
            emptyView2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView2.setBackgroundColor(emptyBgColor);
            content.addView(emptyView2);
        }

        return content;
    }

    private ViewGroup getUserGuideFunction3() {
        FragmentActivity context = getActivity();
        LinearLayout content = new LinearLayout(context);
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.setLayoutParams(contentParam);
        content.setOrientation(LinearLayout.VERTICAL);

        ViewGroup anchorView = (ViewGroup) context.getWindow().getDecorView().findViewById(R
                .id.lv_main_home_banner);
        if (anchorView == null) {
            content = null;
        } else {
            LinearLayout.LayoutParams emptyParams;

            Bitmap guideBitmap = null;

            //根布局留出提示label的距离
            int emptyBgColor = guideBitmap.getPixel(2, 2);

            //获取目标控键的位置
            Rect r = new Rect();
            anchorView.getGlobalVisibleRect(r);
            XXLog.d(TAG, "direct position " + r);

            //获取屏幕尺寸
            Point screenSize = DisplayUtil.getScreenSize();

            //Target POS's position relatively to screen
            //空View 填充从屏幕上方开始到POS top，用于overlay并且遮挡显示到目标POS，使用者只能点击到显示的图片
            View emptyView1 = new View(context);
            emptyParams = new LinearLayout.LayoutParams
                    (screenSize.x, r.top);

            emptyView1.setLayoutParams(emptyParams);
            emptyView1.setBackgroundColor(emptyBgColor);
            content.addView(emptyView1);

            //show top guide
            ImageView guideImg = new ImageView(context);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            guideImg.setImageBitmap(guideBitmap);
            guideImg.setLayoutParams(imgParams);
            guideImg.setScaleType(ImageView.ScaleType.FIT_XY);
            guideImg.setOnClickListener(mUserGuideClickListener);
            content.addView(guideImg);

            //下方空白区域布满
            View emptyView2 = new View(context);
            emptyView2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView2.setBackgroundColor(emptyBgColor);
            content.addView(emptyView2);
        }

        return content;
    }


    private int mCurrentGuideIndex = 0;

    private void showNextUserGuide() {

        switch (mCurrentGuideIndex) {
            case 1:
                ViewGroup userGuideFunction3 = getUserGuideFunction3();
                if (userGuideFunction3 != null) {
                    mFlytGuidePopViewRoot.removeAllViews();
                    mFlytGuidePopViewRoot.addView(userGuideFunction3);
                    mGuidePop.update();
                } else {
                    //skip and go next
                    mCurrentGuideIndex++;
                    showNextUserGuide();
                }
                break;
            case 4:
                //end dismiss
                mGuidePop.dismiss();
                saveFloatUserGuided();
                break;
            default:
                break;
        }
    }

    private void saveFloatUserGuided() {
        PreferenceUtil.saveFloatUserGuideShown();
    }

    private void updateNoShopView() {
        //获取NO POS根布局
        View noShopView = getActivity().getWindow().findViewById(R.id.llyt_no_pos_root);
        //获取底部Tabs
        View tabs = getActivity().getWindow().findViewById(R.id.rg_main_bottom_bar_tabs);
        //获取noShopView Y 坐标
        Rect noShopViewGlobalVisibleRect = new Rect();
        noShopView.getGlobalVisibleRect(noShopViewGlobalVisibleRect);
        //获取tabs Y 坐标
        Rect tabsGlobalVisibleRect = new Rect();
        tabs.getGlobalVisibleRect(tabsGlobalVisibleRect);
        int noShopViewHight = tabsGlobalVisibleRect.top - noShopViewGlobalVisibleRect.top;
        XXLog.d(TAG, "noShopViewHight: " + noShopViewHight);
        //设置noShopView 高度
        ViewGroup.LayoutParams layoutParams = noShopView.getLayoutParams();
        layoutParams.height = noShopViewHight;
        noShopView.setLayoutParams(layoutParams);
    }

    @Override
    public void onResponse(int status, Object data, int tag) {
        super.onResponse(status, data, tag);
        // Only REQUEST_HOME_DATA is handled here. Statuses 0, 1, 2 and 4 are start, success, fail and
        // error. Only error (4) switches to the network error view. Fail (2) just stops the
        // spinner and leaves the current content. Any other status is ignored, and the spinner keeps
        // running.
        switch (tag) {
            case REQUEST_HOME_DATA:
                // Statuses are numbered as described above; success stops only the spinner,
                // without touching the error or content views.
                switch (status) {
                    case 0:
                        XXLog.d(TAG, "home_data req start");
                        break;
                    case 1:
                        XXLog.d(TAG, "home_data req success");
                        dismissRefreshProgress();
                        break;
                    case 4:
                        XXLog.d(TAG, "home_data req error");
                        // The error path hides the swipe layout and cancels pending home requests
                        // before stopping the spinner; recovery goes through the error view's
                        // reload button.
                        showNetErrorView();
                        dismissRefreshProgress();
                        break;
                    case 2:
                        XXLog.d(TAG, "home_data req fail");
                        dismissRefreshProgress();
                        break;
                }
                break;
        }
    }
}
