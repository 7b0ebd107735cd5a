/*
 * Lets the user place a marker on a map and shows the matching address or coordinates as toasts.
 * On each resume it reverse-geocodes the app's stored location, or (0, 0) when none is stored.
 * Pressing the keyboard's search key geocodes the typed text. Both searches reply asynchronously
 * to the listener set in initSearchAction, which moves the camera to zoom 15, moves the red marker
 * and shows the result. Map clicks and finished camera moves also move the red marker, and each
 * finished move saves its target in mLatLng for onBackPressed. In onCreate, init must run before
 * initAction, because the listeners are attached to the map and search objects that init creates.
 */
package com.ralsatix.dyd.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dianyadian.consumer.R;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.XXLocation;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.CustomEditText;

public class AmapAddressSelectActivity extends BaseMapActivity {
    private static final String TAG = AmapAddressSelectActivity.class.getSimpleName();
    private SupportMapFragment mSouportMapFragment;
    private AMap mAmap;
    private GeocodeSearch mGeocoderSearch;
    private CustomEditText mEditText;
    /**
     * Point of the latest reverse-geocode request; onRegeocodeSearched reads it to place the
     * camera and marker, instead of taking a point from the result.
     */
    private LatLonPoint latLonPoint;
    private Marker geoMarker;
    private Marker regeoMarker;
    /**
     * Assigned only when the edit box gains focus, in the posted runnable; the search action later
     * uses it to hide the keyboard.
     */
    private InputMethodManager imm;

    /**
     * Target of the last finished camera move. It stays null until the camera first settles, which
     * onBackPressed checks.
     */
    private LatLng mLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_amap_selector);
        init();
        initAction();
    }

    private void init() {
        initView();
        initMap();
    }

    private void initView() {
        mEditText = (CustomEditText) findViewById(R.id.et_pop_goods_search_input);
        mSouportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
                R.id.map);
    }

    /**
     * regeoMarker follows clicks, drags and search results. geoMarker uses HUE_BLUE so it is drawn
     * in a different colour from the red one. An anchor of (0.5, 0.5) centres each icon on its
     * point.
     */
    private void initMap() {
        mAmap = mSouportMapFragment.getMap();
        mGeocoderSearch = new GeocodeSearch(this);
        regeoMarker = mAmap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        geoMarker = mAmap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
    }

    private void initAction() {
        initMapAction();
        initSearchAction();
        initSearchInput();
    }

    private void initMapAction() {
        initClickAction();
        initDragAction();
    }

    private void initClickAction() {
        mAmap.setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latng) {
                XXLog.d(TAG, "click position, latitude:" + latng.latitude + ", longitude: "
                        + latng.longitude);
                // Every camera move in this class uses zoom level 15.
                mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(latng, 15));
                regeoMarker.setPosition(latng);
            }
        });
    }

    private void initDragAction() {
        mAmap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                // Also fires after the camera animations started by clicks and searches, so
                // mLatLng follows them too, not only user drags.
                mLatLng = position.target;
                regeoMarker.setPosition(position.target);
                XXLog.i(TAG, "position after dragging, latitude:" + mLatLng.latitude + ", longitude: "
                        + mLatLng.longitude);
            }
        });
    }

    private void initSearchAction() {
        mGeocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                // rCode 0 counts as success; any other value shows the network message. A success
                // with no addresses shows the location-failed message.
                if (rCode == 0) {
                    if (result != null && result.getGeocodeAddressList() != null
                            && result.getGeocodeAddressList().size() > 0) {
                        // When several matches come back, only the first one is used.
                        GeocodeAddress address = result.getGeocodeAddressList().get(0);
                        mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                convertToLatLng(address.getLatLonPoint()), 15));
                        regeoMarker.setPosition(convertToLatLng(address.getLatLonPoint()));
                        // The address parts are joined with no separator between them.
                        String addressName = "latitude: " + address.getLatLonPoint().getLatitude() +
                                "\nlongitude: " + address.getLatLonPoint().getLongitude() + "\naddress: " +
                                address.getProvince() + address.getCity() + address.getDistrict() +
                                address.getTownship() + address.getBuilding() +
                                address.getNeighborhood();

                        ToastUtil.showMessage(AmapAddressSelectActivity.this, addressName);
                    }
                    else {
                        ToastUtil.showMessage(AmapAddressSelectActivity.this,
                                R.string.tip_location_failed);
                    }
                }
                else {
                    ToastUtil.showMessage(AmapAddressSelectActivity.this,
                            R.string.cannot_connect_network);
                }

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (rCode == 0) {
                    if (result != null && result.getRegeocodeAddress() != null) {
                        // Centres on latLonPoint, the point most recently sent by
                        // locationByLatLng.
                        mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                convertToLatLng(latLonPoint), 15));
                        regeoMarker.setPosition(convertToLatLng(latLonPoint));

                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        //地址为省市区拼接的
                        String areaPrefix = regeocodeAddress.getProvince() + regeocodeAddress.getCity() +
                                regeocodeAddress.getDistrict();
                        // Removes the first areaPrefix.length() characters of the formatted
                        // address. For example, a 6-character prefix on a 14-character address
                        // leaves its last 8 characters.
                        String address = regeocodeAddress.getFormatAddress().substring(areaPrefix.length());
                        ToastUtil.showMessage(AmapAddressSelectActivity.this,
                                address);
                    }
                    else {
                        ToastUtil.showMessage(AmapAddressSelectActivity.this,
                                R.string.tip_location_failed);
                    }
                }
                else {
                    ToastUtil.showMessage(AmapAddressSelectActivity.this,
                            R.string.cannot_connect_network);
                }
            }
        });
    }

    private void initSearchInput() {
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard request runs after the focus change finishes. imm is fetched
                    // inside the runnable, so it is set only once focus has arrived.
                    v.post(new Runnable() {

                        @Override
                        public void run() {
                            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            }
        });
        // 输入法延迟弹出
        mEditText.requestFocus();

        initInputAction(mEditText);
    }

    private void initInputAction(EditText et) {
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning true consumes it even
                // for empty text; returning false leaves other actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //点击搜索按钮
                    String searchName = v.getText().toString();
                    if (TextUtils.isEmpty(searchName)) {
                        ToastUtil.showMessage(AmapAddressSelectActivity.this, R.string.tip_search_input_empty);
                    } else {
                        locationByAddress(searchName);
                        // Uses imm, which the focus listener assigned when the box took focus.
                        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        XXLocation xxLocation = DydApplication.sAppLogicLocation;
        if (xxLocation != null) {
            // onResume runs on every return to this screen, so the map is reset to the app's
            // stored location each time.
            locationByLatLng(xxLocation.getLatitude(), xxLocation.getLongitude());
        } else {
            // With no stored location, the request falls back to latitude 0, longitude 0.
            locationByLatLng(0, 0);
        }
    }

    /**
     * Copies latitude and longitude unchanged from the search service's point type into the map's
     * point type.
     */
    private static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    @Override
    public void locationByAddress(String address) {
        // The result arrives in onGeocodeSearched; the second argument leaves the city unset.
        GeocodeQuery query = new GeocodeQuery(address, null);
        mGeocoderSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void locationByLatLng(double latitude, double longtitude) {
        XXLog.d(TAG, "location, latitude: " + latitude + ", longitude: " + longtitude);
        latLonPoint = new LatLonPoint(latitude, longtitude);
        // Search radius 200 with the GeocodeSearch.AMAP type. The reply goes to
        // onRegeocodeSearched, which reads latLonPoint set just above.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        mGeocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the camera has never settled, mLatLng is null and no request is made. Otherwise a
        // reverse geocode of the last camera target starts before finish.
        if (mLatLng != null) {
            locationByLatLng(mLatLng.latitude, mLatLng.longitude);
        }
        finish();
    }
}
