/*
 * Lets the user pick an address on a map, both by typing a place name and by reverse-geocoding the
 * map centre. Geocoder calls run on LooperThread. The search key queues a name lookup that moves
 * the map through runOnUiThread. The centre icon queues a reverse lookup that writes the first
 * address name into mAddress and then asks uiHandler to show it in the text field. mCenter follows
 * the map centre through updatePosition, which runs after each animation and each touch release.
 * onResume moves the map to the last known location, or starts locating first.
 */
package com.ralsatix.dyd.activity;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.hust.cm.common.app.WidgetUtils;

import com.dianyadian.consumer.R;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.search.GeocoderResult;
import com.tencent.tencentmap.mapsdk.search.GeocoderSearch;
import com.tencent.tencentmap.mapsdk.search.ReGeocoderResult;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.views.CustomEditText;

/**
 * 腾讯地图搜索定位
 */
public class TencentAddressSelect extends BaseMapActivity implements
		View.OnTouchListener {

	private static final String TAG = TencentAddressSelect.class
			.getSimpleName();

	private MapView mapView = null;
	private CustomEditText mEditText;
	private ImageView mIvCenter;
	/**
	 * Shared between the main thread and LooperThread. It holds the typed search text or the
	 * latest reverse-geocoded name.
	 */
	private String mAddress;

	/** 地图获取的位置信息 */
	private TencentLocation mLocation;

	private TencentLocationHelper mLocationHelper;
	/** 定位管理 */
	private TencentLocationManager mLocationManager;

	private GeocoderSearch geocodersearcher;
	private GeocoderResult geocoderResult;
	private ReGeocoderResult reGeocoderResult;
	/**
	 * Message codes: 1 and 2 go to LooperThread's handler, and 3 goes to uiHandler.
	 */
	private static final int MESSATE_CHANGE_TEXT_VIEW_TEXT = 3;
	private static final int MESSAGE_SEARCH_FROM_LOCATION = 2;
	private static final int MESSAGE_SEARCH_FROM_LOCATION_NAME = 1;
	/**
	 * Latest map centre in degrees, written by updatePosition on the main thread and read by
	 * LooperThread for reverse lookups.
	 */
	private final Location mCenter = new Location("");
	private LooperThread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_tencentmap_selector);

		mLocationHelper = new TencentLocationHelper(this);

		initView();

		mLocationManager = TencentLocationManager.getInstance(this);

		// Asks the location manager for GCJ-02 coordinates, the coordinate type the GeoPoints
		// built here are passed to the map in.
		mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
		geocodersearcher = new GeocoderSearch(this);
		mThread = new LooperThread();
		mThread.start();
	}

	@Override
	public void locationByAddress(String searchWord) {
		mAddress = searchWord;
		if(searchWord == null || searchWord.trim().length() == 0){
			ToastUtil.showMessage(this, "搜索地址为空");
		} else {
			try {
				geocoderResult = geocodersearcher
						.searchFromLocationName(mAddress);
				// The map is moved on the main thread; this runs on the looper thread.
				final GeoPoint point = geocoderResult.point;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						animateTo(point);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void locationByLatLng(double lat, double lng) {
		// Converts degrees to integer micro-degrees; the int cast drops the fraction, so
		// 30.5432109 becomes 30543210.
		GeoPoint geoRegeocoder = new GeoPoint((int) (lat * 1E6),
				(int) (lng * 1E6));
		try {
			reGeocoderResult = geocodersearcher.searchFromLocation(geoRegeocoder);
			// 显示在输入框的名字结果只取第一个的就够，用户可以在修改一步到位
			ReGeocoderResult.ReGeocoderAddress reGeoCoderAddress = reGeocoderResult.addresslist
					.get(0);
			mAddress = reGeoCoderAddress.name;
			// Removing first leaves at most one pending text update on the main thread.
			uiHandler.removeMessages(MESSATE_CHANGE_TEXT_VIEW_TEXT);
			uiHandler.sendEmptyMessage(MESSATE_CHANGE_TEXT_VIEW_TEXT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击定位并判断是否在定位
	 */
	private void startLocation() {
		// Three cases: with a known location the map moves at once; while locating it only shows a
		// toast; otherwise it starts locating and moves the map when the helper runs the callback.
		if (mLocationHelper.getLastLocation() != null) {
			animateTo(mLocationHelper.getLastLocation());
		} else if (mLocationHelper.isStarted()) {
			WidgetUtils.toast(this, "正在定位");
		} else {
			WidgetUtils.toast(this, "开始定位");
			mLocationHelper.start(new Runnable() {
				@Override
				public void run() {
					animateTo(mLocationHelper.getLastLocation());
				}
			});
		}
	}

	private void initView() {
		mapView = (MapView) this.findViewById(R.id.map_view);
		mEditText = (CustomEditText) findViewById(R.id.et_pop_goods_search_input);
		mIvCenter = (ImageView) findViewById(R.id.iv_center);
		mIvCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops a reverse lookup still waiting in the queue, so rapid taps do not line up
				// several geocoder calls.
				mThread.mHandler.removeMessages(MESSAGE_SEARCH_FROM_LOCATION);
				Message msg = mThread.mHandler.obtainMessage();
				msg.what = MESSAGE_SEARCH_FROM_LOCATION;
				mThread.mHandler.sendMessage(msg);
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {// 软键盘搜索键触发地址搜索

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the search action starts a lookup. The text is copied into mAddress
						// on the main thread before the message is queued.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							mAddress = v.getText().toString();
							mThread.mHandler.removeMessages(MESSAGE_SEARCH_FROM_LOCATION_NAME);
							Message msg = mThread.mHandler.obtainMessage();
							msg.what = MESSAGE_SEARCH_FROM_LOCATION_NAME;
							mThread.mHandler.sendMessage(msg);
						}
						// Returning false leaves the editor's default handling of the action in
						// place.
						return false;
					}
				});

		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(16); // 设置32bit整型显示等级
		mapView.setOnTouchListener(this);
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		// Ends the geocoding thread, which would otherwise keep this activity.
		mThread.mHandler.getLooper().quit();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		startLocation();
	}

	@Override
	protected void onStop() {
		mapView.onStop();

		super.onStop();
	}

	/**
	 * Same micro-degree truncation as locationByLatLng, applied to a location fix.
	 */
	private static GeoPoint of(TencentLocation location) {
		return new GeoPoint(
				(int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
	}

	private void animateTo(TencentLocation location) {
		if (location != null) {
			// Animates and also sets the centre, so updatePosition right after reads the target
			// point rather than a mid-animation one.
			mapView.getController().animateTo(of(location));
			mapView.getController().setCenter(of(location));
			updatePosition();
		}
	}

	private void animateTo(GeoPoint point) {
		if (point != null) {
			mapView.getController().animateTo(point);
			mapView.getController().setCenter(point);
			updatePosition();
		}
	}

	// 手指抬起时更新地图中心点
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the finger lift updates mCenter. Returning false lets the map still handle the drag
		// or zoom.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			updatePosition();
		}
		return false;
	}

	private void updatePosition() {
		GeoPoint center = mapView.getMapCenter();
		// Turns micro-degrees back into degrees, for example 30543210 becomes 30.54321.
		double lat = center.getLatitudeE6() / 1E6;
		double lng = center.getLongitudeE6() / 1E6;
		mCenter.setLatitude(lat);
		mCenter.setLongitude(lng);
	}

	/**
	 * Geocoding runs on this thread's own looper, off the main thread. MESSAGE_SEARCH_FROM_LOCATION_NAME
	 * searches by the text in mAddress, and MESSAGE_SEARCH_FROM_LOCATION reverse-geocodes mCenter.
	 * Results reach the screen through uiHandler.
	 */
	class LooperThread extends Thread {
		public Handler mHandler;

		public void run() {
			// prepare must run before the Handler is created, so that the handler binds to this
			// thread's looper rather than the main one.
			Looper.prepare();
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MESSAGE_SEARCH_FROM_LOCATION_NAME:
						locationByAddress(mAddress);
						break;
					case MESSAGE_SEARCH_FROM_LOCATION:
						locationByLatLng(mCenter.getLatitude(),
								mCenter.getLongitude());
						break;
					default:
						break;
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main looper and
	 * can safely set the text field.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSATE_CHANGE_TEXT_VIEW_TEXT:
				mEditText.setText(mAddress);
				break;
			default:
				break;
			}
		};
	};
}
