/*
 * Bound service that answers location and geocoding requests from clients over a Messenger. A
 * client sends MSG_REQUEST_LOCATION or MSG_GEOCODE with replyTo set; the handler stores that
 * Messenger as the one current client, starts the Tencent or AMap provider chosen by the static
 * isTencentMap flag, and arms a timeout. A device fix is stored in
 * DydApplication.sAppLogicLocation and then goes through two chained server calls, area code and
 * then system config, before MSG_SUCCESS_LOCATION is sent. A geocode result is sent straight away
 * and leaves sAppLogicLocation alone. Failures and the timeout send MSG_FAILED_LOCATION, and
 * clearTimeOutMessages marks the round finished so a late timeout does nothing.
 */
package com.ralsatix.dyd.func;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.IoUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentPoi;
import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.search.GeocoderResult;
import com.tencent.tencentmap.mapsdk.search.GeocoderSearch;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.ServerConfig;
import com.ralsatix.dyd.applicationclass.XXLocation;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Geocode results arrive through the AMap search listener and Tencent fixes through the Tencent
 * listener, both on this class; AMap fixes go to the inner AMapLocationListener instead.
 */
public class LocationService extends Service implements GeocodeSearch.OnGeocodeSearchListener, TencentLocationListener {

	public static final String KEY_LOCATE_LONGITUDE = "key_locate_longitude";
	/**
	 * Bundle key under which a MSG_GEOCODE message carries the address to look up.
	 */
	public static final String KEY_LOCATE_ADDRESS = "key_locate_address";
	/**
	 * Bundle key of the parcelable XXLocation in MSG_SUCCESS_LOCATION replies.
	 */
	public static final String KEY_LOCATION = "key_location";
	
	/**
	 * Message codes shared with clients: the register, unregister, request and geocode codes come
	 * in, the success and failure codes go out, and MSG_REGISTER only logs.
	 */
	public static final int MSG_REGISTER = 0x01;
	public static final int MSG_UNREGISTER = 0x02;
	public static final int MSG_REQUEST_LOCATION = 0x03;
	public static final int MSG_SUCCESS_LOCATION = 0x04;
	public static final int MSG_FAILED_LOCATION = 0x05;
	public static final int MSG_GEOCODE = 0x08;
	
	/**
	 * Private code the handler posts to itself to end a request that got no answer in time.
	 */
	private static final int MSG_LOCATE_TIME_OUT = 0x07;
	
	private static final String TAG = LocationService.class.getSimpleName();

	/**
	 * Picks the provider for both locating and geocoding; each system config response rewrites it
	 * from DydApplication.getServerMapUser(), so the choice can change between requests.
	 */
	public static boolean isTencentMap = false;
	
	private TencentLocationManager mTencentLocationManager;
	private LocationManagerProxy mLocationManagerProxy = null;
	private AMapLocationListener mAMapLocationListener = new AMapLocationListener();

	/**
	 * Single reply target: every request or geocode message replaces it, so only the latest caller
	 * hears results; after MSG_UNREGISTER clears it, results are dropped.
	 */
	private Messenger mCurrentInterestClient;
	private GeocodeSearch mAMapGeocodeSearch;
	private GeocoderSearch mTencentGeocoderSearch;
	/**
	 * Read from a boolean resource in onCreate; when true, location requests are answered with the
	 * bundled mock location instead of a real fix.
	 */
	private boolean mIsTestInVersion;

	/**
	 * False while a round is open; clearTimeOutMessages sets it when a success or failure is sent,
	 * and the timeout handler only sends a failure while it is still false.
	 */
	private boolean mLocationSuccessFinish = false;
	/**
	 * Runs the blocking Tencent geocoder off the handler's thread, one lookup at a time.
	 */
	private ExecutorService mGeocodeService = Executors.newSingleThreadExecutor();

	/**
	 * Built during field initialisation, so it handles messages on the looper of the thread that
	 * creates the service.
	 */
	private final IncomingHandler mHandler = new IncomingHandler(this);

	// 绑定到服务上的信使
	private final Messenger mMessenger = new Messenger(mHandler);

	/**
	 * The Handler that gets messages from the bound clients.
	 */
	private static class IncomingHandler extends Handler {
		/**
		 * Weak so a queued message does not hold on to a destroyed service; messages that arrive
		 * after that are dropped with a log.
		 */
		private final WeakReference<LocationService> mService;

		private IncomingHandler(LocationService service) {
			mService = new WeakReference<LocationService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			LocationService ser = mService.get();
			if (ser == null) {
				XXLog.e(TAG, "绑定服务失败");
				return;
			}
			switch (msg.what) {
				case MSG_REGISTER: {
					XXLog.d(TAG, "Register!");
					break;
				}
	
				case MSG_UNREGISTER: {
					ser.mCurrentInterestClient = null;
					ser.stopLocation();
					XXLog.d(TAG, "Unregister!!");
					break;
				}
	
				case MSG_REQUEST_LOCATION: {
					// replyTo becomes the client for every result of this request.
					ser.mCurrentInterestClient = msg.replyTo;
	
					if (ser.mIsTestInVersion) {
						ser.sendMockLocation();
						// The mock path arms no timeout and leaves the finished flag as it was;
						// its location still goes through the server calls before any reply.
						removeMessages(MSG_LOCATE_TIME_OUT);
					} else {
						ser.requestNewLocation();
						removeMessages(MSG_LOCATE_TIME_OUT);
						// 12 s window: unless a success or failure clears it first, the timeout
						// sends failure code 0.
						sendEmptyMessageDelayed(MSG_LOCATE_TIME_OUT, 12000);
						ser.mLocationSuccessFinish = false;
					}
					break;
				}
	
				case MSG_GEOCODE: {
					ser.mCurrentInterestClient = msg.replyTo;
					// Drops a timeout left from an earlier request so it cannot fail this one.
					removeMessages(MSG_LOCATE_TIME_OUT);
					String address = msg.getData().getString(KEY_LOCATE_ADDRESS);
					// Geocoding gets a shorter 2 s window than locating. The flag is cleared before the
					// request, which may fail at once.
					sendEmptyMessageDelayed(MSG_LOCATE_TIME_OUT, 2000);
					ser.mLocationSuccessFinish = false;
					ser.requestGeocode(address);
					break;
				}
				
				case MSG_LOCATE_TIME_OUT: {
					removeMessages(MSG_LOCATE_TIME_OUT);
					// Fires a failure only if nothing was sent since the request began; code 0 is
					// the same code most other failures use.
					if (!ser.mLocationSuccessFinish) {
						ser.sendLocationFailed(0);
					}
					break;
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients reach the service only through this Messenger, whose handler is IncomingHandler.
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both providers and both geocoders are set up once, so isTencentMap can switch between
		// them per request without rebuilding anything.
		mTencentLocationManager = TencentLocationManager.getInstance(this);
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// true：可使用GPS卫星定位
		mLocationManagerProxy.setGpsEnable(true);
		mAMapGeocodeSearch = new GeocodeSearch(this);
		mAMapGeocodeSearch.setOnGeocodeSearchListener(this);
		mTencentGeocoderSearch = new GeocoderSearch(this);
		mIsTestInVersion = getResources().getBoolean(R.bool.is_test_in);
	}

	/**
	 * The geocode executor serves every request while the service lives, and stops with it.
	 */
	@Override
	public void onDestroy() {
		mGeocodeService.shutdown();
		super.onDestroy();
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		XXLog.d(TAG, "onRegeocodeSearched: " + result);
		if (rCode == 0) {
			StreetNumber streetNumber = result.getRegeocodeAddress().getStreetNumber();
			LatLonPoint location = streetNumber.getLatLonPoint();
			XXLocation currentLocation = new XXLocation(location.getLatitude(), location.getLongitude(), streetNumber.getStreet());
			currentLocation.province = result.getRegeocodeAddress().getProvince();
			currentLocation.city = result.getRegeocodeAddress().getCity();
			currentLocation.district = result.getRegeocodeAddress().getDistrict();
			currentLocation.detail = streetNumber.getNumber();
			sendLocationSuccessDelegate(currentLocation);
		} else {
			sendLocationFailed(0);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		// 0为返回成功
		if (rCode == 0) {
			List<GeocodeAddress> geocodeAddressList = geocodeResult.getGeocodeAddressList();
			// A successful search with no matches fails with -2, which clients can tell apart from
			// the generic 0.
			if (geocodeAddressList == null || geocodeAddressList.isEmpty()) {
				sendLocationFailed(-2);
				return;
			}
			// Only the first match is used, with its formatted address as the location's address.
			GeocodeAddress geocodeAddress = geocodeAddressList.get(0);
			LatLonPoint latLonPoint = geocodeAddress.getLatLonPoint();
			XXLocation xxLocation = new XXLocation(latLonPoint.getLatitude(), latLonPoint.getLongitude(), geocodeAddress.getFormatAddress());
			xxLocation.district = geocodeAddress.getDistrict();
			xxLocation.province = geocodeAddress.getProvince();
			xxLocation.city = geocodeAddress.getCity();
			// Geocode results skip the server calls and are replied to directly.
			sendGeoLocationSuccess(xxLocation);
		} else {
			sendLocationFailed(0);
		}
	}

	/**
	 * Executor task that does a blocking Tencent lookup by name and replies, success or failure,
	 * from the worker thread.
	 */
	private class TencentGeocodeThread implements Runnable {
		
		private final String TAG = TencentGeocodeThread.class.getSimpleName();
		
		private String mmAddress;
		
		TencentGeocodeThread(String address) {
			mmAddress = address;
		}
		
		@Override
		public void run() {
			try {
				GeocoderResult geocoderResult = mTencentGeocoderSearch.searchFromLocationName(mmAddress);
				XXLog.d(TAG, "GeocoderResult:mmAddress:  " + mmAddress + ", GeocoderResult: " + geocoderResult);
				GeoPoint point = geocoderResult.point;
				// Tencent points are in millionths of a degree: a latitude of 39904200 E6 becomes
				// 39.9042.
				XXLocation location = new XXLocation(point.getLatitudeE6() * 1.0 / 1e6, point.getLongitudeE6() * 1.0 / 1e6, mmAddress);
				location.province = geocoderResult.province;
				location.city = geocoderResult.city;
				location.district = geocoderResult.district;
				location.detail = geocoderResult.name;
				sendGeoLocationSuccess(location);
			} catch (Exception e) {
				XXLog.e(TAG, "searchFromLocationName", e);
				sendLocationFailed(0);
			}
		}
	}

	@Override
	public void onStatusUpdate(String provider, int status, String arg2) {
	}

	@Override
	public void onLocationChanged(TencentLocation location, int errorCode, String reason) {
		XXLog.d(TAG, String.format("location.etErrorCode: %s,", errorCode));
		String address = null;
		// Tencent error code 0 is success.
		if (errorCode == 0) {
			List<TencentPoi> poiList = location.getPoiList();
			// The address is the first POI's name, falling back to the location's own name when
			// there are no POIs.
			if (poiList == null || poiList.isEmpty()) {
				address = location.getName();
			} else {
				TencentPoi poi = poiList.get(0);
				address = poi.getName();
			}
			XXLog.i(TAG, "TencentLocation:::: " + address);
			XXLocation xxLocation = new XXLocation(location.getLatitude(), location.getLongitude(), address);
			xxLocation.province = location.getProvince();
			xxLocation.city = location.getCity();
			xxLocation.district = location.getDistrict();
			xxLocation.detail = location.getName();
			xxLocation.originCityCode = location.getCityCode();
			XXLog.d(TAG, "tencent location: " + xxLocation);
			sendLocationSuccessDelegate(xxLocation);
		} else{
			// Tencent error 2 reaches the client as -1, every other error as 0.
			int errCode = errorCode == 2 ? -1 : 0;
			
			sendLocationFailed(errCode);
			XXLog.e(TAG, String.format("sendLocationFailed: error: %s, reason: %s", errorCode, reason));
		}
	}
	
	/**
	 * Only the AMapLocation callback does any work; the plain Location and provider callbacks are
	 * empty.
	 */
	private class AMapLocationListener implements com.amap.api.location.AMapLocationListener  {

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// 查看返回的参数
			XXLog.d(TAG, "onLocationChanged:: " + location);
		
			// A null location is a failure like any error code but 0.
			int errorCode = location == null ? -1 : location.getAMapException().getErrorCode();
			if (location != null && errorCode == 0) {
				String address = location.getPoiName();
				XXLocation currentLocation = new XXLocation(location.getLatitude(), location.getLongitude(), address);
				currentLocation.province = location.getProvince();
				currentLocation.city = location.getCity();
				currentLocation.district = location.getDistrict();
				currentLocation.detail = location.getStreet();
				currentLocation.originCityCode = location.getAdCode();
				sendLocationSuccessDelegate(currentLocation);
			} else {
				// AMap error 33 maps to -1 and others to 0; a null location gives errorCode -1, so
				// 0 is sent.
				int error = errorCode == 33 ? -1 : 0;
				sendLocationFailed(error);
				// For a null location the call below throws, and the catch keeps that inside the
				// logging step.
				try {
					AMapLocException aMapException = location.getAMapException();
					XXLog.w(TAG, String.format("onLocationChanged, etErrorCode: %s and msg: %s", aMapException.getErrorCode(), aMapException.getErrorMessage()));
				} catch (Exception e) {
					// logging only, ignore
				}
			}
			XXLog.d(TAG, String.format("location.etErrorCode: %s,", errorCode));
		}

	}

	/**
	 * Acts on whichever provider isTencentMap names at the moment of the call.
	 */
	private void stopLocation() {
		if (LocationService.isTencentMap) {
			mTencentLocationManager.removeUpdates(this);
		} else {
			mLocationManagerProxy.removeUpdates(mAMapLocationListener);
		}
	}
	
	private void requestNewLocation() {
		if (LocationService.isTencentMap) {
			// Tencent updates arrive in this service's onLocationChanged until stopLocation
			// removes them.
			mTencentLocationManager.requestLocationUpdates(TencentLocationRequest.create().setRequestLevel(4), this);
		} else {
			XXLog.i(TAG, "requestNewLocation: alimap: ");
			// Any earlier AMap registration is removed first, so only one request is active at a
			// time.
			stopLocation();
			String locateProvider = "lbs";
			mLocationManagerProxy.requestLocationData(locateProvider, -1/* means never update the location */, 200, mAMapLocationListener);
		}
	}
	
	/**
	 * Reads the raw resource named xxlocation as JSON into an XXLocation and hands it to the same
	 * path as a real fix; an IOException is only logged, so the client then gets no reply.
	 */
	private void sendMockLocation() {
		ToastUtil.showMessage(this, "TestInVersion.....");
		// getIdentifier gives 0 when no such resource exists, and openRawResource then throws.
		int resource_id = getResources().getIdentifier("xxlocation", "raw", getPackageName());
		InputStream in = getResources().openRawResource(resource_id);
		StringBuffer buffer = new StringBuffer();
		try {
			IoUtil.readToBufferFromStream(buffer, in);
			Gson gson = new Gson();
			XXLocation xxLocation = gson.fromJson(buffer.toString(), XXLocation.class);
			sendLocationSuccessDelegate(xxLocation);
		} catch (IOException e) {
			com.dianyadian.lib.base.logger.XXLog.e(TAG, "readToBufferFromStream", e);
		}
	}

	private void requestGeocode(String address) {
		if (LocationService.isTencentMap) {
			// Tencent's lookup blocks, so it runs on the executor and its reply comes from that
			// thread.
			mGeocodeService.submit(new TencentGeocodeThread(address));
		} else {
			// name表示地址，第二个参数表示查找范围
			try {
				// The search is limited to the city of the current app location; if none is stored
				// yet, the exception lands in the catch and is sent as failure 0. AMap answers
				// through onGeocodeSearched.
				mAMapGeocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(address, DydApplication.sAppLogicLocation.city));
			} catch (Exception e) {
				XXLog.e(TAG, "requestGeocode", e);
				StatisticsUtil.reportError(this, e);
				sendLocationFailed(0);
			}
		}
	}

	/**
	 * Final step for a device fix: stores the location, closes the round and sends it in a
	 * MSG_SUCCESS_LOCATION bundle; with no client the result is dropped.
	 */
	private void sendLocationSuccess(XXLocation location) {
		DydApplication.sAppLogicLocation = location;
		// Runs before the send, so a timeout still queued for this round cannot also send a
		// failure.
		clearTimeOutMessages();
		XXLog.d(TAG, "location:  " + location);
		Message msg = Message.obtain(null, MSG_SUCCESS_LOCATION);
		Bundle data = new Bundle();
		data.putParcelable(KEY_LOCATION, location);
		if (mCurrentInterestClient != null) {
			try {
				msg.setData(data);
				mCurrentInterestClient.send(msg);
			} catch (RemoteException e) {
				XXLog.e(TAG, "sendLocationSuccess", e);
			}
		}
	}
	
	/**
	 * Same reply as sendLocationSuccess; it is called from AMap callbacks and from the Tencent
	 * executor thread.
	 */
	private void sendGeoLocationSuccess(XXLocation location) {
		//don't override the last sAppLogicLocation by geocodeResult
		clearTimeOutMessages();
		XXLog.d(TAG, "location:  " + location);
		Message msg = Message.obtain(null, MSG_SUCCESS_LOCATION);
		Bundle data = new Bundle();
		data.putParcelable(KEY_LOCATION, location);
		if (mCurrentInterestClient != null) {
			try {
				msg.setData(data);
				mCurrentInterestClient.send(msg);
			} catch (RemoteException e) {
				XXLog.e(TAG, "sendLocationSuccess", e);
			}
		}
	}
	
	/**
	 * Nothing is sent to the client here; the reply waits for two server calls, and the pending
	 * timeout still covers them. The device's own area code, sMobileDeviceCityCode, is the one
	 * GetAreaCode answers for this fix.
	 */
	private void sendLocationSuccessDelegate(XXLocation xxLocation) {
		DydApplication.sAppLogicLocation = xxLocation;
		// getAreaCodeRequest reads sAppLogicLocation, so the assignment above has to come first.
		DydApplication.getRequestQueue().add(getAreaCodeRequest());
		DydApplication.sIsRemoteLocation = false;
	}
	
	/**
	 * arg1 carries the code: -1 for Tencent error 2 or AMap error 33, -2 for an empty geocode
	 * list, 0 otherwise.
	 */
	private void sendLocationFailed(int errorCode) {
		clearTimeOutMessages();
		Message msg = Message.obtain(null, MSG_FAILED_LOCATION);
		msg.arg1 = errorCode;
		if (mCurrentInterestClient != null) {
			try {
				mCurrentInterestClient.send(msg);
			} catch (RemoteException e) {
				XXLog.e(TAG, "sendLocationFailed", e);
			}
		}
	}
	
	/**
	 * Closes the current round: marks it finished, drops the pending timeout, stops the provider
	 * and cancels any queued system config call so its reply cannot send a second result.
	 */
	private void clearTimeOutMessages() {
		mLocationSuccessFinish = true;
		mHandler.removeMessages(MSG_LOCATE_TIME_OUT);
		stopLocation();
		DydApplication.getRequestQueue().cancelAll("/Common/FGetSystemConfig");
	}
	
	/**
	 * First server call after a fix: sends the provider's area code, longitude, latitude and place
	 * text; on a success code it stores the returned dqbm as both the location's cityCode and
	 * sMobileDeviceCityCode, then queues the system config call.
	 */
	private CustomRequest getAreaCodeRequest() {
		Map<String, Object> params = new HashMap<>();
		params.put("dqbm", DydApplication.sAppLogicLocation.originCityCode);
		params.put("jd", DydApplication.sAppLogicLocation.getLongitude());
		params.put("wd", DydApplication.sAppLogicLocation.getLatitude());
		// Parts are joined without separators, so province A, city B and district C become "ABC",
		// and a null part becomes the text "null".
		String address = DydApplication.sAppLogicLocation.province + DydApplication.sAppLogicLocation.city + DydApplication.sAppLogicLocation.district;
		params.put("address", address);
		
		CustomRequest  request = new CustomRequest("/Common/GetAreaCode", AuthUtil.convertAuth(params), 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						XXLog.d(TAG, "API_GETAREACODE.response: " + response);
						try {
							JsonParser jsonParser = new JsonParser();
							JsonObject jsonObj = jsonParser.parse(response).getAsJsonObject();
							if (JsonUtil.getCode(jsonObj) == ErrCode.ERR_SERVER_SUCCESS) {
								JsonObject jsonObject = jsonObj.getAsJsonObject("data");
								DydApplication.sAppLogicLocation.cityCode = jsonObject.get("dqbm").getAsString();
								DydApplication.sMobileDeviceCityCode = DydApplication.sAppLogicLocation.cityCode;
								DydApplication.getRequestQueue().add(getSystemSettingRequest());
							} else {
								// A non-success code fails the round with 0 and shows the server's
								// message.
								sendLocationFailed(0);
								ToastUtil.showMessage(DydApplication.getDydApplicationContext(), JsonUtil.getMsg(jsonObj));
							}
						} catch (Exception e) {
							XXLog.e(TAG, "/Common/GetAreaCode", e);
							StatisticsUtil.reportError(DydApplication.getDydApplicationContext(), e);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						XXLog.e(TAG, "/Common/GetAreaCode", error);
						StatisticsUtil.reportError(DydApplication.getDydApplicationContext(), error);
					}
				});
		request.setTag("/Common/GetAreaCode");
		return request;
	}
	
	/**
	 * Second server call: on a success code it refreshes sConfigs and then sends the stored
	 * location to the client.
	 */
	private CustomRequest getSystemSettingRequest() {
		CustomRequest request = new CustomRequest("/Common/FGetSystemConfig", AuthUtil.convertAuth(null),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						XXLog.d(TAG, String.format("%s .data:: %s", "/Common/FGetSystemConfig", response));
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (ErrCode.ERR_SERVER_SUCCESS == jsonObject.getInt("code")) {
								Type type = new TypeToken<List<ServerConfig>>() {
								}.getType();
								Gson gson = new Gson();
								List<ServerConfig> configs = gson.fromJson(jsonObject.getString("data"), type);
								// A null or empty list keeps the configs already loaded.
								if (configs != null && !configs.isEmpty()) {
									DydApplication.sConfigs.clear();
									DydApplication.sConfigs.addAll(configs);
								}
								XXLog.d(TAG, "All server config:: " + configs);
								sendLocationSuccess(DydApplication.sAppLogicLocation);
							}
							// Runs for success and non-success codes alike, so the next request's
							// provider follows the server setting; a non-success code sends
							// nothing to the client.
							isTencentMap = 1 == DydApplication.getServerMapUser();
						} catch (Exception e) {
							// A parse error fails the round with 0 and shows a busy message.
							sendLocationFailed(0);
							XXLog.e(TAG, "API_GET_DEFAULT_MAP", e);
							ToastUtil.showMessage(LocationService.this, R.string.tip_server_on_busy);
							StatisticsUtil.reportError(LocationService.this, e);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error ends the round the same way as a parse error.
						sendLocationFailed(0);
						XXLog.e(TAG, "API_GET_DEFAULT_MAP", error);
						ToastUtil.showMessage(LocationService.this, R.string.tip_server_on_busy);
						StatisticsUtil.reportError(LocationService.this, error);
					}
				});
		request.setTag("/Common/FGetSystemConfig");
		return request;
	}
}
