/*
 * Drives an order-confirmation screen where the user reviews and changes the receive address, cash
 * coupon and pay method before submitting. All choices live in the shared mOrderConfirm model, and
 * the amount shown to pay is recomputed from that model each time a coupon choice changes.
 * Address, coupon and pay-method rows each open a picker with startActivityForResult (request
 * codes 1, 2 and 3). onActivityResult sends each result to a handler that writes the model and
 * refreshes the views. The model is saved in onSaveInstanceState, and on recreation the init
 * methods rebuild the views from it instead of querying again.
 */
package com.ralsatix.dyd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.net.response.ReceiveAddrResponse;
import com.ralsatix.dyd.util.PriceUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;

// 订单确认
public class OrderConfirmActivity extends BaseOrderActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Tappable row that opens the address list; its two child layouts below are toggled as a pair.
     */
    private LinearLayout mLltReceiveInfo;
    /**
     * Shown, with mLltHasNoAddress set to GONE, once the model holds a receiver name or an address
     * is picked.
     */
    private LinearLayout mLltHasAddress;
    private LinearLayout mLltHasNoAddress;

    /**
     * Shown or hidden together with mVwCouponTopLine; hidden for presell orders or when the
     * response has no coupon.
     */
    private LinearLayout mLltCashCoupon; // 优惠券布局
    private View mVwCouponTopLine;
    private TextView mTvCouponAmount; // 优惠券金额
    
    /**
     * Tappable row that opens the pay-method picker; mTvRealPayType shows the chosen method's
     * label.
     */
    private LinearLayout mLltSelectPayMethod;
    private TextView mTvRealPayType;
    private TextView mTvRealPayAmount;

    /**
     * Passes the screen layout to the base class, so the views looked up in initView come from
     * that layout.
     */
    public OrderConfirmActivity() {
        super(R.layout.a_order_confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
        // Only a fresh start queries the address from the network; after recreation the restored
        // model already holds it.
        if (savedInstanceState == null) {
            queryReceiveAddress();
        }
    }
    
    private void initView(Bundle savedInstanceState) {
        // 初始化地址布局
        initAddressLayout(savedInstanceState);
        
        // 初始化优惠券布局
        initCashCouponView(savedInstanceState);
        
        // 初始化支付布局
        initPayMethodView(savedInstanceState);
    }
    
    private void initAddressLayout(Bundle savedInstanceState) {
        mLltReceiveInfo = (LinearLayout) findViewById(R.id.llt_receive_info);
        mLltReceiveInfo.setOnClickListener(this);

        mLltHasAddress = (LinearLayout) findViewById(R.id.llt_has_receive_addr);
        mLltHasNoAddress = (LinearLayout) findViewById(R.id.llt_has_no_receive_addr);
        // Restoring only switches to the filled address layout; a blank name leaves the layouts
        // untouched.
        if (savedInstanceState != null
                && !StringUtil.isNullorBlank(mOrderConfirm.getRname())) {
            mLltHasAddress.setVisibility(View.VISIBLE);
            mLltHasNoAddress.setVisibility(View.GONE);
        }
    }
    
    private void initCashCouponView(Bundle savedInstanceState) {
        mVwCouponTopLine = findViewById(R.id.vw_coupon_top_line);
        mLltCashCoupon = (LinearLayout) findViewById(R.id.llt_cash_coupon);
        mLltCashCoupon.setOnClickListener(this);
        mTvCouponAmount = (TextView) findViewById(R.id.tv_pay_coupon_amount);
        // Mirrors handleCouponView for the restored case: the coupon row appears only if the order
        // had a coupon and is not presell.
        if (savedInstanceState != null
                && mOrderConfirm.isHasCoupon() 
                && !mOrderConfirm.isPresellOrder()) {  // 预售订单处理
            mVwCouponTopLine.setVisibility(View.VISIBLE);
            mLltCashCoupon.setVisibility(View.VISIBLE);
            // A non-blank coupon number means a coupon is chosen, so its saved amount is shown;
            // otherwise the "not chosen" text appears.
            if (!StringUtil.isNullorBlank(mOrderConfirm.getCoupons())) {
                mTvCouponAmount.setText(getResources().getString(
                        R.string.shop_reduce_amount,
                        PriceUtil.formatPrice(mOrderConfirm.getCouponAmount())));
            } else {
                mTvCouponAmount.setText(getString(R.string.has_not_choice_coupon));
            }
        }
    }
    
    private void initPayMethodView(Bundle savedInstanceState) {
        mLltSelectPayMethod = (LinearLayout) findViewById(R.id.llt_ocp_pay_method);
        mLltSelectPayMethod.setOnClickListener(this);
        mTvRealPayType = (TextView) findViewById(R.id.tv_real_pay_type);
        mTvRealPayAmount = (TextView) findViewById(R.id.tv_pay_cash_amount);
        // On recreation the label and pay amount come from the saved model rather than from a new
        // response.
        if (savedInstanceState != null) {
            showPayTypeText(mOrderConfirm.getPaymode());
            mTvRealPayAmount.setText(getResources().getString(
                    R.string.ocp_pay_amount,
                    PriceUtil.formatPrice(mOrderConfirm.getRealNeedPayAmout())));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                StatisticsUtil.onEvent(this,R.string.dyd_event_create_order_back);
                onBackPressed();
                break;
            case R.id.iv_delete_audio_message:
                deleteAudioFile();
                break;
            // Submission goes through submitOrder; the location logged just before it is the same
            // one copied into the model when an address is set.
            case R.id.bt_order_submit:
                StatisticsUtil.onEvent(this,R.string.dyd_event_create_order_submit);
                XXLog.d("mOrderConfirm", "mOrderConfirm::: "+ DydApplication.sAppLogicLocation);	
                submitOrder();  
                break;
            case R.id.llt_receive_info:
                showAddressList();  // 收货地址
                break;
            case R.id.llt_cash_coupon:
                showCouponList();   // 优惠券
                break;
            case R.id.llt_ocp_pay_method:
                showPayTypeList();  // 支付方式
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到选择收货地址界面,收货地址列表界面
     */				
    private void showAddressList() {
        StatisticsUtil.onEvent(this,R.string.dyd_event_create_order_select_address);
        Intent intentAddr = new Intent(this,ReceiveAddressActivity.class);
        // The current address index is passed so the list can mark the entry already in use.
        intentAddr.putExtra("addressIndex", mOrderConfirm.getAddressIndex());
        startActivityForResult(intentAddr, 1);
    }

    /**
     * 跳转到选择优惠券界面
     */
    private void showCouponList() {
        StatisticsUtil.onEvent(this,R.string.dyd_event_create_order_select_coupon);
        // The picker gets the amount the coupon will apply to, which excludes postage for self
        // pickup. Example: amount 30 and postage 4 with self pickup pass 26 through
        // remain2Decimal.
        double orderAmount = mOrderConfirm.getAmount();
        if (mOrderConfirm.getIsSelfPickUp() == Configuration.SELF_PICK_UP) {
            orderAmount = remain2Decimal(orderAmount - mOrderConfirm.getPostage());
        }
        Intent intentCoupon = new Intent(this, CashCouponActivity.class);
        intentCoupon.putExtra("isCreateOrder", true);
        intentCoupon.putExtra("shopId", mOrderConfirm.getShopid());
        intentCoupon.putExtra("couponNo", mOrderConfirm.getCoupons());
        intentCoupon.putExtra("orderAmount", orderAmount);
        startActivityForResult(intentCoupon, 2);
    }
    
    /**
     * 跳转到选择支付方式界面
     */
    private void showPayTypeList() {
        StatisticsUtil.onEvent(this,R.string.dyd_event_create_order_select_pay_type);
        Intent intent = new Intent(this,PayMethodActivity.class);
        intent.putExtra("paymode", mOrderConfirm.getPaymode());
        intent.putExtra("isPresellOrder", mOrderConfirm.isPresellOrder());
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case runs its handler and logs its success event only on RESULT_OK; a cancelled
        // picker leaves the model unchanged.
        switch (requestCode) {
            case 1:// 选择了地址（地址列表页）
                if (resultCode == RESULT_OK) {
                    handleSelectedAddress(data);
                    StatisticsUtil.onEvent(this,R.string.dyd_event_create_order_select_address_success);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    handleSelectedCoupon(data);
                    StatisticsUtil.onEvent(this,R.string.dyd_event_create_order_select_coupon_success);
                }
                break;
           case 3:
               if (resultCode == RESULT_OK) {
                   handleSelectedPayMethod(data);
                   StatisticsUtil.onEvent(this,R.string.dyd_event_create_order_select_pay_type_success);
               }
               break;
           // Request code 4 carries the wallet choice and is handled by handleWhetherUseWallet.
           case 4:
               if (resultCode == RESULT_OK) {
                   handleWhetherUseWallet(data);
                   StatisticsUtil.onEvent(this,R.string.dyd_event_create_order_use_wallet_success);
               }
               break;
            default:
                break;
        }
    }
    
    /**
     * 处理选择的优惠券，重新计算需要支付金额
     * 
     * @param data 选择优惠券返回的结果
     */
    private void handleSelectedCoupon(Intent data) {
        // A missing result or isSelected false clears the coupon, so returning without a pick also
        // removes a coupon chosen earlier.
        boolean isSelected = data != null && data.getBooleanExtra("isSelected", false);
        if (isSelected && data != null) {
            mOrderConfirm.setCoupons(data.getStringExtra("couponNo"));
            // Missing amount extras default to 0.0, which then subtracts nothing in
            // calculateNeedPayAmount.
            mOrderConfirm.setCouponAmount(data.getDoubleExtra("couponAmount", 0.0));
            mOrderConfirm.setAmountUseCoupon(data.getDoubleExtra("meetAmount", 0.0));
            mTvCouponAmount.setText(getResources().getString(
                    R.string.shop_reduce_amount,
                    PriceUtil.formatPrice(mOrderConfirm.getCouponAmount())));
            calculateNeedPayAmount();
        } else {
            cancelSelectedCoupon();
        }
    }
    
    /**
     * 取消选择优惠券
     */
    private void cancelSelectedCoupon() {
        // The coupon number is set to an empty string, which calculateNeedPayAmount reads as "no
        // coupon", so the coupon amount is not subtracted.
        mOrderConfirm.setCoupons("");
        mOrderConfirm.setCouponAmount(0.0);
        mOrderConfirm.setAmountUseCoupon(0.0); 
        mTvCouponAmount.setText(getString(R.string.has_not_choice_coupon));
        calculateNeedPayAmount();
    }
    
    /**
     * 处理选择的收货地址
     * 
     * @param data 选择地址返回的结果
     */
    private void handleSelectedAddress(Intent data) {
        if (data != null) {
            mOrderConfirm.setRname(data.getStringExtra("rname")); // 收货人名称
            mOrderConfirm.setRmobile(data.getStringExtra("rmobile")); // 手机号
            mOrderConfirm.setRstate(data.getStringExtra("rstate")); // 省
            mOrderConfirm.setRcity(data.getStringExtra("rcity")); // 城市
            mOrderConfirm.setRdistrict(data.getStringExtra("rdistrict"));// 区域
            mOrderConfirm.setRaddress(data.getStringExtra("raddress")); // 收货地址
            // A missing addrIndex defaults to 0.
            mOrderConfirm.setAddressIndex(data.getIntExtra("addrIndex", 0));  // 地址标记
            // The coordinates come from the app's current logic location, not from the picked
            // address.
            mOrderConfirm.setLatitude(DydApplication.sAppLogicLocation.getLatitude());
            mOrderConfirm.setLongitude(DydApplication.sAppLogicLocation.getLongitude());
            mTvReceiveName.setText(mOrderConfirm.getRname());
            mTvReceivePhone.setText(mOrderConfirm.getRmobile());
            mTvReceiveAddress.setText(mOrderConfirm.getRaddress());
            mLltHasAddress.setVisibility(View.VISIBLE);
            mLltHasNoAddress.setVisibility(View.GONE);
        }
    }

    /**
     * 处理选择支付方式
     * 
     * @param data 选择支付方式返回的结果
     */
    private void handleSelectedPayMethod(Intent data) {
        if (data != null) {
            // Without a paymode extra the model falls back to PAY_TYPE_ALIPAY.
            mOrderConfirm.setPaymode(data.getIntExtra("paymode", Configuration.PAY_TYPE_ALIPAY));
            mTvRealPayType.setText(data.getStringExtra("paymodeText")); 
        }
    }

    /**
     * 重新计算需要支付的金额
     */
    @Override
    protected void calculateNeedPayAmount() {
        // Starts both figures from the order amount; only realPayAmount takes coupon and wallet
        // deductions.
        double realPayAmount = mOrderConfirm.getAmount();
        double totalAmountText = mOrderConfirm.getAmount();
        if (!StringUtil.isNullorBlank(mOrderConfirm.getCoupons())) {
            realPayAmount = realPayAmount - mOrderConfirm.getCouponAmount();
        }
        // 自取时需要减去运费
        if (mOrderConfirm.getIsSelfPickUp() == Configuration.SELF_PICK_UP) {
            // Example: amount 50, coupon 10, self pickup with postage 5 gives a shown total of 45
            // and a pay amount of 35 at this point.
            totalAmountText  = totalAmountText - mOrderConfirm.getPostage();
            realPayAmount = realPayAmount - mOrderConfirm.getPostage();
        }
        // Runs with the amount before any wallet deduction, and the wallet amount is read only
        // after this call, so the two steps must stay in this order.
        calculateCanUseBalance(realPayAmount);
         // 选择余额支付后需要减去使用余额的费，更新显示余额
        if (mOrderConfirm.getUseWallet() == Configuration.USE_WALLET) {
            // Continuing the example with a wallet amount of 20 leaves 15 to pay; a wallet amount
            // of 40 would give -5.
            realPayAmount = realPayAmount - mOrderConfirm.getWalletAmount();
        }
        mTvTotalAmount.setText(getResources().getString(
                R.string.ocp_pay_amount, PriceUtil.formatPrice(totalAmountText)));
        // The pay amount is clamped at 0 only after every deduction, so the example's -5 is stored
        // and shown as 0.
        if (realPayAmount < 0) {
            realPayAmount = 0;
        }
        mOrderConfirm.setRealNeedPayAmout(realPayAmount);
        mTvRealPayAmount.setText(getResources().getString(R.string.ocp_pay_amount, 
                        PriceUtil.formatPrice(realPayAmount)));
        mTvWalletAmount.setText(getResources().getString(R.string.ocp_pay_amount, 
                        PriceUtil.formatPrice(mOrderConfirm.getWalletAmount())));
    }

    
    @Override
    protected void extractReceiveAddrInfo() {
        // Copies the user id and address index from the response before deciding whether an
        // address exists.
        ReceiveAddrResponse addrObject = mOrderResp.getData().getShdz();
        mOrderConfirm.setUserid(addrObject.getYhzh());
        mOrderConfirm.setAddressIndex(addrObject.getDzxh());
        // An address index of 0 means no saved address, so the receiver fields and layouts stay as
        // they are.
        if (mOrderConfirm.getAddressIndex() != 0) {
            mOrderConfirm.setRname(addrObject.getShrxm());
            mOrderConfirm.setRmobile(addrObject.getShrsj());
            mOrderConfirm.setRstate(addrObject.getShrsf());
            mOrderConfirm.setRcity(addrObject.getShrcs());
            mOrderConfirm.setRdistrict(addrObject.getShrdq());
            mOrderConfirm.setRaddress(addrObject.getShrdz());
            mOrderConfirm.setLongitude(DydApplication.sAppLogicLocation.getLongitude());
            mOrderConfirm.setLatitude(DydApplication.sAppLogicLocation.getLatitude());
            mLltHasAddress.setVisibility(View.VISIBLE);
            mLltHasNoAddress.setVisibility(View.GONE);
            mTvReceiveName.setText(mOrderConfirm.getRname());  // 收货人信息
            mTvReceivePhone.setText(mOrderConfirm.getRmobile());
            mTvReceiveAddress.setText(mOrderConfirm.getRaddress());
        }
    }
    
    @Override
    protected void handleCouponView() {
        boolean hasCoupon = mOrderResp.getData().getIsshowxjq();
        mOrderConfirm.setHasCoupon(hasCoupon);
        // When the row is hidden, only the coupon number is cleared; coupon amount and meet amount
        // keep their previous values.
        if(hasCoupon && !mOrderConfirm.isPresellOrder()) {  // 预售订单不显示
            mVwCouponTopLine.setVisibility(View.VISIBLE);
            mLltCashCoupon.setVisibility(View.VISIBLE);
            String couponNo = mOrderResp.getData().getMrxjqbh();
            // With no default coupon number the model is reset to zero amounts, but the amount
            // text keeps whatever the layout already shows.
            if(StringUtil.isNullorBlank(couponNo)) {
                mOrderConfirm.setCouponAmount(0);
                mOrderConfirm.setCoupons("");
                mOrderConfirm.setAmountUseCoupon(0.0);
            } else {
                mTvCouponAmount.setText(getResources().getString(
                        R.string.shop_reduce_amount,
                        PriceUtil.formatPrice(mOrderResp.getData().getYhqje())));
                mOrderConfirm.setCouponAmount(mOrderResp.getData().getYhqje());
                mOrderConfirm.setCoupons(couponNo);
                // Stores the meet amount looked up from the default coupon number, matching what
                // the coupon picker returns as meetAmount.
                mOrderConfirm.setAmountUseCoupon(getMeetAmountByCouponNo(couponNo));  // 获取满足金额
            }
        } else {
            mVwCouponTopLine.setVisibility(View.GONE);
            mLltCashCoupon.setVisibility(View.GONE);
            mOrderConfirm.setCoupons("");
        }
    }
    
    @Override
    protected void handlePayAmount() {
        // These three response values seed the model; later recalculation in
        // calculateNeedPayAmount starts from the amount stored here.
        double totalAmount = mOrderResp.getData().getDdje(); // 订单总金额
        double couponAmount = mOrderResp.getData().getYhqje(); // 优惠券金额
        double postage = mOrderResp.getData().getYf();
        // 总金额
        mTvTotalAmount.setText(getResources().getString(
                R.string.ocp_pay_amount, PriceUtil.formatPrice(totalAmount)));
        // 运费
        mTvYunFeiAmount.setText(getResources().getString(
                R.string.ocp_pay_amount, PriceUtil.formatPrice(postage)));
        // Only the coupon is subtracted here, not postage or wallet. Example: total 20 and coupon
        // 25 give -5, which the next check raises to 0.
        double realPayAmount = totalAmount - couponAmount;   // 减去优惠券金额
        if (realPayAmount < 0) {  // 最低支付0元
            realPayAmount = 0;
        }
        // 实际支付金额
        mOrderConfirm.setRealNeedPayAmout(realPayAmount);
        mTvRealPayAmount.setText(getResources().getString(
                R.string.ocp_pay_amount, PriceUtil.formatPrice(realPayAmount)));
        // Amount and amount-after-discount both start as the full order total.
        mOrderConfirm.setAmount(totalAmount);
        mOrderConfirm.setAmountAfterDis(totalAmount);
        mOrderConfirm.setPostage(postage);
        // 支付方式
        int defaultPayType = mOrderResp.getData().getMrzffs();
        // Cash on delivery is not allowed for presell orders, so a COD default becomes Alipay
        // before it is stored and shown.
        if (defaultPayType == Configuration.PAY_TYPE_COD && mOrderConfirm.isPresellOrder()) { // 预售订单不支持货到付款
            defaultPayType = Configuration.PAY_TYPE_ALIPAY;
        }
        mOrderConfirm.setPaymode(defaultPayType);
        showPayTypeText(defaultPayType); // 显示支付方式
    }
    
    private void showPayTypeText(int payType) {
        // Starting with the Alipay label means any pay type not matched by the switch shows as
        // Alipay.
        int rid = R.string.ocp_pay_type_alipay;
        switch (payType) {
            case Configuration.PAY_TYPE_COD:
                rid = R.string.ocp_pay_type_cod;
                break;
            case Configuration.PAY_TYPE_ALIPAY:
                rid = R.string.ocp_pay_type_alipay;
                break;
            case Configuration.PAY_TYPE_WEIXIN:
                rid = R.string.ocp_pay_type_weixin;
                break;
            default:
                break;
        }
        mTvRealPayType.setText(getResources().getString(rid));
    }

    
    @Override
    protected boolean checkInputValue() {
        // Stays false unless every check passes; both the receiver checks and the coupon check can
        // stop submission.
        boolean canSubmit = false;
        if (!StringUtil.isNullorBlank(mOrderConfirm.getRname())  // 非空判断
                && !StringUtil.isNullorBlank(mOrderConfirm.getRmobile()) 
                && PhoneNumberUtils.isGlobalPhoneNumber(mOrderConfirm.getRmobile())
                && !StringUtil.isNullorBlank(mOrderConfirm.getRaddress())) {
            if (checkSelectedCoupon()) {  // 选择优惠券判断
                // With an audio file the typed message is not copied, so any memo already in the
                // model is kept.
                if(!mOrderConfirm.isHasAudioFile()) {  // 语音参数判断
                    mOrderConfirm.setMemo(mEditMessage.getText().toString());
                }
                canSubmit = true; 
            }
        } else {
            // The toast covers only missing or invalid receiver data; a failed coupon check
            // returns false without showing it here.
            ToastUtil.showMessage(this, R.string.receive_info_can_not_empty);
        }      
        return canSubmit;
    }

    @Override
    public void onBackPressed() {   
        super.onBackPressed();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(this,R.string.page_title_create_order);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        StatisticsUtil.onPageEnd(this,R.string.page_title_create_order);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under "key_order_model"; the init methods read mOrderConfirm on recreation, so it
        // must be restored from this key before initView runs.
        outState.putParcelable("key_order_model", mOrderConfirm);
        super.onSaveInstanceState(outState);
    }

}
