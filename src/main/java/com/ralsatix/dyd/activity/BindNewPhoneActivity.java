/*
 * Sets up only the shared title bar: its title text and a back control. The back control runs
 * onBackPressed, which goes through BaseActivity and starts MainActivity when it is not running.
 */
package com.ralsatix.dyd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dianyadian.consumer.R;

/**
 * 确认绑定新手机界面
 */
public class BindNewPhoneActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = BindNewPhoneActivity.class
            .getSimpleName();
    private TextView mTvReturn;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_bind_new_phone);
        this.initView();
    }

    private void initView() {
        initTitleView();
    }

    private void initTitleView() {
        mTvReturn = (TextView) this.findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);

        mTvTitle = (TextView) this.findViewById(R.id.tv_common_title_title);
        mTvTitle.setText(getResources().getString(
                R.string.confirm_bind_new_phone));
    }

    @Override
    public void onClick(View v) {
        // mTvReturn is the only view registered with this listener.
        if (mTvReturn == v) {
            BindNewPhoneActivity.this.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Adds nothing to BaseActivity.onBackPressed, so back here also starts MainActivity when
        // DydApplication reports it is not running.
        super.onBackPressed();
    }
}
