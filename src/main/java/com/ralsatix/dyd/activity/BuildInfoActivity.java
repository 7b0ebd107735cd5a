/*
 * Shows the build's constants on one read-only screen. onCreate sets the layout and titles the
 * screen. It fills one text view with the text from buildInfo. The back view in the title bar
 * calls onBackPressed.
 */
package com.ralsatix.dyd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivevel.dyd.shz.activity.BuildConfig;
import com.dianyadian.consumer.R;

/**
 * 版本信息: the build's facts, opened by eight quick taps on the settings title.
 */
public class BuildInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field so onClick can compare the clicked view against it.
     */
    private TextView mTvReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_build_info);

        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_common_title_title);
        title.setText(R.string.account_build_info_title);

        TextView info = (TextView) findViewById(R.id.tv_build_info);
        info.setText(buildInfo());
    }

    /**
     * Writes one "NAME: value" line per BuildConfig field, each ending in a newline, so the text
     * also ends with a newline.
     */
    private String buildInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("PACKAGE_NAME: ").append(BuildConfig.PACKAGE_NAME).append('\n');
        sb.append("VERSION_NAME: ").append(BuildConfig.VERSION_NAME).append('\n');
        sb.append("VERSION_CODE: ").append(BuildConfig.VERSION_CODE).append('\n');
        sb.append("BUILD_TYPE: ").append(BuildConfig.BUILD_TYPE).append('\n');
        sb.append("FLAVOR: ").append(BuildConfig.FLAVOR).append('\n');
        sb.append("DEBUG: ").append(BuildConfig.DEBUG).append('\n');
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, since this view is the only one given this listener.
        if (mTvReturn == v) {
            onBackPressed();
        }
    }
}
