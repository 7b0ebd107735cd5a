/*
 * Base fragment that answers HTTP listener status values with logs and toasts. It routes server
 * result codes to ServiceErrCodeHandler, with itself as the first handler. Subclasses claim codes
 * by overriding handlerServerCode; the default declines every code.
 */
package com.ralsatix.dyd.fragment;

import android.support.v4.app.Fragment;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.logger.XXLog;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.error.ServiceErrCodeHandler;
import com.ralsatix.dyd.net.http.HttpResponseListener;
import com.ralsatix.dyd.util.ToastUtil;

public class BaseFragment extends Fragment implements HttpResponseListener, ServiceErrCodeHandler.CodeHandler {

    private final String TAG = BaseFragment.class.getSimpleName();


    @Override
    public void onResponse(int status, Object rpObject, int tag) {
        // Statuses 0 and 1 only log, 2 and 3 toast rpObject's text, 4 toasts the network-error
        // string, and any other value does nothing.
        switch (status) {
            case 0:
                XXLog.d(TAG, "===req start===");
                break;
            case 1:
                XXLog.d(TAG, "===req success===");
                break;
            case 2:
            case 3:
                XXLog.d(TAG, "===req fail===");
                ToastUtil.showMessage(getActivity(), rpObject.toString());
                break;
            case 4:
                XXLog.d(TAG, "===req error===");
                ToastUtil.showMessage(getActivity(), getResources().getString(R.string.tip_net_error));
                break;
        }
    }

    /**
     * Final, so subclasses change behaviour through handlerServerCode rather than bypassing the
     * shared handling.
     */
    public final void onHandleServerCode(int code, JsonObject data, String api) {
        ServiceErrCodeHandler.onHandleServerCode(getActivity(), this, code, data, api);
    }

    @Override
    public boolean handlerServerCode(int code, JsonObject data, String api) {
        return false;
    }
}
