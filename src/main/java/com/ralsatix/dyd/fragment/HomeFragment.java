/*
 * Runs the home screen: a location title bar, a pull-to-refresh list built from home data, and an
 * error view that takes the list's place when location or network fails. Every refresh (pull
 * gesture, setNewLocation, a RESULT_OK from the location picker, the reload button, or a
 * showing/hiding change after login) goes through doRefresh. doRefresh writes the shared app
 * location into the title, starts the spinner, cancels queued "/Home/AppHome" requests and sends a
 * new one. Its answer comes back in onResponse under REQUEST_HOME_DATA, which either builds a
 * fresh adapter or swaps in the error view.
 */
package com.ralsatix.dyd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.logger.XXLog;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.activity.ChangeLocationActivity;
import com.ralsatix.dyd.adapter.HomeListAdapter;
import com.ralsatix.dyd.applicationclass.HomeItem;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.entity.HomeDataVO;
import com.ralsatix.dyd.net.handler.HomeDataHandler;
import com.ralsatix.dyd.net.http.HttpLoader;
import com.ralsatix.dyd.net.request.HomeDataReq;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.views.CustomSwipeToRefresh;
import com.ralsatix.dyd.views.ErrorView;

import java.util.ArrayList;

/**
 * Retained across activity recreation, so mAdapter outlives the views that onCreateView rebuilds
 * each time.
 */
public class HomeFragment extends BaseFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Passed to HomeDataHandler and matched again in onResponse, so only home-data answers are
     * handled there.
     */
    private static final int REQUEST_HOME_DATA = 1;
    /**
     * Request code shared by the title click and the relocation button; onActivityResult only acts
     * on results carrying it.
     */
    private static final int REQ_NEW_LOCATION = 1814;

    private static final String KEY_DATA = "key_data";
    private static final String KEY_ADDRESS = "KEY_ADDRESS";

    /**
     * Written to and read back from saved state under KEY_DATA; restoring appends to whatever the
     * list already holds.
     */
    private ArrayList<HomeItem> mHomeItems = new ArrayList<HomeItem>();

    private RecyclerView mRecyclerView;
    private HomeListAdapter mAdapter;

    private TextView mTvCurrentLocation;
    private ErrorView mErrorView;
    private CustomSwipeToRefresh mSwipeRefreshLayout;
    private ViewGroup mVgTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, onCreate runs once, while onCreateView and onActivityCreated
        // run again for each new activity.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_home_v3, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        initTitleView(root);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.rv_shop_list);
        // A grid with one span behaves as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout = (CustomSwipeToRefresh) root.findViewById(R.id.srf_home_main);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });

        mErrorView = (ErrorView) root.findViewById(R.id.ev_home_error_view);
    }

    private void initTitleView(View root) {
        mTvCurrentLocation = (TextView) root.findViewById(R.id.tv_main_home_current_location);
        mVgTitle = (ViewGroup) root.findViewById(R.id.llyt_home_location);
        initTitleActions();
    }

    private void initTitleActions() {
        mVgTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent request = new Intent(getActivity(), ChangeLocationActivity.class);
                // Hands the current app-wide location to the picker, which may be null before any
                // location is known.
                request.putExtra("last_location", DydApplication.sAppLogicLocation);
                startActivityForResult(request, REQ_NEW_LOCATION);
                // Only the title click logs this statistics event; the relocation button opens the
                // same picker without it.
                StatisticsUtil.onEvent(getActivity(), R.string.dyd_event_on_home_location_address);
            }
        });
    }

    /**
     * Reads the shared static location that the caller is expected to have updated before calling.
     */
    public void setNewLocation() {
        XXLog.d(TAG, "setNewLocation:: " + DydApplication.sAppLogicLocation);
        doRefresh();
    }

    private void doRefresh() {
        // With no location yet, the title keeps whatever text it already had.
        if (DydApplication.sAppLogicLocation != null) {
            mTvCurrentLocation.setText(DydApplication.sAppLogicLocation.getAddress());
        }

        showRefreshProgress();

        // Cancelling first keeps an older queued home request from answering after the new one.
        DydApplication.getRequestQueue().cancelAll("/Home/AppHome");
        requestHomeData();
    }

    /**
     * Hides the list and shows a location error whose button reopens the picker; a good pick then
     * comes back through onActivityResult.
     */
    public void setLocationFailed() {
        XXLog.d(TAG, "setLocationFailed:: ");
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mTvCurrentLocation.setText(R.string.tip_location_failed);

        mErrorView.setVisibility(View.VISIBLE);
        mErrorView.setErrorType(ErrorView.ErrorType.LOCATION);
        mErrorView.setRelocationListener(mRelocationListener);
    }

    private final View.OnClickListener mRelocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent request = new Intent(getActivity(), ChangeLocationActivity.class);
            request.putExtra("last_location", DydApplication.sAppLogicLocation);
            startActivityForResult(request, REQ_NEW_LOCATION);
        }
    };

    private void requestHomeData() {
        HttpLoader.getInstance(getActivity()).getHomeData(new HomeDataReq(), new HomeDataHandler(this, REQUEST_HOME_DATA));
    }

    private void showRefreshProgress() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void dismissRefreshProgress() {
        mSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XXLog.i(TAG, "onActivityResult: " + requestCode);
        // Results for other request codes are passed to super and otherwise ignored.
        if (requestCode == REQ_NEW_LOCATION) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The list may still be hidden by a location error, so it is made visible
                    // before refreshing.
                    showContentView();
                    doRefresh();
                    break;
                case Activity.RESULT_CANCELED:
                    if (data != null) {
                        // A missing extra defaults to true, so backing out of the picker leaves
                        // the screen as it was; only an explicit false shows the location error.
                        boolean locationStatus = data.getBooleanExtra("locationStatus", true);
                        if (!locationStatus) {
                            setLocationFailed();
                        }
                    }
                    break;
            }
        }
    }

    private void showNetErrorView() {
        // Drops any home request still queued under the same tag before the list is hidden.
        DydApplication.getRequestQueue().cancelAll("/Home/AppHome");
        mErrorView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
        mErrorView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload restores the list first so the spinner started by doRefresh is visible.
                showContentView();
                doRefresh();
            }
        });
    }

    private void showContentView() {
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        XXLog.d(TAG, "onSaveInstanceState");
        outState.putSerializable(KEY_DATA, mHomeItems);
        // The title text is saved so a restored screen shows the same address, or the failure tip,
        // without a new lookup.
        outState.putString(KEY_ADDRESS, mTvCurrentLocation.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        XXLog.d(TAG, "onActivityCreated:: " + savedInstanceState);
        if (savedInstanceState != null) {
            // onSaveInstanceState always writes KEY_DATA, so a saved bundle from this fragment
            // carries the list.
            ArrayList<HomeItem> items = (ArrayList<HomeItem>) savedInstanceState.getSerializable(KEY_DATA);
            mHomeItems.addAll(items);
            // A retained instance keeps its adapter, but onCreateView made a new list: hand it
            // over. The adapter stays null until the first successful response.
            if (mAdapter != null) {
                mRecyclerView.setAdapter(mAdapter);
            }

            mTvCurrentLocation.setText(savedInstanceState.getString(KEY_ADDRESS));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs on both hiding and showing; the member flag, cleared and saved right after, limits
        // this to one refresh per login.
        Member member = PreferenceUtil.getMemberInfo();
        if (member != null && member.shouldRefreshHomePage()) {
            doRefresh();
            member.setHomePageRefreshedAfterLogin();
            PreferenceUtil.saveMemberInfo(member);
        }
    }

    private void setData(HomeDataVO data) {
        // A null response keeps the current adapter and content.
        if (data != null) {
            if (data.getMainDataVO() == null) {
                // With no main data, the shop and ad lists are cleared so the adapter has nothing
                // to list, and the empty layout is sized to fill the screen.
                data.setShopList(null);
                data.setAdList(null);
                initNoShopLayoutSize();
            }
            // A new adapter is built for every successful response and kept in the field for a
            // retained instance to reuse.
            mAdapter = new HomeListAdapter(getActivity(), data);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    // Stretches the "no shop" view down to the bottom of the fragment once it has been laid out.
    private void initNoShopLayoutSize() {
        // The 100 ms delay lets the list lay out first, so getY and getHeight return measured
        // values.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view is gone when the screen was left within the delay.
                if (getView() == null) {
                    return;
                }
                LinearLayout noShopView = (LinearLayout) getView().findViewById(R.id.llyt_no_pos_root);
                if (noShopView != null) {
                    float noShopViewY = noShopView.getY();
                    int fragmentHeight = getView().getHeight();
                    ViewGroup.LayoutParams layoutParams = noShopView.getLayoutParams();
                    // Fills the rest of the fragment: with a fragment 1800 px tall and the view at
                    // y 600, the height becomes 1200.
                    layoutParams.height = (int) (fragmentHeight - noShopViewY);
                    noShopView.setLayoutParams(layoutParams);
                }
            }
        }, 100);
    }

    @Override
    public void onResponse(int status, Object data, int tag) {
        super.onResponse(status, data, tag);
        if (tag == REQUEST_HOME_DATA) {
            // Status 1 carries a HomeDataVO. Statuses 2 and 3 only stop the spinner and keep the
            // current content. Status 4 swaps to the network error view.
            switch (status) {
                case 1:
                    XXLog.d(TAG, "home_data req success");
                    dismissRefreshProgress();

                    setData((HomeDataVO) data);
                    break;
                case 2:
                case 3:
                    dismissRefreshProgress();
                    break;
                case 4:
                    // The error view replaces the list before the spinner is stopped.
                    showNetErrorView();
                    dismissRefreshProgress();
                    break;
            }
        }
    }
}
