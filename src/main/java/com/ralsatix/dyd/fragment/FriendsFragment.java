/*
 * Shows the invite-friends web page in a WebView and opens the user's friends page. It uses a
 * token-bearing URL when member info is stored and a plain one otherwise. Page addresses come from
 * DydApplication; when one is empty, server configs are first fetched from API_GET_INVITE_PAGE
 * through a Volley queue and added to DydApplication.sConfigs before the page is loaded. A network
 * failure swaps the WebView for an ErrorView whose reload repeats the same choice. The host
 * activity must implement LoginAble, which shows login prompts and records that the invitation tab
 * was clicked.
 */
package com.ralsatix.dyd.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.activity.HtmlPageLoaderActivity;
import com.ralsatix.dyd.applicationclass.ServerConfig;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.func.LoginAble;
import com.ralsatix.dyd.func.XXWebViewClient;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.EventBusUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.ErrorView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FriendsFragment extends BaseFragment {
    private static String TAG = FriendsFragment.class.getSimpleName();
    /**
     * Fetched whenever the inviting or invited page address is still empty; the response's data
     * field is a list of ServerConfig.
     */
    private static final String API_GET_INVITE_PAGE = "/Common/FGetSystemConfig";
    /**
     * Passed to XXWebViewClient as this screen's share flag.
     */
    private static final int FRIEND_SHARE_FLAG = 1;
    private WebView mWebView;
    private ErrorView mErrorView;
    private TextView mtvTitle;
    private View mMyFriends;
    /**
     * Created in onViewCreated and stopped in onDestroyView, so requests are queued only while the
     * view exists.
     */
    private RequestQueue mQueue;
    /**
     * Holds the latest loading dialog: each fetch replaces it, its callbacks dismiss it, and
     * onPause dismisses it as well.
     */
    private Dialog progressDialog;

    /**
     * The host activity cast in onAttach, used for login prompts and for recording the tab click.
     */
    private LoginAble mLoginAble;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies the common title bar, the ErrorView and the WebView that initView
        // looks up.
        return inflater.inflate(R.layout.f_point_shop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The queue must exist before initView runs and before onResume can start a page fetch.
        mQueue = Volley.newRequestQueue(getActivity());
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so share-image events arrive only while the fragment is started.
        EventBusUtil.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusUtil.unregister(this);
    }

    /**
     * A share image that XXWebViewClient could not load.
     */
    public void onEventMainThread(XXWebViewClient.ShareImageInvalidEvent event) {
        // The onEventMainThread name has the event bus deliver this on the main thread, so it can
        // toast directly.
        ToastUtil.showMessage(getActivity(), R.string.tip_msg_share_img_link_invalid);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(getActivity(), R.string.page_title_invite_friend);
        XXLog.i(TAG, "onResume");
        // Reset to the content view before each load, so an earlier network error view does not
        // stay on screen.
        this.showContentView();
        // No stored member info means the user is not logged in, so the page is loaded without a
        // token.
        if (PreferenceUtil.getMemberInfo() == null) {
            this.loadNoTokenHtmlPage();
        } else {
            this.loadHtmlPage();
        }
        // Runs on every resume, so the host records the invitation tab each time the fragment
        // resumes.
        mLoginAble.saveClickedTabInvitation();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsUtil.onPageEnd(getActivity(), R.string.page_title_invite_friend);
        // Only the dialog is dismissed; a queued request keeps running and its callback dismisses
        // the same dialog again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showContentView() {
        this.mErrorView.setVisibility(View.GONE);
        this.mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the logged-in invite page; member info must be present, because its token is appended
     * to the URL.
     */
    private void loadHtmlPage() {
        XXLog.d(TAG, "inviting_page:: " + DydApplication.getInvitingPage());
        // An empty address means configs are not fetched yet, so the URL is built in the success
        // callback instead.
        if (TextUtils.isEmpty(DydApplication.getInvitingPage())) {
            this.progressDialog = ProgressUtil.showProgressDialog(this.getActivity(), R.string.is_loading);
            Map<String, Object> param = new HashMap<>();
            this.mQueue.add(new CustomRequest(API_GET_INVITE_PAGE
                    , AuthUtil.convertAuth(param), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Dismissed first, so the dialog closes whatever the response holds, even text
                    // that fails to parse below.
                    progressDialog.dismiss();
                    try {
                        JSONObject js = new JSONObject(response);
                        // Only code 1 (ERR_SERVER_SUCCESS) counts as success; any other code
                        // toasts the response's msg field.
                        if (ErrCode.ERR_SERVER_SUCCESS == js.getInt("code")) {
                            showContentView();
                            Type type = new TypeToken<List<ServerConfig>>() {
                            }.getType();
                            // data is a JSON string parsed as a list of ServerConfig; a null or
                            // empty list adds nothing.
                            List<ServerConfig> data = new Gson().fromJson(js.getString("data"), type);
                            if (data != null && !data.isEmpty()) {
                                // The configs are added before the URL below is built from
                                // DydApplication.getInvitingPage.
                                DydApplication.sConfigs.addAll(data);
                            }
                            // For a page address P and token T the loaded URL is P?token=T.
                            String url = DydApplication.getInvitingPage() + "?token=" + PreferenceUtil.getMemberInfo().getToken();
                            XXLog.i(FriendsFragment.TAG, "URL: " + url);
                            mWebView.loadUrl(url);
                        } else {
                            ToastUtil.showMessage(getActivity(), "" + js.getString("msg"));
                        }
                    } catch (Exception e) {
                        // A parse or lookup failure is only logged; the dialog is already gone and
                        // the view is left as it was.
                        XXLog.e(TAG, "FGetIntegralmallUrl", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    XXLog.e(TAG, "API_GET_INVITE_PAGE", error);
                    // On a transport error the error view replaces the WebView and offers a
                    // reload.
                    showNetErrorView();
                }
            }));
        } else {
            // With a known address the page loads at once with the token, with no request and no
            // dialog.
            mWebView.loadUrl(DydApplication.getInvitingPage() + "?token="
                    + PreferenceUtil.getMemberInfo().getToken());
        }
    }

    /**
     * Same fetch as loadHtmlPage, but the page is loaded with no token query.
     */
    private void loadNoTokenHtmlPage() {
        if (TextUtils.isEmpty(DydApplication.getInvitingPage())) {
            this.progressDialog = ProgressUtil.showProgressDialog(this.getActivity(), R.string.is_loading);
            Map<String, Object> param = new HashMap<>();
            this.mQueue.add(new CustomRequest(API_GET_INVITE_PAGE
                    , AuthUtil.convertAuth(param), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try {
                        JSONObject js = new JSONObject(response);
                        if (ErrCode.ERR_SERVER_SUCCESS == js.getInt("code")) {
                            showContentView();
                            Type type = new TypeToken<List<ServerConfig>>() {
                            }.getType();
                            List<ServerConfig> data = new Gson().fromJson(js.getString("data"), type);
                            if (data != null && !data.isEmpty()) {
                                DydApplication.sConfigs.addAll(data);
                            }
                            XXLog.d(TAG, "All server config:: " + data);
                            // The address is loaded as is, since there is no member token to add.
                            mWebView.loadUrl(DydApplication.getInvitingPage());
                        } else {
                            ToastUtil.showMessage(getActivity(), "" + js.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        XXLog.e(TAG, "FGetIntegralmallUrl", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    XXLog.e(TAG, "API_GET_INVITE_PAGE", error);
                    showNetErrorView();
                }
            }));
        } else {
            mWebView.loadUrl(DydApplication.getInvitingPage());
        }
    }

    /**
     * The reload listener checks member info at click time, so a login made in the meantime
     * switches the retry to the token URL.
     */
    private void showNetErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        mErrorView.setErrorType(ErrorView.ErrorType.NETWORK);
        mErrorView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtil.getMemberInfo() == null) {
                    loadNoTokenHtmlPage();
                } else {
                    loadHtmlPage();
                }
            }
        });
    }

    /**
     * Both steps read views from getView(), so this must run after the view is created.
     */
    private void initView() {
        this.initTitle();
        this.initWebView();
    }

    private void initTitle() {
        mtvTitle = (TextView) getView().findViewById(R.id.tv_common_title_title);
        mtvTitle.setText(getResources().getString(R.string.invite_friends));
        // The back button is hidden but keeps its space, because INVISIBLE is used rather than
        // GONE.
        getView().findViewById(R.id.tv_common_title_back).setVisibility(View.INVISIBLE);

        // The common action button is reused as the entry to the friends page, shown with the more
        // icon.
        mMyFriends = getView().findViewById(R.id.btn_common_action);
        mMyFriends.setVisibility(View.VISIBLE);
        mMyFriends.setBackgroundResource(R.drawable.ico_more);
        mMyFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is counted before the login check, so taps made while logged out are
                // recorded too.
                StatisticsUtil.onEvent(getActivity(), R.string.dyd_event_share_show_result);
                if (PreferenceUtil.getMemberInfo() == null) {
                    mLoginAble.showLoginView();
                } else {
                    gotoMyFriendsPage();
                }
            }
        });
    }

    /**
     * Opens HtmlPageLoaderActivity on the invited page with the member's token and is reached only
     * with member info stored; an empty address triggers a config fetch first.
     */
    private void gotoMyFriendsPage() {
        if (TextUtils.isEmpty(DydApplication.getInvitedPage())) {
            this.progressDialog = ProgressUtil.showProgressDialog(this.getActivity(), R.string.is_loading);
            Map<String, Object> param = new HashMap<>();
            this.mQueue.add(new CustomRequest(API_GET_INVITE_PAGE
                    , AuthUtil.convertAuth(param), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try {
                        JSONObject js = new JSONObject(response);
                        // Unlike the inviting-page loaders, success here leaves the content view
                        // alone, because the page opens in a new activity.
                        if (ErrCode.ERR_SERVER_SUCCESS == js.getInt("code")) {
                            Type type = new TypeToken<List<ServerConfig>>() {
                            }.getType();
                            List<ServerConfig> data = new Gson().fromJson(js.getString("data"), type);
                            if (data != null && !data.isEmpty()) {
                                DydApplication.sConfigs.addAll(data);
                            }
                            XXLog.d(TAG, "All server config:: " + data);
                            String webUrl = DydApplication.getInvitedPage();
                            Intent intent = new Intent(getActivity(), HtmlPageLoaderActivity.class);
                            // The target activity reads its title and address from the "title" and
                            // "url" extras.
                            intent.putExtra("title", getString(R.string.title_my_friends));
                            webUrl = webUrl + "?token=" + PreferenceUtil.getMemberInfo().getToken();
                            intent.putExtra("url", webUrl);
                            startActivity(intent);
                        } else {
                            ToastUtil.showMessage(getActivity(), "" + js.getString("msg"));
                        }
                    } catch (Exception e) {
                        XXLog.e(TAG, "FGetIntegralmallUrl", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // A failed fetch is only logged; no error view is shown, because this
                    // fragment's WebView is not involved.
                    XXLog.e(TAG, "API_GET_INVITE_PAGE", error);
                }
            }));
        } else {
            Intent intent = new Intent(getActivity(), HtmlPageLoaderActivity.class);
            intent.putExtra("title", getString(R.string.title_my_friends));
            intent.putExtra("url", DydApplication.getInvitedPage() + "?token="
                    + PreferenceUtil.getMemberInfo().getToken());
            startActivity(intent);
        }
    }

    /**
     * Enables JavaScript and automatic image loading, exposes an object to page scripts under the
     * name Android, and installs the share-aware web client.
     */
    private void initWebView() {
        mErrorView = (ErrorView) getView().findViewById(R.id.error_view);
        mWebView = (WebView) getView().findViewById(R.id.wv_credite_exchange);
        mWebView.setEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.addJavascriptInterface(new Object() {
        }, "Android");
        XXWebViewClient webViewClient = new XXWebViewClient(getActivity(), FRIEND_SHARE_FLAG);
        webViewClient.setOnLogStateAction(mOnLogStateAction);
        mWebView.setWebViewClient(webViewClient);
    }

    /**
     * When the web client signals a login action, this shows the host's login view, but only if no
     * member info is stored.
     */
    private XXWebViewClient.OnLogStateAction mOnLogStateAction = new XXWebViewClient.OnLogStateAction() {
        @Override
        public void onLogAction() {
            if (PreferenceUtil.getMemberInfo() == null) {
                mLoginAble.showLoginView();
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement LoginAble fails here with IllegalArgumentException,
            // so attaching fails at once rather than at the first login prompt.
            mLoginAble = (LoginAble) activity;
        } catch (Exception e) {
            throw new IllegalArgumentException("No implement LoginAble ");
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        XXLog.d(TAG, String.format("onHiddenChanged(%s)", hidden));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue made in onViewCreated; a recreated view builds a new queue.
        mQueue.stop();
    }
}
