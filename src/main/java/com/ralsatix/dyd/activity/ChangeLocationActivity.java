/*
 * Lets the user pick the app's working location in three ways: typing an address that
 * LocationService geocodes, tapping a saved recent place, or asking the service for a fresh fix of
 * the device. Requests go to the bound service as Messages whose replyTo is mMessenger.
 * IncomingHandler passes each reply to onLocationSuccess or onLocationFailed, which read
 * mPendingRequest to tell which request it answers. A typed or saved place then goes through
 * requestAreaCode, whose server reply fills the place's cityCode before usePlace stores it. A
 * fresh fix is saved from sAppLogicLocation as it stands.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dianyadian.consumer.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.XXLocation;
import com.ralsatix.dyd.config.API;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.func.LocationService;
import com.ralsatix.dyd.localstorage.XXLocalStorage;
import com.ralsatix.dyd.localstorage.XXLocalStorageImpl;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 切换地址：输入地址（经 LocationService 地理编码）、从最近使用的地址里选，或重新定位。
 * 选定后设为 DydApplication.sAppLogicLocation 并返回 RESULT_OK；重新定位失败返回
 * RESULT_CANCELED 且 locationStatus 为 false，按返回键则 locationStatus 为 true。
 */
public class ChangeLocationActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = ChangeLocationActivity.class.getSimpleName();
    private static final String API_GET_AREA_CODE = API.Server.GETAREACODE;

    /* which request the service's reply answers */
    private static final int REQ_NONE = 0;
    private static final int REQ_RELOCATE = 1;
    private static final int REQ_GEOCODE = 2;

    private EditText mEtAddress;
    private View mVgHistory;
    private ArrayAdapter<String> mHistoryAdapter;
    /**
     * Holds the saved places in the same order as the adapter's rows, so a clicked row position
     * indexes straight into this list; showHistory keeps the two in step.
     */
    private final List<XXLocation> mHistory = new ArrayList<XXLocation>();
    private XXLocalStorage mLocalStorage;
    private Dialog mProgressDialog;

    private Messenger mService;
    /**
     * Only one request is tracked at a time: a second send overwrites it, and each reply resets it
     * to REQ_NONE. A success reply that arrives while it is REQ_NONE is ignored, and a failure
     * reply then only closes the progress dialog.
     */
    private int mPendingRequest = REQ_NONE;
    /**
     * The service's replies arrive here. The Handler is built while the activity is constructed on
     * the main thread, so the callbacks it makes can touch views.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Until this runs, mService is null and sendToService turns requests away with a
            // failure toast. Binding is asynchronous, so a tap right after the screen opens can
            // hit that case.
            mService = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_change_location);

        mEtAddress = (EditText) findViewById(R.id.et_change_location_address);
        mVgHistory = findViewById(R.id.llyt_change_location_history);
        TextView tvCurrent = (TextView) findViewById(R.id.tv_change_location_current);
        XXLocation lastLocation = getIntent().getParcelableExtra("last_location");
        // With no last_location extra, the unknown-location text is shown instead of an address.
        tvCurrent.setText(getString(R.string.home_location_current, lastLocation != null
                ? lastLocation.getAddress() : getString(R.string.home_location_unknown)));

        findViewById(R.id.tv_change_location_back).setOnClickListener(this);
        findViewById(R.id.btn_change_location_search).setOnClickListener(this);
        findViewById(R.id.btn_change_location_relocate).setOnClickListener(this);
        findViewById(R.id.tv_change_location_clear_history).setOnClickListener(this);

        ListView lvHistory = (ListView) findViewById(R.id.lv_change_location_history);
        mHistoryAdapter = new ArrayAdapter<String>(this, R.layout.item_location_history);
        lvHistory.setAdapter(mHistoryAdapter);
        lvHistory.setOnItemClickListener(this);
        mLocalStorage = new XXLocalStorageImpl();
        showHistory();

        // BIND_AUTO_CREATE starts the service if it is not running; onDestroy releases the
        // connection.
        bindService(new Intent(this, LocationService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
        // Closing the dialog here keeps it from outliving the activity's window when the screen
        // goes away while a request is in flight.
        dismissProgress();
    }

    private void showHistory() {
        // The list is rebuilt from storage each time, so it also reflects a removal or a newly
        // saved place; a null result counts as no history.
        mHistory.clear();
        List<XXLocation> saved = mLocalStorage.getAllLocation();
        if (saved != null) {
            mHistory.addAll(saved);
        }
        mHistoryAdapter.clear();
        for (XXLocation location : mHistory) {
            mHistoryAdapter.add(location.getAddress());
        }
        // The whole history section is hidden when nothing is saved, for example right after the
        // clear-history tap.
        mVgHistory.setVisibility(mHistory.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_location_back:
                onBackPressed();
                break;
            case R.id.btn_change_location_search:
                String address = mEtAddress.getText().toString().trim();
                // The text is trimmed first, so an address of only spaces is refused with a toast
                // and nothing is sent.
                if (TextUtils.isEmpty(address)) {
                    ToastUtil.showMessage(this, R.string.home_location_input_empty);
                } else {
                    // geocode the address given under key_locate_address
                    Message msg = Message.obtain(null, LocationService.MSG_GEOCODE);
                    Bundle data = new Bundle();
                    data.putString(LocationService.KEY_LOCATE_ADDRESS, address);
                    msg.setData(data);
                    sendToService(msg, REQ_GEOCODE);
                }
                break;
            case R.id.btn_change_location_relocate:
                // a new fix of the device's own location
                sendToService(Message.obtain(null, LocationService.MSG_REQUEST_LOCATION), REQ_RELOCATE);
                break;
            case R.id.tv_change_location_clear_history:
                // Storage is cleared first and then re-read, which empties the adapter and hides
                // the history section.
                mLocalStorage.removeAllLocation();
                showHistory();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A saved place skips the service and goes straight to the area-code lookup.
        requestAreaCode(mHistory.get(position));
    }

    private void sendToService(Message msg, int request) {
        // With no binder yet, or after the service went away, the request is dropped here.
        if (mService == null) {
            XXLog.e(TAG, "Service Unbind!!");
            ToastUtil.showMessage(this, R.string.tip_location_failed);
            return;
        }
        // Without replyTo the service would have no Messenger to answer to.
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
            // The pending request and the dialog are set only after send succeeds. On
            // RemoteException only a log line is written and the screen stays idle.
            mPendingRequest = request;
            showProgress();
        } catch (RemoteException e) {
            XXLog.e(TAG, "sendToService", e);
        }
    }

    /**
     * The service's MSG_SUCCESS_LOCATION reply: a relocation has already become sAppLogicLocation
     * (with its area code); a geocoded address still needs its area code.
     */
    private void onLocationSuccess(Bundle data) {
        // The pending value is read and reset before acting, so a second reply to the same request
        // finds REQ_NONE and is ignored.
        int request = mPendingRequest;
        mPendingRequest = REQ_NONE;
        if (request == REQ_RELOCATE) {
            dismissProgress();
            // The fix goes into the history as sAppLogicLocation stands at this moment.
            mLocalStorage.saveLocation(DydApplication.sAppLogicLocation);
            setResult(RESULT_OK);
            finish();
        } else if (request == REQ_GEOCODE) {
            // The progress dialog stays up here. requestAreaCode calls showProgress, which does
            // not open a second dialog while the first shows, and the area-code reply closes it.
            requestAreaCode((XXLocation) data.getParcelable(LocationService.KEY_LOCATION));
        }
    }

    private void onLocationFailed(int reason) {
        int request = mPendingRequest;
        mPendingRequest = REQ_NONE;
        dismissProgress();
        XXLog.d(TAG, "location failed, reason: " + reason);
        if (request == REQ_RELOCATE) {
            ToastUtil.showMessage(this, R.string.tip_location_failed);
            Intent data = new Intent();
            data.putExtra("locationStatus", false);
            setResult(RESULT_CANCELED, data);
            finish();
        } else if (request == REQ_GEOCODE) {
            // A geocoding failure keeps the screen open so another address can be tried.
            ToastUtil.showMessage(this, R.string.home_location_not_found);
        }
    }

    /**
     * The server's area code (dqbm) of the picked place, as LocationService gets it for a fix.
     */
    private void requestAreaCode(final XXLocation place) {
        showProgress();
        // The address sent is province, city and district joined with no separator, skipping
        // nulls; for example province P, city null and district D give PD.
        StringBuilder area = new StringBuilder();
        for (String part : new String[]{place.province, place.city, place.district}) {
            if (part != null) {
                area.append(part);
            }
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // dqbm carries the place's originCityCode; the reply's data.dqbm then becomes its
        // cityCode.
        params.put("dqbm", place.originCityCode);
        params.put("jd", place.getLongitude());
        params.put("wd", place.getLatitude());
        params.put("address", area.toString());
        // keeps CustomRequest from replacing dqbm with the area code of the place in use now
        params.put(API.DataKey.KEY_CHANGE_LOCATION, true);
        CustomRequest request = new CustomRequest(API_GET_AREA_CODE, AuthUtil.convertAuth(params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XXLog.d(TAG, API_GET_AREA_CODE + ": " + response);
                        dismissProgress();
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = JsonUtil.getCode(jsonObject);
                            if (code == ErrCode.ERR_SERVER_SUCCESS) {
                                // A reply without data or dqbm throws here and ends in the
                                // invalid-data toast below, leaving the screen open.
                                place.cityCode = jsonObject.getAsJsonObject("data").get("dqbm").getAsString();
                                usePlace(place);
                            } else {
                                onHandleServerCode(code, jsonObject, API_GET_AREA_CODE);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, API_GET_AREA_CODE, e);
                            ToastUtil.showMessage(ChangeLocationActivity.this, R.string.tip_server_invalidate_data);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XXLog.e(TAG, API_GET_AREA_CODE, error);
                dismissProgress();
                ToastUtil.showMessage(ChangeLocationActivity.this, R.string.tip_net_error);
            }
        });
        request.setTag(API_GET_AREA_CODE);
        DydApplication.getRequestQueue().add(request);
    }

    /**
     * The picked place becomes the app's location; it is remote when its area is not the one the
     * device itself was located in.
     */
    private void usePlace(XXLocation place) {
        // The place is stamped with the current time before it is saved to local storage.
        place.updateDate = new Date();
        DydApplication.sAppLogicLocation = place;
        // TextUtils.equals treats two nulls as equal, so a place and a device that both lack an
        // area code count as not remote. Codes A and B count as remote.
        DydApplication.sIsRemoteLocation = !TextUtils.equals(place.cityCode, DydApplication.sMobileDeviceCityCode);
        mLocalStorage.saveLocation(place);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // setResult comes before super.onBackPressed, which finishes the activity, so the caller
        // gets this result with locationStatus true.
        data.putExtra("locationStatus", true);
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    private void showProgress() {
        // A dialog opens only when none is showing, so the geocode-then-area-code chain shows a
        // single dialog.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
        }
    }

    private void dismissProgress() {
        // This is null-safe and does nothing when no dialog is showing, so any reply path can call
        // it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Holds the activity weakly, so replies from the service do not keep a finished screen alive.
     */
    private static class IncomingHandler extends Handler {
        private final WeakReference<ChangeLocationActivity> mActivity;

        private IncomingHandler(ChangeLocationActivity activity) {
            mActivity = new WeakReference<ChangeLocationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already have been collected; the reply is then dropped.
            ChangeLocationActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case LocationService.MSG_SUCCESS_LOCATION:
                    activity.onLocationSuccess(msg.getData());
                    break;
                case LocationService.MSG_FAILED_LOCATION:
                    // arg1 carries the service's failure reason, which is only logged.
                    activity.onLocationFailed(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}
