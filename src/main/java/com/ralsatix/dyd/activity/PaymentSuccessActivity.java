/*
 * Lets the user leave the paid-order screen in one of two ways, and both finish it. The order
 * button builds its target through viewOrderIntent from the extras read in onCreate. The home
 * button opens MainActivity with tab_index 0, and the title back arrow goes through onBackPressed.
 */
package com.ralsatix.dyd.activity;

import android.content.Context;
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
        // A missing extra counts as a single order, so viewOrderIntent opens OrderDetailActivity
        // for mOrderNo.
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
                startActivity(viewOrderIntent(this, mOrderNo, isMasterOrder));
                // Finishing after startActivity drops this screen from the back stack, so Back
                // from the order or home screen does not come back here.
                finish();
                break;
            case R.id.btn_go_home:
                Intent home = new Intent(this, MainActivity.class);
                home.putExtra("tab_index", 0);
                startActivity(home);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens an order: its detail, or the orders tab for a master order, which holds several.
     */
    static Intent viewOrderIntent(Context context, String orderNo, boolean isMasterOrder) {
        // Example: isMasterOrder true gives MainActivity with tab_index 2, and orderNo is not
        // passed on; false gives OrderDetailActivity carrying orderNo, which is null if the caller
        // sent none.
        Intent intent;
        if (isMasterOrder) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("tab_index", 2);
        } else {
            intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("orderNo", orderNo);
        }
        return intent;
    }
}
