/*
 * Opens a WebView on the URL that DydApplication.getAgreementPage returns, under a title bar whose
 * back arrow calls onBackPressed.
 */
package com.ralsatix.dyd.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.util.XXLog;

/**
 * 用户协议: the agreement page that the server config names (RegisterHelpUrl).
 */
public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UserAgreementActivity.class.getSimpleName();

    private TextView mTvReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_user_agreement);

        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_common_title_title);
        title.setText(R.string.account_user_agreement_title);

        WebView webView = (WebView) findViewById(R.id.wv_user_agreement);
        // links of the page stay in this view
        webView.setWebViewClient(new WebViewClient());
        // The address is fetched from DydApplication at each creation rather than kept in the
        // activity, and it is written to the debug log before loadUrl.
        String page = DydApplication.getAgreementPage();
        XXLog.d(TAG, "agreement page: " + page);
        webView.loadUrl(page);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow has this listener, so an identity check against the saved view is
        // enough.
        if (mTvReturn == v) {
            onBackPressed();
        }
    }
}
