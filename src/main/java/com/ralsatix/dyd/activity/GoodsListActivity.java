/*
 * Runs a shop's goods screen opened from a deep link, keeping the goods list, a cart panel and a
 * cart bar in step with the per-shop cart in DydApplication. Loading is chained: the shop details
 * reply starts the catalog request, the catalog reply picks the linked or first entry, and
 * showGoodsOf restarts paging. Each later page is asked for when the last row scrolls into view.
 * Amount taps in either list go through updateShopCart and then onCartChanged. Submitting checks
 * login, then asks the server whether the user is new before opening the matching order screen.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dianyadian.consumer.R;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.adapter.GoodsListCatalogAdapter;
import com.ralsatix.dyd.adapter.OnListGoodsAmountChangeListener;
import com.ralsatix.dyd.adapter.OnListGoodsClickListener;
import com.ralsatix.dyd.adapter.ShopGoodsAdapterV30;
import com.ralsatix.dyd.applicationclass.CatalogBase;
import com.ralsatix.dyd.applicationclass.CatalogModelV3;
import com.ralsatix.dyd.applicationclass.GoodsListItem;
import com.ralsatix.dyd.applicationclass.GoodsListItemCatalog;
import com.ralsatix.dyd.applicationclass.GoodsListItemGoods;
import com.ralsatix.dyd.applicationclass.GoodsListItemNoGoods;
import com.ralsatix.dyd.applicationclass.GoodsListItemProgress;
import com.ralsatix.dyd.applicationclass.GoodsListItemSellout;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.OrderConfirmInfo;
import com.ralsatix.dyd.applicationclass.ShopGoods;
import com.ralsatix.dyd.applicationclass.ShopModeV3;
import com.ralsatix.dyd.config.API;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.GoodsStatus;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.LoginUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.PriceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;
import com.ralsatix.dyd.views.XXGoodsListRecycleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺页面，由 dyd://native-app/goodslist/{shopId}/{catalogId} 打开：店铺信息、两级分类、
 * 分类下的商品、购物车和去结算。catalogId 可以为空或 "null"，这时选中第一个分类。
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GoodsListActivity.class.getSimpleName();

    /**
     * This is the app-wide queue. Goods page requests carry mGoodsRequestTag so they alone can be
     * cancelled.
     */
    private RequestQueue mQueue;
    /** Tag of the goods page requests, so that picking another catalog drops the old ones. */
    private final Object mGoodsRequestTag = new Object();
    private Dialog mProgressDialog;

    /**
     * Taken from the second path segment and sent as shzh in every shop request.
     */
    private String mShopId;
    /** The catalog that the link asks for, null for the first one. */
    private String mFirstCatalogId;
    /**
     * Null until the shop details load; search, the cart minimum and the submit button depend on
     * it.
     */
    private ShopModeV3 mShopModel;
    private GoodsListCatalogAdapter mCatalogAdapter;

    /** Categories whose goods the list shows, in the order they are asked for. */
    private List<CatalogBase> mCatalogs = new ArrayList<CatalogBase>();
    /**
     * Holds rows of several kinds in display order: catalog titles, goods, sell-out separators,
     * no-goods rows and a loading row. It is shared with mGoodsAdapter, so each change is followed
     * by notifyDataSetChanged.
     */
    private List<GoodsListItem> mGoodsItems = new ArrayList<GoodsListItem>();
    private ShopGoodsAdapterV30 mGoodsAdapter;
    /**
     * Counts the pages already loaded for the current mCatalogs. The request sends mPageIndex + 1,
     * so the first page asked for is 1.
     */
    private int mPageIndex;
    /**
     * True until a short page or a failure code arrives; while it is false, the scroll listener
     * asks for nothing more.
     */
    private boolean mHasMore;
    /**
     * Set while a page is in flight, so the scroll listener does not post a second request.
     */
    private boolean mLoading;
    /** Index in mCatalogs of the category whose title row was added last. */
    private int mTitledCatalog;
    /**
     * Tells whether the current category already has its sell-out row; it is reset whenever a new
     * title row is added.
     */
    private boolean mSelloutShown;

    /**
     * onCartChanged rebuilds this from the cached cart; it backs the cart panel.
     */
    private List<GoodsListItem> mCartItems = new ArrayList<GoodsListItem>();
    private ShopGoodsAdapterV30 mCartAdapter;

    private TextView mTvTitle;
    private TextView mTvNotice;
    private TextView mTvHours;
    private TextView mTvDelivery;
    private TextView mTvActivities;
    private TextView mTvComments;
    private View mContentView;
    private ErrorView mErrorView;
    private ExpandableListView mElvCatalog;
    private XXGoodsListRecycleView mRvGoods;
    private View mCartPanel;
    private TextView mTvCartCount;
    private TextView mTvCartAmount;
    private TextView mTvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_goods_list);
        mQueue = DydApplication.getRequestQueue();

        // Segments of the link: index 0 is goodslist, 1 is the shop id and 2 is the optional
        // catalog id.
        List<String> paths = getIntent().getData().getPathSegments();
        mShopId = paths.get(1);
        // A missing third segment, or the literal text null, leaves mFirstCatalogId null, which
        // selects the first catalog.
        if (paths.size() > 2 && !"null".equals(paths.get(2))) {
            mFirstCatalogId = paths.get(2);
        }

        initViews();
        loadShopDetails();
        logShopVisit();
        // onResume runs after onCreate, so the cart panel opened here is closed again by
        // onCartChanged when the cart is empty.
        if (getIntent().getBooleanExtra("isShowCart", false)) {
            mCartPanel.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        findViewById(R.id.tv_goods_list_back).setOnClickListener(this);
        findViewById(R.id.tv_goods_list_search).setOnClickListener(this);
        findViewById(R.id.ll_goods_list_shop_info).setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_goods_list_title);
        mTvNotice = (TextView) findViewById(R.id.tv_goods_list_shop_notice);
        mTvHours = (TextView) findViewById(R.id.tv_goods_list_shop_hours);
        mTvDelivery = (TextView) findViewById(R.id.tv_goods_list_shop_delivery);
        mTvActivities = (TextView) findViewById(R.id.tv_goods_list_shop_activities);
        mTvComments = (TextView) findViewById(R.id.tv_goods_list_shop_comments);
        mContentView = findViewById(R.id.ll_goods_list_content);
        mErrorView = (ErrorView) findViewById(R.id.ev_goods_list_error);

        mElvCatalog = (ExpandableListView) findViewById(R.id.elv_goods_list_catalog);
        // Single choice lets setItemChecked in selectChild highlight one child at a time.
        mElvCatalog.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mElvCatalog.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                selectGroup(groupPosition);
                // Returning true stops the view's own expand and collapse on a group tap;
                // selectGroup does that through openOnly.
                return true;
            }
        });
        mElvCatalog.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                selectChild(groupPosition, childPosition);
                return true;
            }
        });

        mRvGoods = (XXGoodsListRecycleView) findViewById(R.id.rv_goods_list_goods);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRvGoods.setLayoutManager(layoutManager);
        mGoodsAdapter = new ShopGoodsAdapterV30(this, mGoodsItems);
        mGoodsAdapter.setOnItemAmountChangedListener(mAmountChangeListener);
        mGoodsAdapter.setOnListGoodsClickListener(mGoodsClickListener);
        mRvGoods.setAdapter(mGoodsAdapter);
        mRvGoods.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once the last row comes into sight.
                if (mHasMore && !mLoading
                        && layoutManager.findLastVisibleItemPosition() >= mGoodsItems.size() - 1) {
                    // For example, with 20 rows the last index is 19. Showing row 19 triggers the
                    // next page while mHasMore is true and nothing is loading.
                    mLoading = true;
                    // The load is posted rather than run inside onScrolled, because it changes the
                    // adapter's data and RecyclerView does not allow notifying an adapter from a
                    // scroll callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextGoodsPage();
                        }
                    });
                }
            }
        });

        mCartPanel = findViewById(R.id.ll_goods_list_cart_panel);
        findViewById(R.id.v_goods_list_cart_mask).setOnClickListener(this);
        RecyclerView rvCart = (RecyclerView) findViewById(R.id.rv_goods_list_cart);
        rvCart.setLayoutManager(new LinearLayoutManager(this));
        // The cart panel uses the same adapter class and the same listeners as the goods list, so
        // a tap in either list changes the cart the same way.
        mCartAdapter = new ShopGoodsAdapterV30(this, mCartItems);
        mCartAdapter.setOnItemAmountChangedListener(mAmountChangeListener);
        mCartAdapter.setOnListGoodsClickListener(mGoodsClickListener);
        rvCart.setAdapter(mCartAdapter);

        mTvCartCount = (TextView) findViewById(R.id.tv_goods_list_cart_count);
        mTvCartCount.setOnClickListener(this);
        mTvCartAmount = (TextView) findViewById(R.id.tv_goods_list_cart_amount);
        mTvSubmit = (TextView) findViewById(R.id.tv_goods_list_cart_submit);
        mTvSubmit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart may have changed in the item detail, the search or by an order.
        onCartChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goods_list_back:
                onBackPressed();
                break;
            case R.id.tv_goods_list_search:
                if (mShopModel != null) {
                    Intent intent = new Intent(this, GoodsSearchActivity.class);
                    intent.putExtra(API.DataKey.KEY_SHOP_INFO, mShopModel);
                    startActivity(intent);
                }
                break;
            case R.id.ll_goods_list_shop_info:
                Intent comments = new Intent(this, ShopCommentListActivity.class);
                comments.putExtra("order_id", mShopId);
                startActivity(comments);
                break;
            case R.id.tv_goods_list_cart_count:
                // Toggles the panel, but it opens only when the cart has goods; a hidden panel
                // with an empty cart stays hidden.
                boolean show = mCartPanel.getVisibility() != View.VISIBLE && !mCartItems.isEmpty();
                mCartPanel.setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.v_goods_list_cart_mask:
                mCartPanel.setVisibility(View.GONE);
                break;
            case R.id.tv_goods_list_cart_submit:
                // A signed-out user goes to login; goToOrderConfirm later reads the member info.
                if (PreferenceUtil.getMemberInfo() == null) {
                    LoginUtil.gotoLogin(this);
                } else {
                    judgeUserIsNew();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open cart panel and leaves the screen open.
        if (mCartPanel.getVisibility() == View.VISIBLE) {
            mCartPanel.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns a fresh map on each call, so callers such as loadNextGoodsPage can add keys without
     * touching other requests.
     */
    private Map<String, Object> shopParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("shzh", mShopId);
        return params;
    }

    private void loadShopDetails() {
        // The dialog opened here is closed by the catalog reply, by the failure paths below, or by
        // mNetErrorListener.
        mProgressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
        mQueue.add(new CustomRequest(API.Server.GET_SHOP_DETAIL, AuthUtil.convertAuth(shopParams()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XXLog.d(TAG, response);
                        try {
                            JsonObject json = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(json);
                            if (JsonUtil.isReqeustSuccess(code)) {
                                mShopModel = JsonUtil.parseJson2ModelByDataKey(json, ShopModeV3.class);
                                showShopInfo();
                                // The cart bar is redrawn now that the shop's minimum order amount
                                // is known.
                                updateCartBar();
                                // The catalog follows; the dialog stays up until it is loaded.
                                loadCatalog();
                                return;
                            }
                            onHandleServerCode(code, json, API.Server.GET_SHOP_DETAIL);
                        } catch (Exception e) {
                            XXLog.e(TAG, "loadShopDetails", e);
                        }
                        // Reached only when the details failed or could not be parsed; the catalog
                        // is then never requested.
                        mProgressDialog.dismiss();
                    }
                }, mNetErrorListener));
    }

    private void showShopInfo() {
        // Needs mShopModel to be set; only the details reply calls this.
        ShopModeV3.POSInfo info = mShopModel.getPOSInfo();
        mTvTitle.setText(info.getAccountName());
        mTvNotice.setText(info.getAnnouncement());
        mTvNotice.setVisibility(TextUtils.isEmpty(info.getAnnouncement()) ? View.GONE : View.VISIBLE);
        mTvHours.setText(getString(R.string.shop_info_hours, info.getOnBizDate(), info.getOffBizDate()));
        mTvDelivery.setText(getString(R.string.shop_info_delivery, PriceUtil.formatPrice(info.getLeastMoney()),
                PriceUtil.formatPrice(info.getPostage()), PriceUtil.formatPrice(info.getOffPostageOverLimit())));
        mTvComments.setText(getString(R.string.shop_info_comments, info.getStarsCount(), info.getOrderAmount()));

        // 满减活动
        List<String> titles = new ArrayList<String>();
        for (ShopModeV3.CashStrategy strategy : mShopModel.getCashStrategies()) {
            titles.add(strategy.getTitle());
        }
        // With no cash strategies the text is empty and the row is hidden.
        mTvActivities.setText(TextUtils.join("　", titles));
        mTvActivities.setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * 记录店铺访问，结果不影响页面
     */
    private void logShopVisit() {
        mQueue.add(new CustomRequest(API.Server.SHOP_SHOPVISITLOG, AuthUtil.convertAuth(shopParams()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XXLog.d(TAG, response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        XXLog.e(TAG, "logShopVisit", error);
                    }
                }));
    }

    private void loadCatalog() {
        mQueue.add(new CustomRequest(API.Server.API_GET_ALL_CATALOG2_2, AuthUtil.convertAuth(shopParams()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XXLog.d(TAG, response);
                        try {
                            JsonObject json = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(json);
                            if (JsonUtil.isReqeustSuccess(code)) {
                                // The adapter wraps this reply's catalog, and selectFirstCatalog
                                // relies on it being set.
                                CatalogModelV3 catalog = JsonUtil.parseJson2ModelByDataKey(json, CatalogModelV3.class);
                                mCatalogAdapter = new GoodsListCatalogAdapter(GoodsListActivity.this, catalog);
                                mElvCatalog.setAdapter(mCatalogAdapter);
                                selectFirstCatalog();
                            } else {
                                onHandleServerCode(code, json, API.Server.API_GET_ALL_CATALOG2_2);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, "loadCatalog", e);
                        } finally {
                            // Closes the dialog opened in loadShopDetails on every outcome of the
                            // catalog reply.
                            mProgressDialog.dismiss();
                        }
                    }
                }, mNetErrorListener));
    }

    /**
     * Shared by the shop details and catalog requests: if either fails, the content is swapped for
     * the network error view. Its reload runs the whole chain again from loadShopDetails.
     */
    private Response.ErrorListener mNetErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mProgressDialog.dismiss();
            ToastUtil.showMessage(GoodsListActivity.this, R.string.tip_net_error);
            mContentView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
            mErrorView.setReloadListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorView.setVisibility(View.GONE);
                    mContentView.setVisibility(View.VISIBLE);
                    loadShopDetails();
                }
            });
        }
    };

    private void selectFirstCatalog() {
        // A shop with no catalog shows a single no-goods row and asks for no goods.
        if (mCatalogAdapter.getGroupCount() == 0) {
            mGoodsItems.clear();
            mGoodsItems.add(new GoodsListItemNoGoods());
            mGoodsAdapter.notifyDataSetChanged();
            return;
        }
        // By default the first group is picked; child -1 means the group itself is selected.
        int group = 0;
        int child = -1;
        if (mFirstCatalogId != null) {
            Pair<Integer, Integer> position = mCatalogAdapter.getGroupAndChildPositionByCatalogId(mFirstCatalogId);
            // An unknown id gives group -1; a child that is not found gives the group's child count.
            if (position.first >= 0 && position.second < mCatalogAdapter.getChildrenCount(position.first)) {
                group = position.first;
                child = position.second;
            }
        }
        // For example, a linked id found at group 2, child 1 selects that child. An id the adapter
        // does not know leaves group 0 with child -1 and selects the first group.
        if (child < 0) {
            selectGroup(group);
        } else {
            selectChild(group, child);
        }
    }

    /**
     * Picks a group: a group with children opens and shows the goods of all its children, a group
     * without children shows its own goods.
     */
    private void selectGroup(int groupPosition) {
        openOnly(groupPosition);
        // Child highlights are cleared; a group is marked through setChecked on its CatalogBase
        // instead.
        mElvCatalog.clearChoices();
        List<CatalogBase> catalogs = new ArrayList<CatalogBase>();
        int count = mCatalogAdapter.getChildrenCount(groupPosition);
        // For example, a group with children c0, c1 and c2 asks for the goods of all three in that
        // order, while a childless group asks for its own goods.
        if (count == 0) {
            mCatalogAdapter.getGroup(groupPosition).setChecked(true);
            catalogs.add(mCatalogAdapter.getGroup(groupPosition));
        } else {
            for (int i = 0; i < count; i++) {
                catalogs.add(mCatalogAdapter.getChild(groupPosition, i));
            }
        }
        mCatalogAdapter.notifyDataSetChanged();
        showGoodsOf(catalogs);
    }

    private void selectChild(int groupPosition, int childPosition) {
        openOnly(groupPosition);
        // The child is checked at its flat list position, which depends on which groups are
        // expanded, so openOnly must run first.
        long packed = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        mElvCatalog.setItemChecked(mElvCatalog.getFlatListPosition(packed), true);
        mCatalogAdapter.notifyDataSetChanged();
        showGoodsOf(Collections.<CatalogBase>singletonList(mCatalogAdapter.getChild(groupPosition, childPosition)));
    }

    /**
     * Leaves only this group open (when it has children) and no group picked.
     */
    private void openOnly(int groupPosition) {
        // Every group's checked flag is cleared, so the setChecked in selectGroup leaves exactly
        // one group marked.
        for (int i = 0; i < mCatalogAdapter.getGroupCount(); i++) {
            mCatalogAdapter.getGroup(i).setChecked(false);
            if (i != groupPosition) {
                mElvCatalog.collapseGroup(i);
            }
        }
        mElvCatalog.expandGroup(groupPosition);
    }

    private void showGoodsOf(List<CatalogBase> catalogs) {
        // Cancelling by tag keeps a page still in flight for the old catalogs out of the new list,
        // since Volley does not deliver a cancelled request's response.
        mQueue.cancelAll(mGoodsRequestTag);
        mCatalogs.clear();
        mCatalogs.addAll(catalogs);
        mGoodsItems.clear();
        mPageIndex = 0;
        mHasMore = true;
        // -1 means no category has a title row yet, so the first goods adds one.
        mTitledCatalog = -1;
        mGoodsAdapter.notifyDataSetChanged();
        mRvGoods.scrollToPosition(0);
        loadNextGoodsPage();
    }

    /**
     * Asks for the next page of the goods of mCatalogs; the server lists them category by
     * category in the order asked for.
     */
    private void loadNextGoodsPage() {
        mLoading = true;
        final int pageSize = DydApplication.getGoodsListPageSize();
        List<String> catalogIds = new ArrayList<String>();
        for (CatalogBase catalog : mCatalogs) {
            // Category ids are sent in mCatalogs order, which addGoodsRow relies on when it places
            // title rows.
            catalogIds.add(catalog.getLmxh());
        }
        Map<String, Object> params = shopParams();
        params.put("lmxhs", catalogIds);
        params.put("pageIndex", mPageIndex + 1);
        params.put("pageSize", pageSize);

        // A loading row sits at the end of the list until this page's reply or error removes that
        // exact item.
        final GoodsListItem progress = new GoodsListItemProgress();
        mGoodsItems.add(progress);
        mGoodsAdapter.notifyDataSetChanged();

        CustomRequest request = new CustomRequest(API.Server.API_GET_GOODS_BY_CATALOGs, AuthUtil.convertAuth(params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XXLog.d(TAG, response);
                        mGoodsItems.remove(progress);
                        try {
                            JsonObject json = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(json);
                            if (JsonUtil.isReqeustSuccess(code)) {
                                List<ShopGoods> goods = JsonUtil.parseJson2ModelByDataKey(json,
                                        new TypeToken<List<ShopGoods>>() {
                                        }.getType());
                                // Counts come from the cart before the rows are made, so new rows
                                // show what is already picked.
                                applyCartCounts(goods);
                                for (ShopGoods g : goods) {
                                    addGoodsRow(g);
                                }
                                mPageIndex++;
                                // A page shorter than pageSize is the last. For example, pageSize
                                // 20 with 7 goods ends paging and adds no-goods rows for every
                                // category after the last one that got goods.
                                if (goods.size() < pageSize) {
                                    mHasMore = false;
                                    addEmptyCatalogRows(mCatalogs.size());
                                }
                            } else {
                                // A failure code stops paging for this catalog choice; picking a
                                // catalog again restarts it.
                                mHasMore = false;
                                onHandleServerCode(code, json, API.Server.API_GET_GOODS_BY_CATALOGs);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, "loadNextGoodsPage", e);
                        } finally {
                            // Runs on every outcome, so the loading flag is cleared and the
                            // removed loading row leaves the view.
                            mLoading = false;
                            mGoodsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The page is asked for again on the next scroll.
                        mGoodsItems.remove(progress);
                        mLoading = false;
                        mGoodsAdapter.notifyDataSetChanged();
                        ToastUtil.showMessage(GoodsListActivity.this, R.string.tip_net_error);
                    }
                });
        // The tag lets showGoodsOf cancel this request when another catalog is picked.
        request.setTag(mGoodsRequestTag);
        mQueue.add(request);
    }

    /**
     * Adds a goods row; a goods of a later category first closes the categories before it and
     * opens its own with a title row. In a category the sold-out goods follow a sell-out row.
     */
    private void addGoodsRow(ShopGoods goods) {
        // A goods whose category is not in mCatalogs gets -1, which never exceeds mTitledCatalog,
        // so it is added under the current title without a new one.
        int catalog = indexOfCatalog(goods.getLmxh());
        if (catalog > mTitledCatalog) {
            // For example, with categories A, B and C and no title yet, the first goods of B adds
            // A's title and a no-goods row, then B's title, and mTitledCatalog becomes 1.
            addEmptyCatalogRows(catalog);
            mGoodsItems.add(new GoodsListItemCatalog(mCatalogs.get(catalog)));
            mTitledCatalog = catalog;
            mSelloutShown = false;
        }
        // 0 on sale, 3 not begun, any other state sold out
        if (goods.getGoodstate() != GoodsStatus.ITEM_NORMAL && goods.getGoodstate() != GoodsStatus.ITEM_NOT_BEGIN && !mSelloutShown) {
            // Only the first sold-out goods of a category gets the separator row; later ones
            // follow it directly.
            mGoodsItems.add(new GoodsListItemSellout(getString(R.string.shop_goods_sellout_tip)));
            mSelloutShown = true;
        }
        mGoodsItems.add(new GoodsListItemGoods(goods));
    }

    /**
     * Shows the categories after the last titled one and before end as having no goods.
     */
    private void addEmptyCatalogRows(int end) {
        // Only categories after mTitledCatalog get rows, so none is titled twice; for example,
        // mTitledCatalog 1 and end 3 add rows for category 2 alone.
        for (int i = mTitledCatalog + 1; i < end; i++) {
            mGoodsItems.add(new GoodsListItemCatalog(mCatalogs.get(i)));
            mGoodsItems.add(new GoodsListItemNoGoods());
        }
        // Math.max keeps the index from moving back when end is at or below it; for example, end 0
        // with mTitledCatalog -1 leaves -1.
        mTitledCatalog = Math.max(mTitledCatalog, end - 1);
    }

    private int indexOfCatalog(String catalogId) {
        for (int i = 0; i < mCatalogs.size(); i++) {
            // Ids are compared ignoring case.
            if (mCatalogs.get(i).getLmxh().equalsIgnoreCase(catalogId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets each goods' picked amount from this shop's cart.
     */
    private void applyCartCounts(List<ShopGoods> goods) {
        // Goods missing from the cart get 0. Matching uses the list's indexOf, so ShopGoods.equals
        // decides which cart entry belongs to a goods.
        List<ShopGoods> cart = DydApplication.getCachedCart(mShopId);
        for (ShopGoods g : goods) {
            int index = cart.indexOf(g);
            g.setSelectedCount(index < 0 ? 0 : cart.get(index).getSelectedCount());
        }
    }

    private OnListGoodsAmountChangeListener mAmountChangeListener = new OnListGoodsAmountChangeListener() {
        @Override
        public void onAddAmountChanged(ShopGoods goods, View anchor) {
            // For example, an activity goods with getMrxgsl 2 and 2 already picked gets newAmount
            // 3, which is refused with a toast and changes nothing.
            int newAmount = goods.getSelectedCount() + 1;
            // Activity goods are held to the daily limit and to the activity's total.
            if (goods.getIsActivity() == 1 && (newAmount > goods.getMrxgsl() || newAmount > goods.getHdzsl())) {
                ToastUtil.showMessage(GoodsListActivity.this, R.string.tip_buy_at_most);
                return;
            }
            goods.setSelectedCount(newAmount);
            DydApplication.updateShopCart(mShopId, goods);
            onCartChanged();
        }

        @Override
        public void onSubAmountChanged(ShopGoods goods) {
            // The count never goes below 0; a count of 0 stays 0, and the cart is still updated
            // with it.
            goods.setSelectedCount(Math.max(goods.getSelectedCount() - 1, 0));
            DydApplication.updateShopCart(mShopId, goods);
            onCartChanged();
        }
    };

    private OnListGoodsClickListener mGoodsClickListener = new OnListGoodsClickListener() {
        @Override
        public void onClick(ShopGoods goods) {
            // setPackage keeps the item-detail link inside this app.
            String link = String.format(API.Local.ACT_FMT_ITEM_DETAIL, mShopId, goods.getSptm(), goods.getIsActivity());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
    };

    /**
     * Brings the goods list, the cart panel and the cart bar in line with the cart.
     */
    private void onCartChanged() {
        List<ShopGoods> goods = new ArrayList<ShopGoods>();
        // Only goods rows are gathered, since title, sell-out, no-goods and loading rows carry no
        // count.
        for (GoodsListItem item : mGoodsItems) {
            if (item instanceof GoodsListItemGoods) {
                goods.add(((GoodsListItemGoods) item).goods);
            }
        }
        applyCartCounts(goods);
        mGoodsAdapter.notifyDataSetChanged();

        mCartItems.clear();
        for (ShopGoods g : DydApplication.getCachedCart(mShopId)) {
            mCartItems.add(new GoodsListItemGoods(g));
        }
        mCartAdapter.notifyDataSetChanged();
        // An empty cart closes the panel, so it does not stay open with no rows.
        if (mCartItems.isEmpty()) {
            mCartPanel.setVisibility(View.GONE);
        }
        updateCartBar();
    }

    /**
     * @return the cart's goods amount in cents
     */
    private long getCartAmountInCents() {
        long cents = 0;
        for (ShopGoods g : DydApplication.getCachedCart(mShopId)) {
            // Each price is rounded to whole cents before it is multiplied, so the long sum is
            // exact; for example, getLsj 2.5 with 3 picked gives 250 × 3 = 750 cents.
            cents += Math.round(g.getLsj() * 100) * g.getSelectedCount();
        }
        return cents;
    }

    private void updateCartBar() {
        int count = 0;
        for (ShopGoods g : DydApplication.getCachedCart(mShopId)) {
            count += g.getSelectedCount();
        }
        long cents = getCartAmountInCents();
        mTvCartCount.setText(String.valueOf(count));
        mTvCartAmount.setText(getString(R.string.shop_cart_amount, PriceUtil.formatPrice(cents / 100.0)));

        // Without the shop model the minimum is 0 and the submit button stays disabled.
        long leastCents = mShopModel == null ? 0 : Math.round(mShopModel.getPOSInfo().getLeastMoney() * 100);
        if (count > 0 && cents < leastCents) {
            // For example, a minimum of 20.00 with 7.50 in the cart gives leastCents 2000 and
            // cents 750, so the button asks for 12.50 more and stays disabled.
            mTvSubmit.setText(getString(R.string.shop_cart_need_more, PriceUtil.formatPrice((leastCents - cents) / 100.0)));
        } else {
            mTvSubmit.setText(R.string.shop_cart_submit);
        }
        mTvSubmit.setEnabled(mShopModel != null && count > 0 && cents >= leastCents);
    }

    /**
     * /Common/FJudgeUserIsNew: a new user orders on the new-user screen.
     */
    private void judgeUserIsNew() {
        mProgressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
        mQueue.add(new CustomRequest(API.Server.API_IS_NEW_USER, AuthUtil.convertAuth(shopParams()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XXLog.d(TAG, response);
                        try {
                            JsonObject json = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(json);
                            if (JsonUtil.isReqeustSuccess(code)) {
                                // A reply without data.sfxyh throws and is logged in the catch;
                                // the finally block still closes the dialog.
                                boolean isNewUser = json.getAsJsonObject("data").get("sfxyh").getAsBoolean();
                                goToOrderConfirm(isNewUser);
                            } else {
                                onHandleServerCode(code, json, API.Server.API_IS_NEW_USER);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, "judgeUserIsNew", e);
                        } finally {
                            mProgressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                        ToastUtil.showMessage(GoodsListActivity.this, R.string.tip_net_error);
                    }
                }));
    }

    private void goToOrderConfirm(boolean isNewUser) {
        // Reached only after the login check in onClick and a successful new-user reply, so the
        // member and the shop model are expected to be set.
        List<ShopGoods> cart = DydApplication.getCachedCart(mShopId);
        ShopModeV3.POSInfo info = mShopModel.getPOSInfo();
        // The amount comes from the cent total, so it matches the cart bar exactly.
        double amount = getCartAmountInCents() / 100.0;

        // 订单商品：条码、商品ID、数量、是否活动商品
        List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
        for (ShopGoods g : cart) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("sptm", g.getSptm());
            item.put("spid", g.getSpid());
            item.put("spsl", g.getSelectedCount());
            item.put("isActivity", g.getIsActivity());
            goods.add(item);
        }

        Member member = PreferenceUtil.getMemberInfo();
        OrderConfirmInfo order = new OrderConfirmInfo();
        order.setShopid(mShopId);
        order.setUserid(member.getPhoneNumber());
        order.setGoodsJson(JsonUtil.toJson(goods));
        order.setAmount(amount);
        // 满额免运费
        boolean freePostage = info.getOffPostageOverLimit() > 0 && amount >= info.getOffPostageOverLimit();
        // For example, a threshold of 30.00 and an amount of 35.00 give postage 0; a threshold of
        // 0 or less never waives it.
        order.setPostage(freePostage ? 0 : info.getPostage());
        order.setNewUser(isNewUser);
        // Coordinates are added only when an app location is set.
        if (DydApplication.sAppLogicLocation != null) {
            order.setLongitude(DydApplication.sAppLogicLocation.getLongitude());
            order.setLatitude(DydApplication.sAppLogicLocation.getLatitude());
        }

        // The new-user flag picks the order screen and is also stored on the order.
        Intent intent = new Intent(this, isNewUser ? NewUserSubmitOrderActivity.class : OrderConfirmActivity.class);
        intent.putExtra(API.DataKey.KEY_ORDER_MODEL, order);
        startActivity(intent);
    }
}
