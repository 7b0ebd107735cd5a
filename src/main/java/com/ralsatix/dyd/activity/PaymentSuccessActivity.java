package com.ralsatix.dyd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dianyadian.consumer.R;

/**
 * Shown once an order is paid (extras orderNo, isMasterOrder): open the order, or go home.
 */
public class PaymentSuccessActivity extends BaseActivity implements View.OnClickListener {

    private String mOrderNo;
    private boolean isMasterOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_payment_success);
        mOrderNo = getIntent().getStringExtra("orderNo");
        isMasterOrder = getIntent().getBooleanExtra("isMasterOrder", false);
        findViewById(R.id.tv_common_title_back).setOnClickListener(this);
        findViewById(R.id.btn_view_order).setOnClickListener(this);
        findViewById(R.id.btn_go_home).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                onBackPressed();
                break;
            case R.id.btn_view_order:
                // A master order holds several orders, so it is shown in the orders tab.
                if (isMasterOrder) {
                    openMainTab(2);
                } else {
                    Intent intent = new Intent(this, OrderDetailActivity.class);
                    intent.putExtra("orderNo", mOrderNo);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.btn_go_home:
                openMainTab(0);
                break;
            default:
                break;
        }
    }

    private void openMainTab(int tabIndex) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab_index", tabIndex);
        startActivity(intent);
        finish();
    }
}
