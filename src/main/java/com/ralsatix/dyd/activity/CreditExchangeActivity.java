/*
 * Shows the credit-exchange screen: a common title bar whose back control leaves the page, and a
 * list bound to CreditExchangeItemExchangedapter over a new empty list, so no rows appear.
 */
package com.ralsatix.dyd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.adapter.CreditExchangeItemExchangedapter;
import com.ralsatix.dyd.applicationclass.CashCoupon;

import java.util.ArrayList;

/**
 * 积分兑换：列出积分可兑换的商品（目前为占位项）
 */
public class CreditExchangeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_credit_exchange);
        findViewById(R.id.tv_common_title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title_title)).setText(R.string.wallet_credit_exchange_title);
        ListView lvItems = (ListView) findViewById(R.id.lv_credit_exchange_items);
        lvItems.setAdapter(new CreditExchangeItemExchangedapter(this, new ArrayList<CashCoupon>()));
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id, and only the title-bar back control is registered with this
        // listener.
        if (v.getId() == R.id.tv_common_title_back) {
            onBackPressed();
        }
    }
}
