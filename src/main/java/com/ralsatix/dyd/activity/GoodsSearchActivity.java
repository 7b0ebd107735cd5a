/*
 * Runs a product search screen for one shop and keeps the counts shown in its results in step with
 * the shop's cached cart. Tapping the search field opens a full-screen popup with saved history;
 * picking an entry or pressing the keyboard's search action calls searchGoods, which resets the
 * results and has loadNextPageGoods request the first page through a Volley queue. Returned goods
 * take their selected counts from the cached cart and are appended to mSearchData, the same list
 * the adapter renders. The plus and minus buttons write the changed item back to the application
 * cart, and tapping an item opens its detail page by deep link, whose returned goods update the
 * list. Pressing back hands the typed keyword to the caller.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.google.gson.Gson;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.adapter.OnListGoodsAmountChangeListener;
import com.ralsatix.dyd.adapter.OnListGoodsClickListener;
import com.ralsatix.dyd.adapter.SearchInputHistoryAdapter;
import com.ralsatix.dyd.adapter.ShopGoodsAdapterV30;
import com.ralsatix.dyd.applicationclass.GoodsListItem;
import com.ralsatix.dyd.applicationclass.GoodsListItemGoods;
import com.ralsatix.dyd.applicationclass.SearchInput;
import com.ralsatix.dyd.applicationclass.ShopGoods;
import com.ralsatix.dyd.applicationclass.ShopModeV3;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.localstorage.XXLocalStorage;
import com.ralsatix.dyd.localstorage.XXLocalStorageImpl;
import com.ralsatix.dyd.net.response.GoodBySearchResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.GoodsStatus;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.util.filter.CommonGoodsFilter;
import com.ralsatix.dyd.util.filter.ShopCartFilter;
import com.ralsatix.dyd.views.CustomEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品搜索
 * 
 */
public class GoodsSearchActivity extends BaseActivity {

	private static final String TAG = GoodsSearchActivity.class.getSimpleName();

	/**
	 * 商品搜索接口
	 */
	protected static final String API_GET_SEARCH_GOODS = "/Goods/SearchShopGoods";

	/**
	 * 标识添加到请求队列的商品搜索请求标识
	 */
	private static final String SEARCH_REQUEST_TAG = "search_request_tag";
	
	/**
	 * 商品类型常量定义-普通商品类型
	 */
	private static final int GOODS_TYPE_COMMON_GOODS = 0;

	/** 打开商品详情的操作码 */
	private static final int REQ_ITEM_DETAIL = 0x8891;
	
	/**
	 * Static, so every instance of this screen shares it; checkSearchFinish lowers it from 1 to 0
	 * to close the loading UI and then puts it back to 1.
	 */
	private static final AtomicInteger REQ_COUNT = new AtomicInteger(1);

	private XXLocalStorage mLocalStorage;

	private TextView mTvCancel;

	private SwipeRefreshLayout mSrfytSearch;

	private RecyclerView mRvSearchResult;

	private ShopGoodsAdapterV30 mSearchAdapter;

	/**
	 * The adapter holds this same list instance, so every change to it must be followed by
	 * notifyDataSetChanged for the rows to update.
	 */
	private List<GoodsListItem> mSearchData = new ArrayList<GoodsListItem>();
	
	/**
	 * 当前搜索商品内容PageIndex
	 */
	private int mCurrentSearchGoodsPageIndex;
	
	/**
	 * 当前搜索商品的关键字
	 */
	private String mKeyword;
	
	/**
	 * 异步请求参数
	 */
	private Map<String, Object> params;

	private ShopCartFilter mFilter = new CommonGoodsFilter();

	private TextView mTvAnchor;

	private Dialog progressDialog;

	private CustomEditText mEtSearchInput;

	private ShopModeV3 mShopModel;

	private String shopId;

	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_goods_search);
		setupViews();
		// The shop must be passed under this exact extra key and must carry POS info, because
		// shopId is read from it at once and every search and cart call below uses shopId.
		mShopModel =  getIntent().getParcelableExtra("key_shop_infromation");
		shopId = mShopModel.getPOSInfo().getAccountId();
		// The queue belongs to this activity and is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(this);
	}

	private void setupViews() {
		setupTitleViews();
		setupSearchViews();
		// Pull-to-refresh only clears the spinner straight away; it does not reload the results.
		mSrfytSearch.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mSrfytSearch.setRefreshing(false);
			}
		});
	}

	private void setupSearchViews() {
		this.mEtSearchInput = (CustomEditText) findViewById(R.id.et_goods_search_input);
		mEtSearchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchPopupWindow();
			}
		});
		this.mTvCancel = (TextView) findViewById(R.id.tv_goods_search_cancel);
		mTvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.mSrfytSearch = (SwipeRefreshLayout) findViewById(R.id.sw_search_result);
		this.mRvSearchResult = (RecyclerView) findViewById(R.id.rv_search_result_list);

		mRvSearchResult.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// Adds a 1-pixel gap above every result row, which acts as a divider.
				outRect.top = 1;
			}
		});

		mSearchAdapter = new ShopGoodsAdapterV30(this, mSearchData);
		mSearchAdapter.setOnListGoodsClickListener(onSearchListGoodsClickListener);
		mSearchAdapter.setOnItemAmountChangedListener(onSearchListGoodsAmountChangeListener);
		mRvSearchResult.setLayoutManager(new LinearLayoutManager(mContext));
		mRvSearchResult.setAdapter(mSearchAdapter);

	}

	// 点击商品打开详情页面
	private OnListGoodsClickListener onSearchListGoodsClickListener = new OnListGoodsClickListener() {
		@Override
		public void onClick(ShopGoods item) {
			// The sptm value is used as the detail id when it is non-empty; otherwise spid is
			// used.
			String id = TextUtils.isEmpty(item.getSptm()) ? item.getSpid() : item.getSptm();
			String path = String.format("dyd://native-app/goodsdetails/%s/%s/%s", shopId, id, item.getIsActivity());
			Uri uri = Uri.parse(path);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Limiting the intent to this app's package keeps the goodsdetails URI from resolving
			// to another app; the result comes back in onActivityResult.
			intent.setPackage(getPackageName());
			startActivityForResult(intent, REQ_ITEM_DETAIL);
			StatisticsUtil.onEvent(GoodsSearchActivity.this, R.string.dyd_event_select_history_search);
		}
	};

	private OnListGoodsAmountChangeListener onSearchListGoodsAmountChangeListener = new OnListGoodsAmountChangeListener() {

		@Override
		public void onAddAmountChanged(ShopGoods item, View anchor) {
			int newAmount = item.getSelectedCount() + 1;
			// Items in the out-of-sell state ignore the plus button entirely.
			if (item.getGoodstate() != GoodsStatus.ITEM_OUT_OF_SELL) {
				// Activity items are capped by both mrxgsl and hdzsl. Example: 2 selected, mrxgsl
				// 5, hdzsl 2 gives newAmount 3, which exceeds hdzsl, so a toast appears and the
				// count stays at 2.
				if (item.getIsActivity() == 1 && (newAmount > item.getMrxgsl() || newAmount > item.getHdzsl())) {
					ToastUtil.showMessage(GoodsSearchActivity.this, R.string.tip_buy_at_most);
					return;
				}
				item.setSelectedCount(newAmount);
				DydApplication.updateShopCart(shopId, item);
				updateSearchListUI(item);
			}
		}

		@Override
		public void onSubAmountChanged(ShopGoods item) {
			subAmountChanged(item);
		}
	};

	/**
	 * The count never goes below zero: at 0 the computed -1 is stored as 0, yet the cart update
	 * and list refresh still run.
	 */
	public void subAmountChanged(ShopGoods item) {
		int newAmount = item.getSelectedCount() - 1;
		if (newAmount <= 0) {
			item.setSelectedCount(0);
		} else {
			item.setSelectedCount(newAmount);
		}
		DydApplication.updateShopCart(shopId, item);
		updateSearchListUI(item);
	}

	private void setupTitleViews() {
		this.mTvAnchor = (TextView) findViewById(R.id.tv_goods_search_anchor);
	}

	protected void showSearchPopupWindow() {
		// A new storage object is created each time the popup opens, before any listener below
		// that reads history or saves input is wired.
		mLocalStorage = new XXLocalStorageImpl();
		View view = LayoutInflater.from(this).inflate(R.layout.pop_goods_list_search, null);
		final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		ListView histories = (ListView) view.findViewById(R.id.lv_pop_goods_search_input_history);
		TextView cancelSearch = (TextView) view.findViewById(R.id.tv_cancel_search);
		final CustomEditText input = (CustomEditText) view.findViewById(R.id.et_pop_goods_search_input);
		initSearchInput(input, pop);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Posting delays the keyboard request until after the focus change has been
					// handled, so the field can receive input.
					v.post(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) GoodsSearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
							imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}
			}
		});
		
		input.requestFocus();
		View v = view.findViewById(R.id.tv_goods_search_clear);
		initClearSearchHistory(v, pop);
		view.findViewById(R.id.v_pop_shop_search_anchor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		initSearchHistory(histories, pop);
		initCancelSearch(cancelSearch, pop);
		pop.setOutsideTouchable(true);
		pop.setTouchable(true);
		pop.setFocusable(true);
		// A background drawable is set so the outside-touch setting can close the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.update();
		// The popup drops down below the anchor's parent view rather than below the anchor itself.
		pop.showAsDropDown((View) mTvAnchor.getParent());
		StatisticsUtil.onEvent(mContext, R.string.dyd_event_active_search_input);
	}

	private void initSearchHistory(ListView histories, final PopupWindow pop) {
		ArrayList<SearchInput> inputs = new ArrayList<SearchInput>();
		List<SearchInput> allSearchInput = mLocalStorage.getAllSearchInput();
		if (allSearchInput != null) {
			inputs.addAll(allSearchInput);
		}
		SearchInputHistoryAdapter adapter = new SearchInputHistoryAdapter(inputs, this);
		histories.setAdapter(adapter);
		histories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchInput input = (SearchInput) parent.getAdapter().getItem(position);
				// The chosen history entry is saved again before the search starts.
				mLocalStorage.saveSearchInput(input);
				pop.dismiss();
				searchGoodsByKeyword(input.inputText);
				StatisticsUtil.onEvent(mContext, R.string.dyd_event_select_history_search);
			}
		});
	}

	private void searchGoodsByKeyword(String keyword) {
		searchGoods(keyword);
		// Filling the main field here is what lets onBackPressed return the keyword later.
		mEtSearchInput.setText(keyword);
	}

	private void initCancelSearch(View v, final PopupWindow pop) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtSearchInput.setText("");
				pop.dismiss();
			}
		});
	}
	
	/**
	 * 方法功能说明：开始搜索商品
	 */
	private void searchGoods(String keyword) {
		// A new search empties the shown results and restarts paging at 0, so loadNextPageGoods
		// asks for page 1.
		mSearchData.clear();
		mSearchAdapter.notifyDataSetChanged();
		mCurrentSearchGoodsPageIndex = 0;
		mKeyword = keyword;
		// A fresh map holds only the shop and keyword; loadNextPageGoods adds the paging keys to
		// this same map.
		params = new HashMap<String, Object>();
		params.put("shzh", shopId);
		params.put("keyword", keyword);
		if (params == null || params.isEmpty()) {
			return;
		}
		loadNextPageGoods();
	}
	
	private void initClearSearchHistory(View v, final PopupWindow pop) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLocalStorage.clearAllSearchInput();
				pop.dismiss();
			}
		});
	}

	private void initSearchInput(final CustomEditText input, final PopupWindow pop) {
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed; other editor actions return false and keep
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String txt = input.getText().toString();
					if (!TextUtils.isEmpty(txt)) {
						// A non-empty query is stored in history with the current time before the
						// popup closes and the search runs; an empty one only shows a toast.
						mLocalStorage.saveSearchInput(new SearchInput(txt, System.currentTimeMillis()));
						pop.dismiss();
						mSearchData.clear();
						searchGoodsByKeyword(txt);
					} else {
						ToastUtil.showMessage(mContext, R.string.tip_search_input_empty);
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * 方法功能说明：加载商品列表
	 */
	private void loadNextPageGoods() {
		// Collects the goods parsed from this response only, while mSearchData holds every page
		// loaded so far.
		final List<ShopGoods> goods = new ArrayList<ShopGoods>();
		progressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
		params.put("pageSize", 20);
		// The server's page index starts at 1: after k pages have loaded, page k + 1 is requested.
		params.put("pageIndex", mCurrentSearchGoodsPageIndex + 1);
		// Cancels any search still running under the same tag before the new one is queued.
		mQueue.cancelAll(SEARCH_REQUEST_TAG);
		CustomRequest customRequest = new CustomRequest(API_GET_SEARCH_GOODS, AuthUtil.convertAuth(params),
		// 请求成功回调
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						XXLog.d(TAG, response);
						try {
							JSONObject jsonObj = new JSONObject(response);
							int code = jsonObj.getInt("code");
							if (code == ErrCode.ERR_SERVER_SUCCESS) {
								Gson gson = new Gson();
								
								// The goods payload is read as a JSON string nested under data and
								// parsed a second time with Gson.
								GoodBySearchResponse searchResponse = gson.fromJson(jsonObj.getJSONObject("data").getString("goods"),
										GoodBySearchResponse.class);
											// An empty page shows "no data" on the first page and
											// "no more data" on later ones; the finally block
											// still runs checkSearchFinish after this return.
											if(searchResponse.getSearch() == null || searchResponse.getSearch().isEmpty()){
												int tipResId = mCurrentSearchGoodsPageIndex == 0 ? R.string.tip_no_data_found : R.string.tip_no_more_data;
												ToastUtil.showMessage(mContext, getString(tipResId));
												return;
											}
											goods.addAll(searchResponse.getSearch());
								
								if (goods.size() > 0) {
									// Counts are copied from the cart before the goods are
									// wrapped, so rows show what is already in the cart.
									updateSerchGoodsDateSelectedCount(goods);
									for (int i = 0; i < goods.size(); i++) {
										mSearchData.add(new GoodsListItemGoods(goods.get(i)));
									}
									// The page index advances only when a page actually added
									// goods, so the next call asks for the following page.
									mCurrentSearchGoodsPageIndex++;
									mSearchAdapter.notifyDataSetChanged();
								}
							} else {
								// A non-success code is only logged; the list stays as it was.
								XXLog.d(TAG, jsonObj.getString("msg"));
							}
						} catch (JSONException e) {
							// A malformed response is logged and reported, and the finally block
							// still closes the loading UI.
							XXLog.e(TAG, "API_GET_GOODS_BY_CATALOG", e);
							StatisticsUtil.reportError(mContext, e);
						} finally {
							checkSearchFinish();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only closes the loading UI; the results already shown
						// remain.
						checkSearchFinish();
					}
				}
		);
		customRequest.setTag(SEARCH_REQUEST_TAG);
		mQueue.add(customRequest);
	}

	/**
	 * 方法功能说明：更新已选商品的数量
	 */
	private void updateSerchGoodsDateSelectedCount(List<ShopGoods> searchGoods) {
		// Nothing changes when the shop has no cached cart or it is empty.
		List<ShopGoods> cartGoodsList = DydApplication.getCachedCart(shopId);
		if (cartGoodsList == null || cartGoodsList.isEmpty()) {
			return;
		}
		// 更新该新请求数据所有商品已选数量
		for (Iterator<ShopGoods> iterator = searchGoods.iterator(); iterator.hasNext();) {
			final ShopGoods itemGoods = iterator.next();
			// Matching relies on ShopGoods.equals, since both contains and indexOf use it.
			if (cartGoodsList.contains(itemGoods)) {
				ShopGoods cartGoods = cartGoodsList.get(cartGoodsList.indexOf(itemGoods));
				itemGoods.setSelectedCount(cartGoods.getSelectedCount());
			}
		}
	}
	
	// 请求结束后关闭刷新状态和加载框
	private void checkSearchFinish(){
		// Starting from 1, a finished request lowers the counter to 0, which stops the spinner and
		// dismisses the dialog if one was created.
		if(REQ_COUNT.decrementAndGet() <= 0){
			mSrfytSearch.setRefreshing(false);
			if(progressDialog != null){
			progressDialog.dismiss();
			}
		}
		REQ_COUNT.set(1);
	}

	@Override
	public void onBackPressed() {

		String inputText = mEtSearchInput.getText().toString();
		// Any non-empty keyword goes back to the caller under "search.data" with RESULT_OK; an
		// empty field returns RESULT_CANCELED.
		if (!TextUtils.isEmpty(inputText)) {
			Intent data = new Intent();
			data.putExtra("search.data", inputText);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail page returns the updated goods under "goods"; only an OK result that carries
		// data changes the list.
		if (resultCode == RESULT_OK && data != null) {
			ShopGoods selectedGoods = data.getParcelableExtra("goods");
			updateSearchListUI(selectedGoods);
		}
	}

	private void updateSearchListUI(ShopGoods selectedGoods) {
		// 使用foreach更新列表
		for (GoodsListItem goodsListItem : mSearchData) {
			// Only goods rows are cast to GoodsListItemGoods; every other row is skipped.
			if (goodsListItem.getItemType() != GoodsListItem.ITEM_TYPE_GOODS) {
				continue;
			}
			// The goods object inside the row is updated in place, so the adapter shows the new
			// count on the next refresh.
			ShopGoods goods = ((GoodsListItemGoods) goodsListItem).goods;
			// Only the first row equal to the given goods is updated; the adapter is refreshed
			// even when no row matched.
			if (goods.equals(selectedGoods)) {
				goods.setSelectedCount(selectedGoods.getSelectedCount());
				break;
			}
		}
		mSearchAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue stops it from dispatching any further search requests once the screen
		// is gone.
		mQueue.stop();
	}
}
