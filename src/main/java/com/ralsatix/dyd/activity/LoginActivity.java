package com.ralsatix.dyd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.views.ErrorView;

/**
 * 登录界面: the phone number step of the SMS login, done by ErrorView's LOGIN view, which sends
 * the code and opens InputValidationCodeActivity. Closes once that screen has saved a member.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);

        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvReturn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_common_title_title);
        title.setText(R.string.lg_login_title);

        ErrorView loginView = (ErrorView) findViewById(R.id.ev_login_view);
        loginView.setErrorType(ErrorView.ErrorType.LOGIN);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the validation code screen: a stored member means the login went through.
        if (PreferenceUtil.getMemberInfo() != null) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(this, R.string.page_title_login);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPageEnd(this, R.string.page_title_login);
    }

    @Override
    public void onClick(View v) {
        if (mTvReturn == v) {
            onBackPressed();
        }
    }
}
