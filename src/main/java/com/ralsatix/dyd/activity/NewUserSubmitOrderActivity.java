/*
 * Runs the new-user order confirmation screen: it fills the shared order model mOrderConfirm from
 * the server response mOrderResp, shows a single-choice coupon list and a single-choice payment
 * list, and recomputes the amount due when a coupon changes or an amount is loaded.
 * handlePayAmount sets amounts and the default payment, rebuilds the payment rows and then calls
 * calculateNeedPayAmount. handleCouponView picks the default coupon and fills the coupon rows. On
 * a fresh start the screen queries the receive address. On recreation it restores the coupon list
 * from the Bundle and redraws both lists from the order state instead.
 */
package com.ralsatix.dyd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.adapter.OrderCouponAdapter;
import com.ralsatix.dyd.adapter.PaymentAdapter;
import com.ralsatix.dyd.applicationclass.PaymentType;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.net.response.CouponResponse;
import com.ralsatix.dyd.net.response.ReceiveAddrResponse;
import com.ralsatix.dyd.util.PriceUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交订单界面
 */
public class NewUserSubmitOrderActivity extends BaseOrderActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = NewUserSubmitOrderActivity.class.getSimpleName();

    private LinearLayout mLltCouponLayout; // 优惠券布局,选择优惠券是此控件显示

    private ListView mLvCouponListView; // 优惠券列表

    private OrderCouponAdapter mCouponAdapter; // 优惠券适配器

    /**
     * Backing list handed to mCouponAdapter, so later refills must change this same instance in
     * place (clear and addAll) for the adapter to see them.
     */
    private List<CouponResponse> adapterCouponList = new ArrayList<CouponResponse>();

    private ListView mLvPaymentListView; // 支付方式列表

    private PaymentAdapter mPaymentAdapter; // 支付方式适配器

    /**
     * Backing list of mPaymentAdapter, rebuilt in place by handlePaymentView; the payment click
     * handler indexes it by row position.
     */
    private List<PaymentType> payTypeList = new ArrayList<PaymentType>(); // 支付方式列表

    public NewUserSubmitOrderActivity() {
        super(R.layout.a_new_user_submit_order);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Must run before initView, because initCouponListView wraps whatever list instance
            // this field holds when the adapter is created.
            adapterCouponList = savedInstanceState.getParcelableArrayList("key_coupon_list");
        }
        initView(savedInstanceState);
        initAction();

        // Only a fresh start queries the address; on recreation the init methods below redraw
        // coupons and payments from the saved state.
        if (savedInstanceState == null) {
            queryReceiveAddress();
        }
    }

    private void initView(Bundle b) {

        initCouponLayoutView(b);
        initCouponListView(b);
        initPaymentListView(b);

    }

    private void initAction() {

        initCouponListViewAction();
        initPaymentListViewAction();

    }

    private void initCouponLayoutView(Bundle b) {
        mLltCouponLayout = (LinearLayout) findViewById(R.id.llt_new_user_coupon);
        // Only the recreation path shows the layout here; on a fresh start handleCouponView
        // decides visibility once the response arrives. Presell orders never show coupons.
        if (b != null && mOrderConfirm.isHasCoupon() && !mOrderConfirm.isPresellOrder()) {
            mLltCouponLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initCouponListView(Bundle b) {
        mLvCouponListView = (ListView) findViewById(R.id.lv_coupon_list);
        mCouponAdapter = new OrderCouponAdapter(this, adapterCouponList);
        mLvCouponListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLvCouponListView.setAdapter(mCouponAdapter);

        // On recreation no response will trigger handleCouponView, so the restored coupon matching
        // the order is re-marked here.
        if (b != null) {
            refreshCouponData();
        }
    }

    private void initPaymentListView(Bundle b) {
        mLvPaymentListView = (ListView) findViewById(R.id.lv_pay_type);
        mPaymentAdapter = new PaymentAdapter(this, payTypeList);
        mLvPaymentListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLvPaymentListView.setAdapter(mPaymentAdapter);

        // Same reason as the coupon list: rebuild the payment rows from the restored payment mode.
        if (b != null) {
            handlePaymentView();
        }
    }

    /**
     * 设置ListView的高度
     */
    public void setListViewHeight(ListView listView) {

        // Sums the measured height of every row (measure(0, 0) asks for an unspecified size in
        // both directions) and sets that as the list height, so all rows show at once; an empty
        // adapter gives height 0.
        ListAdapter adp = listView.getAdapter();
        if (adp != null) {
            int height = 0;
            for (int i = 0; i < adp.getCount(); i++) {

                View view = adp.getView(i, null, listView);

                view.measure(0, 0);

                height += view.getMeasuredHeight();
            }

            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            lp.height = height;

            listView.setLayoutParams(lp);
        }

    }

    private void initCouponListViewAction() {
        mLvCouponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the checked coupon deselects it; any other tap tries to select it. The
                // list and amount refresh either way, including when changeCoupon rejects the
                // coupon and leaves everything unchanged.
                CouponResponse coupon = (CouponResponse) parent.getItemAtPosition(position);
                if (coupon.isChecked()) {
                    cancelSelectedCoupon(coupon);
                } else {
                    changeCoupon(coupon);
                }

                mCouponAdapter.notifyDataSetChanged();
                calculateNeedPayAmount();
            }
        });
    }

    /**
     * A blank coupon number is what makes calculateNeedPayAmount skip the coupon deduction; amount
     * and threshold are zeroed to match.
     */
    private void cancelSelectedCoupon(CouponResponse coupon) {
        coupon.setChecked(false);
        mOrderConfirm.setCoupons("");
        mOrderConfirm.setCouponAmount(0);
        mOrderConfirm.setAmountUseCoupon(0);
    }

    private void changeCoupon(CouponResponse coupon) {
        // Type 1 coupons (the cash coupons per the comment below) need the order to reach their
        // threshold getQyje. For self-pickup the postage is left out: amount 50 with postage 5
        // gives 45, so a coupon needing 48 shows a toast and nothing is selected.
        int couponType = coupon.getType();
        if (couponType == 1) {
            double orderAmount = mOrderConfirm.getAmount();
            if (mOrderConfirm.getIsSelfPickUp() == Configuration.SELF_PICK_UP) {
                orderAmount = remain2Decimal(orderAmount - mOrderConfirm.getPostage());
            }
            if (coupon.getQyje() > orderAmount) {
                ToastUtil.showMessage(this, getString(R.string.cash_coupon_apply_amount_use_tip, coupon.getQyje()));
                return;
            }
        }
        mOrderConfirm.setCoupons(coupon.getYhqbh());
        mOrderConfirm.setCouponAmount(coupon.getJe());

        if (couponType == 1) {
            // 代金券
            mOrderConfirm.setAmountUseCoupon(coupon.getQyje());
        } else {
            // 其他类型
            mOrderConfirm.setAmountUseCoupon(0);
        }

        // 把所有的选中状态改为false
        int couponCount = adapterCouponList.size();
        // Clearing every flag before checking the chosen coupon keeps at most one coupon checked.
        for (int index = 0; index < couponCount; index++) {
            CouponResponse couponTemp = adapterCouponList.get(index);
            couponTemp.setChecked(false);
        }

        coupon.setChecked(true);

    }

    private void initPaymentListViewAction() {
        mLvPaymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears both the visible row views and the model flags, pairing each child index
                // with the same index in payTypeList, then checks the tapped row and stores its
                // pay type on the order.
                int paymentCount = mLvPaymentListView.getChildCount();
                for (int index = 0; index < paymentCount; index++) {
                    CheckedTextView ct = (CheckedTextView) mLvPaymentListView.getChildAt(index).findViewById(
                            R.id.ct_payment_selected);
                    ct.setChecked(false);
                    payTypeList.get(index).setChecked(false);
                }

                PaymentType payment = (PaymentType) parent.getItemAtPosition(position);
                payment.setChecked(true);
                mOrderConfirm.setPaymode(payment.getPayType());
                CheckedTextView ct = (CheckedTextView) view.findViewById(R.id.ct_payment_selected);
                ct.setChecked(true);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The back and submit buttons log a statistics event before acting.
        switch (v.getId()) {
        case R.id.tv_common_title_back:
            StatisticsUtil.onEvent(this, R.string.dyd_event_create_order_back);
            onBackPressed();
            break;

        case R.id.iv_delete_audio_message:
            deleteAudioFile();
            break;

        case R.id.bt_order_submit:
            StatisticsUtil.onEvent(this, R.string.dyd_event_create_order_submit);
            submitOrder();
            break;

        default:
            break;
        }

    }

    @Override
    protected void calculateNeedPayAmount() {
        // 订单的实际支付金额
        double realPayAmount = mOrderConfirm.getAmount();

        // 使用了优惠券，需要减去优惠券面额
        if (!StringUtil.isNullorBlank(mOrderConfirm.getCoupons())) {
            realPayAmount = realPayAmount - mOrderConfirm.getCouponAmount();
        }

        if (mOrderConfirm.getIsSelfPickUp() == Configuration.SELF_PICK_UP) {
            realPayAmount -= mOrderConfirm.getPostage();
        }

        // Receives the amount after coupon and postage but before the wallet deduction.
        calculateCanUseBalance(realPayAmount);

        if (mOrderConfirm.getUseWallet() == Configuration.USE_WALLET) {
            realPayAmount = realPayAmount - mOrderConfirm.getWalletAmount();
        }

        // 不能为负数，如果为负数的情况下，置为0
        if (realPayAmount < 0) {
            realPayAmount = 0;
        }

        mOrderConfirm.setRealNeedPayAmout(realPayAmount);
        XXLog.d(TAG, "realPayAmount : " + realPayAmount);
        mTvTotalAmount.setText(getResources().getString(R.string.ocp_pay_amount, PriceUtil.formatPrice(realPayAmount)));
        mTvWalletAmount.setText(getResources().getString(R.string.ocp_pay_amount,
                PriceUtil.formatPrice(mOrderConfirm.getWalletAmount())));
    }

    @Override
    protected void handleCouponView() {
        // 获得以后是否展示优惠券
        boolean hasCoupon = mOrderResp.getData().getIsshowxjq();
        // The flag is stored even for presell orders, where the coupon section is still hidden.
        mOrderConfirm.setHasCoupon(hasCoupon);

        if (hasCoupon && !mOrderConfirm.isPresellOrder()) {

            // 显示优惠券
            mLltCouponLayout.setVisibility(View.VISIBLE);

            // 默认优惠券编号
            String couponNo = mOrderResp.getData().getMrxjqbh();
            if (StringUtil.isNullorBlank(couponNo)) {
                mOrderConfirm.setCouponAmount(0);
                mOrderConfirm.setCoupons("");
                mOrderConfirm.setAmountUseCoupon(0);
            } else {
                // The default coupon's face value comes from the response, while its usage
                // threshold is looked up by number.
                mOrderConfirm.setCouponAmount(mOrderResp.getData().getYhqje());
                mOrderConfirm.setCoupons(couponNo);

                // 设置订单使用优惠券满xx元可用
                mOrderConfirm.setAmountUseCoupon(getMeetAmountByCouponNo(couponNo));
            }

            // 初始化优惠券列表
            adapterCouponList.clear();
            // couponList is copied into the adapter's own list, then refreshCouponData marks the
            // default coupon and resizes the list.
            adapterCouponList.addAll(couponList);
            refreshCouponData();
        } else {
            mLltCouponLayout.setVisibility(View.GONE);
            // Only the coupon number is cleared; that alone is enough for calculateNeedPayAmount
            // to skip the coupon deduction.
            mOrderConfirm.setCoupons("");
        }
    }

    private void refreshCouponData() {

        // 刷新优惠券列表，如果有默认优惠券，置默认优惠券为选中状态
        // 选中的改成checked
        for (CouponResponse couponTemp : adapterCouponList) {
            // Each coupon is checked only if its number equals the order's coupon number, so a
            // blank order coupon normally leaves all rows unchecked.
            if (couponTemp.getYhqbh().equals(mOrderConfirm.getCoupons())) {
                couponTemp.setChecked(true);
            } else {
                couponTemp.setChecked(false);
            }
        }
        mCouponAdapter.notifyDataSetChanged();
        // Row count may have changed, so the fixed list height is recomputed.
        setListViewHeight(mLvCouponListView);

    }

    @Override
    protected void extractReceiveAddrInfo() {
        ReceiveAddrResponse addrObject = mOrderResp.getData().getShdz();
        mOrderConfirm.setUserid(addrObject.getYhzh());
        mOrderConfirm.setAddressIndex(addrObject.getDzxh());
        mOrderConfirm.setRname(addrObject.getShrxm());
        mOrderConfirm.setRmobile(addrObject.getShrsj());

        // A non-zero address index means the response carries a saved address. With index 0 the
        // app location fills the region fields only when its province is set; otherwise they keep
        // their previous values.
        if (mOrderConfirm.getAddressIndex() != 0) {
            mOrderConfirm.setRstate(addrObject.getShrsf());
            mOrderConfirm.setRcity(addrObject.getShrcs());
            mOrderConfirm.setRdistrict(addrObject.getShrdq());
            mOrderConfirm.setRaddress(addrObject.getShrdz());
        } else if (!StringUtil.isNullorBlank(DydApplication.sAppLogicLocation.province)) {
            // 地址index为0的情况下 , location获得默认收货地址(applogiclocation)
            mOrderConfirm.setRstate(DydApplication.sAppLogicLocation.province);
            mOrderConfirm.setRcity(DydApplication.sAppLogicLocation.city);
            mOrderConfirm.setRdistrict(DydApplication.sAppLogicLocation.district);
            mOrderConfirm.setRaddress(DydApplication.sAppLogicLocation.getAddress());
        }

        // 设置地址的经纬度(applogiclocation)
        mOrderConfirm.setLongitude(DydApplication.sAppLogicLocation.getLongitude());
        mOrderConfirm.setLatitude(DydApplication.sAppLogicLocation.getLatitude());

        // 赋值收货人后马上把鼠标移到后面
        mTvReceiveName.setText(mOrderConfirm.getRname());
        setMousePosition(mTvReceiveName);

        mTvReceivePhone.setText(mOrderConfirm.getRmobile());
        setMousePosition(mTvReceivePhone);

        mTvReceiveAddress.setText(mOrderConfirm.getRaddress());
        setMousePosition(mTvReceiveAddress);
    }

    @Override
    protected void handlePayAmount() {
        // 应付总金额
        double totalAmount = mOrderResp.getData().getDdje();
        // 运费
        double postage = mOrderResp.getData().getYf();

        mTvYunFeiAmount.setText(getResources().getString(R.string.ocp_pay_amount, PriceUtil.formatPrice(postage)));

        // Both the order amount and the amount after discount start as the response total; postage
        // is kept for the self-pickup deduction.
        mOrderConfirm.setAmount(totalAmount);
        mOrderConfirm.setAmountAfterDis(totalAmount);
        mOrderConfirm.setPostage(postage);
        int defaultPayType = mOrderResp.getData().getMrzffs();

        // 预售订单不能货到付款，默认改为支付宝
        if (defaultPayType == Configuration.PAY_TYPE_COD && mOrderConfirm.isPresellOrder()) {
            defaultPayType = Configuration.PAY_TYPE_ALIPAY;
        }
        mOrderConfirm.setPaymode(defaultPayType);

        // The payment rows must be rebuilt after the payment mode is set, since their checked
        // flags are derived from it; the amount is recomputed last.
        handlePaymentView();
        calculateNeedPayAmount();
    }

    private void handlePaymentView() {
        // Clearing first keeps repeated calls from duplicating rows. Presell orders get two
        // payment options, others three. If the mode matches none of them, no row is checked and
        // checkInputValue blocks submission.
        payTypeList.clear();
        initPayment();
        for (PaymentType payment : payTypeList) {
            if (payment.getPayType() == mOrderConfirm.getPaymode()) {
                payment.setChecked(true);
            } else {
                payment.setChecked(false);
            }
        }

        mPaymentAdapter.notifyDataSetChanged();
        setListViewHeight(mLvPaymentListView);
    }

    private void initPayment() {
        // 初始化支付方式
        payTypeList.add(new PaymentType(Configuration.PAY_TYPE_ALIPAY, R.string.ocp_pay_type_alipay, false));
        payTypeList.add(new PaymentType(Configuration.PAY_TYPE_WEIXIN, R.string.ocp_pay_type_weixin, false));

        if (!mOrderConfirm.isPresellOrder()) {
            payTypeList.add(new PaymentType(Configuration.PAY_TYPE_COD, R.string.ocp_pay_type_cod, false));
        }

    }

    @Override
    protected boolean checkInputValue() {

        // Checks run in order and stop at the first failure, which shows a toast, focuses the
        // field and returns false: name, empty mobile, mobile format, empty address, unedited
        // location address, coupon, payment method.
        boolean canSubmit = false;
        // Pulls the typed receiver fields into the order before validating them.
        copyReceiverInfoToOrder();

        if (StringUtil.isNullorBlank(mOrderConfirm.getRname())) {
            // 请输入收货人
            ToastUtil.showMessage(this, R.string.receive_name_can_not_empty);
            mTvReceiveName.requestFocus();
        } else if (StringUtil.isNullorBlank(mOrderConfirm.getRmobile())) {
            // 请输入手机号码
            ToastUtil.showMessage(this, R.string.phone_number_is_empty);
            mTvReceivePhone.requestFocus();
        } else {
            // 手机号去空格
            mOrderConfirm.setRmobile(mOrderConfirm.getRmobile().trim());
            // The trimmed number must pass the global phone number check and have at least 8
            // characters, so "1234567" is rejected.
            if (PhoneNumberUtils.isGlobalPhoneNumber(mOrderConfirm.getRmobile())
                    && mOrderConfirm.getRmobile().length() >= 8) {
                if (StringUtil.isNullorBlank(mOrderConfirm.getRaddress())) {
                    ToastUtil.showMessage(this, R.string.address_can_not_empty);
                    mTvReceiveAddress.requestFocus();
                } else if (mOrderConfirm.getRaddress().trim().equals(DydApplication.sAppLogicLocation.getAddress())) {
                    // 收货地址，请重新输入
                    ToastUtil.showMessage(this, R.string.input_received_address);
                    mTvReceiveAddress.requestFocus();
                } else {
                    if (checkSelectedCoupon()) {
                        // A typed memo is copied only when no audio message is attached.
                        if (!mOrderConfirm.isHasAudioFile()) {
                            mOrderConfirm.setMemo(mEditMessage.getText().toString());
                        }

                        if (!checkSelectPayMethod()) {
                            ToastUtil.showMessage(mContext, R.string.page_title_select_pay_type);
                            mLvPaymentListView.requestFocus();
                        } else {
                            canSubmit = true;
                        }
                    }
                }
            } else {
                ToastUtil.showMessage(this, R.string.phone_number_is_wrong);
                mTvReceivePhone.requestFocus();
            }
        }

        return canSubmit;
    }

    /**
     * True as soon as any payment row is checked; an empty list returns false.
     */
    private boolean checkSelectPayMethod() {
        boolean isClicked = false;
        for (PaymentType paymentType : payTypeList) {
            isClicked = paymentType.isChecked();
            if (isClicked) {
                break;
            }
        }
        return isClicked;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 with RESULT_OK carries the wallet choice, which the base class applies.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            handleWhetherUseWallet(data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the page's visit is counted.
        StatisticsUtil.onPageStart(this, R.string.page_title_new_user_create_order);

    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsUtil.onPageEnd(this, R.string.page_title_new_user_create_order);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Typed receiver fields are copied into the order first so unsaved edits survive
        // recreation. The coupon list is stored under the key that onCreate reads back. The cast
        // holds because the field is only ever an ArrayList.
        copyReceiverInfoToOrder();
        outState.putParcelable("key_order_model", mOrderConfirm);
        outState.putParcelableArrayList("key_coupon_list", (ArrayList<? extends Parcelable>) adapterCouponList);
        super.onSaveInstanceState(outState);
    }
}
