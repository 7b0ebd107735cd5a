/*
 * Shows the bundled charge-promotion HTML page in a WebView with JavaScript enabled, and gives the
 * page an object named Android through which its script can open the wallet top-up screen or go to
 * the main screen. An image outside the page also goes to the main screen. onDestroy detaches and
 * destroys the WebView.
 */
package com.ralsatix.dyd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dianyadian.consumer.R;

/**
 * 充值活动介绍
 */
public class ChargePromotionActivity extends Activity {

    private WebView mWebView;

    private ViewGroup mVgRoot;

    private ImageView mImgView;

    private static final String CHARGE_PROMOTION_URL = "file:///android_asset/html/charge.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.a_charge_promotion);
        initWebView();
        initImgView();
    }

    /**
     * 初始化充值活动页面
     */
    private void initWebView() {
        mVgRoot = (ViewGroup) findViewById(R.id.llyt_root);
        mWebView = (WebView) findViewById(R.id.wv_charge_promotion);
        mWebView.setEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        // Only the methods marked @JavascriptInterface can be called from the page's script, under
        // the name Android.
        mWebView.addJavascriptInterface(new Object() {
            //充值
            @JavascriptInterface
            public void goChargeActivity() {
                Intent intent = new Intent(ChargePromotionActivity.this, ChargeWalletActivity.class);
                startActivity(intent);
            }
            //去购物
            @JavascriptInterface
            public void goMainActivity() {
                showMainActivity();
            }
        }, "Android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }

        });
        mWebView.loadUrl(CHARGE_PROMOTION_URL);
    }
    private void initImgView(){
        mImgView=(ImageView)findViewById(R.id.img_promo_go_main);
        mImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainActivity();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of the layout before destroy is called on it.
        mVgRoot.removeAllViews();
        mWebView.destroy();
    }

    /**
     * 回到主界面
     */
    private void showMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Closing this page means that backing out of the main screen does not return here.
        finish();
    }
}
