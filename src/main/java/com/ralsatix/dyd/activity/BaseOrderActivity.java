/*
 * Drives one order confirmation from loading to submitting. onCreate takes the order from saved
 * state or the intent, makes a Volley queue and wires the shared views. A subclass then calls
 * queryReceiveAddress; a successful answer is stored in mOrderResp and passed through the abstract
 * hooks in a fixed order. Changes to the wallet and self pick-up checkboxes are written into
 * mOrderConfirm and recompute the amount through calculateNeedPayAmount. submitOrder checks the
 * input and sends the order's params; on success it posts an order-created event, opens payment or
 * the order view, and finishes this screen.
 */
package com.ralsatix.dyd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.applicationclass.OrderConfirmInfo;
import com.ralsatix.dyd.config.API;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.events.CreateCommonOrderSuccessEvent;
import com.ralsatix.dyd.events.CreatePreOrderSuccessEvent;
import com.ralsatix.dyd.net.http.BaseResponse;
import com.ralsatix.dyd.net.response.CouponResponse;
import com.ralsatix.dyd.net.response.OrderAmountResponse;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.EventBusUtil;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the order confirmation screens. The caller hands the order (shop id, goods JSON,
 * presell flag) as an OrderConfirmInfo under API.DataKey.KEY_ORDER_MODEL; this class loads the
 * receiver, coupons, amounts and wallet from the server, keeps wallet and self pick-up choices,
 * and submits the order. Subclasses fill their own views from mOrderResp.
 */
public abstract class BaseOrderActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = BaseOrderActivity.class.getSimpleName();

    /* receiver, amounts, coupons and wallet of the order being confirmed */
    private static final String QUERY_ORDER_AMOUNT_API = "/Order/FGetOrderAmountInfo";

    /**
     * Layout the subclass passes to the constructor; onCreate sets it as content before any view
     * is looked up, so every id used in initCommonView must exist in it.
     */
    private final int mLayoutResId;

    /**
     * The order being confirmed, shared with subclasses: setters here and in subclasses write the
     * user's choices into it, and submitOrder reads its params.
     */
    protected OrderConfirmInfo mOrderConfirm;
    /**
     * Null until the first successful amount query; showOrderAmount and the subclass hooks read it
     * without a null check.
     */
    protected OrderAmountResp mOrderResp;
    /* coupons usable for this order, from the last answer */
    protected List<CouponResponse> couponList = new ArrayList<CouponResponse>();

    protected TextView mTvReceiveName;
    protected TextView mTvReceivePhone;
    protected TextView mTvReceiveAddress;
    protected TextView mTvTotalAmount;
    protected TextView mTvYunFeiAmount;
    protected TextView mTvWalletAmount;
    protected EditText mEditMessage;

    private View mLltUseWallet;
    private CheckBox mCbUseWallet;
    private View mLltSelfPickUp;
    private View mIvDeleteAudio;
    private Button mBtnSubmit;

    /**
     * Created in onCreate and stopped in onDestroy; both requests of this screen go through it.
     */
    private RequestQueue mQueue;
    /**
     * Holds the dialog shown last; each response and error callback dismisses whatever it holds at
     * that moment.
     */
    private Dialog mProgressDialog;

    /**
     * Subclasses pass their layout here, because onCreate needs it before any view exists.
     */
    protected BaseOrderActivity(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutResId);
        // A saved state wins over the intent, so a restored screen keeps the choices written into
        // the order before it was destroyed.
        if (savedInstanceState != null) {
            mOrderConfirm = savedInstanceState.getParcelable(API.DataKey.KEY_ORDER_MODEL);
        } else {
            mOrderConfirm = getIntent().getParcelableExtra(API.DataKey.KEY_ORDER_MODEL);
        }
        mQueue = Volley.newRequestQueue(this);
        initCommonView();
        // After a restore no answer has arrived yet, so the wallet and pick-up rows are shown from
        // the flags the restored order already carries.
        if (savedInstanceState != null) {
            showWalletAndPickUp();
        }
    }

    private void initCommonView() {
        // onClick is not defined here, so each subclass handles clicks on the back view, the
        // delete-audio view and the submit button.
        findViewById(R.id.tv_common_title_back).setOnClickListener(this);
        mIvDeleteAudio = findViewById(R.id.iv_delete_audio_message);
        mIvDeleteAudio.setOnClickListener(this);
        mBtnSubmit = (Button) findViewById(R.id.bt_order_submit);
        mBtnSubmit.setOnClickListener(this);

        mTvReceiveName = (TextView) findViewById(R.id.tv_receive_name);
        mTvReceivePhone = (TextView) findViewById(R.id.tv_receive_phone);
        mTvReceiveAddress = (TextView) findViewById(R.id.tv_receive_address);
        mTvTotalAmount = (TextView) findViewById(R.id.tv_total_amount);
        mTvYunFeiAmount = (TextView) findViewById(R.id.tv_yun_fei_amount);
        mTvWalletAmount = (TextView) findViewById(R.id.tv_wallet_amount);
        mEditMessage = (EditText) findViewById(R.id.et_order_message);

        mLltUseWallet = findViewById(R.id.llt_use_wallet);
        mCbUseWallet = (CheckBox) findViewById(R.id.cb_use_wallet);
        // Both checkboxes report to onCheckedChanged, which tells them apart by view id.
        mCbUseWallet.setOnCheckedChangeListener(this);
        mLltSelfPickUp = findViewById(R.id.llt_self_pick_up);
        ((CheckBox) findViewById(R.id.cb_self_pick_up)).setOnCheckedChangeListener(this);
    }

    /**
     * Loads the order's receiver, amounts, coupons and wallet, then lets the subclass show them.
     */
    protected void queryReceiveAddress() {
        // The dialog is dismissed in both callbacks below.
        mProgressDialog = ProgressUtil.showProgressDialog(this, R.string.is_loading);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("shopid", mOrderConfirm.getShopid());
        params.put("goods", mOrderConfirm.getGoodsJson());
        // The server flag is 1 for a presell order and 0 otherwise.
        params.put("sfys", mOrderConfirm.isPresellOrder() ? 1 : 0);
        // The params go through AuthUtil.convertAuth before the request is queued; the answer
        // arrives on one of the two listeners below.
        mQueue.add(new CustomRequest(QUERY_ORDER_AMOUNT_API, AuthUtil.convertAuth(params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XXLog.i(TAG, QUERY_ORDER_AMOUNT_API + ":: " + response);
                        // The dialog is dismissed before parsing, so a parse failure does not
                        // leave it on screen.
                        mProgressDialog.dismiss();
                        try {
                            JsonObject jsonObject = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(jsonObject);
                            // Only the success code stores the answer and shows it; any other code
                            // is handed to onHandleServerCode with the API path.
                            if (code == ErrCode.ERR_SERVER_SUCCESS) {
                                mOrderResp = JsonUtil.parseJson2Model(jsonObject, OrderAmountResp.class);
                                showOrderAmount();
                            } else {
                                onHandleServerCode(code, jsonObject, QUERY_ORDER_AMOUNT_API);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, QUERY_ORDER_AMOUNT_API, e);
                            ToastUtil.showMessage(BaseOrderActivity.this, R.string.tip_server_invalidate_data);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No server answer at all, as with a timeout or no network: only the
                        // network-error toast is shown.
                        mProgressDialog.dismiss();
                        ToastUtil.showMessage(BaseOrderActivity.this, R.string.tip_net_error);
                    }
                }));
    }

    private void showOrderAmount() {
        OrderAmountResponse data = mOrderResp.getData();
        // The list is refilled on every answer; a null xjq leaves it empty rather than keeping the
        // previous coupons.
        couponList.clear();
        if (data.getXjq() != null) {
            couponList.addAll(data.getXjq());
        }
        // The server's flags are copied into the order so that showWalletAndPickUp, which reads
        // only mOrderConfirm, works the same here and after a restore.
        mOrderConfirm.setAllowUseWallet(data.isAllowUseWallet());
        mOrderConfirm.setSetWalletPass(data.isSetWalletPass());
        mOrderConfirm.setUserWalletBalance(data.getQbje());
        mOrderConfirm.setAllowPickUp(data.getSfyxzt());

        // The hooks run in this order so that calculateNeedPayAmount comes last and sees the
        // amounts, coupons and wallet flags set before it.
        extractReceiveAddrInfo();
        handleCouponView();
        handlePayAmount();
        showWalletAndPickUp();
        calculateNeedPayAmount();
    }

    private void showWalletAndPickUp() {
        // The wallet row shows only when the server allows the wallet and the balance is above
        // zero: allowed with a balance of 0 still hides it.
        boolean canUseWallet = mOrderConfirm.isAllowUseWallet() && mOrderConfirm.getUserWalletBalance() > 0;
        mLltUseWallet.setVisibility(canUseWallet ? View.VISIBLE : View.GONE);
        mLltSelfPickUp.setVisibility(mOrderConfirm.isAllowPickUp() ? View.VISIBLE : View.GONE);
    }

    protected void submitOrder() {
        // checkInputValue tells the user what is wrong, so this method just stops.
        if (!checkInputValue()) {
            return;
        }
        // Disabled so a second tap cannot send the order twice; both callbacks enable it again.
        mBtnSubmit.setEnabled(false);
        mProgressDialog = ProgressUtil.showProgressDialog(this, R.string.is_submitting);
        // Copied into finals for the listener, so the event later names the shop and order kind
        // that were sent.
        final boolean isPresellOrder = mOrderConfirm.isPresellOrder();
        final String shopId = mOrderConfirm.getShopid();
        // A presell order and a common order are sent with different params to the same API.
        Map<String, Object> params = isPresellOrder
                ? mOrderConfirm.getPreorderParams() : mOrderConfirm.getOrderParams();
        XXLog.d(TAG, "submitOrder: " + mOrderConfirm);
        mQueue.add(new CustomRequest(API.Server.SUBMIT_ORDER_DETAIL_API, AuthUtil.convertAuth(params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XXLog.i(TAG, API.Server.SUBMIT_ORDER_DETAIL_API + ":: " + response);
                        mProgressDialog.dismiss();
                        mBtnSubmit.setEnabled(true);
                        try {
                            JsonObject jsonObject = JsonUtil.parseStringtoJSON(response);
                            int code = JsonUtil.getCode(jsonObject);
                            if (code == ErrCode.ERR_SERVER_SUCCESS) {
                                // On success, data must carry "tid" as a string and "ordertype" as
                                // an int; ordertype 1 marks a master order.
                                JsonObject data = jsonObject.getAsJsonObject("data");
                                // The ordered goods leave the shop's cart.
                                EventBusUtil.postEvent(isPresellOrder
                                        ? new CreatePreOrderSuccessEvent(shopId)
                                        : new CreateCommonOrderSuccessEvent(shopId));
                                goOnAfterSubmit(data.get("tid").getAsString(),
                                        data.get("ordertype").getAsInt() == 1);
                            } else {
                                // Any non-success code goes to the shared handler with this API
                                // path.
                                onHandleServerCode(code, jsonObject, API.Server.SUBMIT_ORDER_DETAIL_API);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, API.Server.SUBMIT_ORDER_DETAIL_API, e);
                            ToastUtil.showMessage(BaseOrderActivity.this, R.string.tip_server_invalidate_data);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                        mBtnSubmit.setEnabled(true);
                        ToastUtil.showMessage(BaseOrderActivity.this, R.string.tip_net_error);
                    }
                }));
    }

    /**
     * An order still to be paid online goes to the payment screen; a cash-on-delivery order, or
     * one paid in full by coupon and wallet, to its detail (a master order to the orders tab).
     */
    private void goOnAfterSubmit(String tid, boolean isMasterOrder) {
        Intent intent;
        // Online payment with 12.50 still owed goes to PayMethodActivity. Online payment with 0
        // owed, or cash on delivery with any amount, opens the order view.
        if (mOrderConfirm.getPaymode() != Configuration.PAY_TYPE_COD && mOrderConfirm.getRealNeedPayAmout() > 0) {
            intent = new Intent(this, PayMethodActivity.class);
            intent.putExtra("Tid", tid);
            intent.putExtra("paymode", mOrderConfirm.getPaymode());
            intent.putExtra("isPresellOrder", mOrderConfirm.isPresellOrder());
            intent.putExtra("isMasterOrder", isMasterOrder);
            intent.putExtra("backOrderList", true);
        } else {
            intent = PaymentSuccessActivity.viewOrderIntent(this, tid, isMasterOrder);
        }
        startActivity(intent);
        // The confirmation screen finishes, so back from the next screen does not return to an
        // order that has already been submitted.
        finish();
    }

    /**
     * True when no coupon is chosen, or the order (less the postage on self pick-up) still reaches
     * the coupon's minimum spend.
     */
    protected boolean checkSelectedCoupon() {
        // With no coupon chosen, there is no minimum spend to check.
        if (StringUtil.isNullorBlank(mOrderConfirm.getCoupons())) {
            return true;
        }
        double orderAmount = mOrderConfirm.getAmount();
        // On self pick-up the postage is taken off: an amount of 50.00 with 5.00 postage leaves
        // 45.00, so a coupon needing 48.00 is refused.
        if (mOrderConfirm.getIsSelfPickUp() == Configuration.SELF_PICK_UP) {
            orderAmount = remain2Decimal(orderAmount - mOrderConfirm.getPostage());
        }
        // The check is strict: a minimum equal to the order amount passes.
        if (mOrderConfirm.getAmountUseCoupon() > orderAmount) {
            ToastUtil.showMessage(this, getString(R.string.cash_coupon_apply_amount_use_tip,
                    mOrderConfirm.getAmountUseCoupon()));
            return false;
        }
        return true;
    }

    /**
     * The minimum spend of the listed coupon with this number: its qyje for a cash coupon (type
     * 1), else 0.
     */
    protected double getMeetAmountByCouponNo(String couponNo) {
        // couponNo must not be null, since equals is called on it; the first coupon with a
        // matching number decides the result.
        for (CouponResponse coupon : couponList) {
            if (couponNo.equals(coupon.getYhqbh())) {
                // Type 1 returns its qyje; any other type returns 0, so it never blocks the order.
                return coupon.getType() == 1 ? coupon.getQyje() : 0;
            }
        }
        return 0;
    }

    /**
     * The wallet pays at most what is still owed, and at most the balance.
     */
    protected void calculateCanUseBalance(double needPayAmount) {
        // A negative amount owed counts as 0. For example, a balance of 30 with 12.5 owed gives
        // 12.5, with 45 owed gives 30, and with -2 owed gives 0.
        double canUse = Math.min(mOrderConfirm.getUserWalletBalance(), Math.max(needPayAmount, 0));
        mOrderConfirm.setWalletAmount(remain2Decimal(canUse));
    }

    /**
     * Applies a wallet choice handed back as extras "useWallet" and "yezfmm" (the wallet password).
     */
    protected void handleWhetherUseWallet(Intent data) {
        // A missing "useWallet" extra counts as false, and a missing password becomes "" in
        // applyWalletChoice.
        applyWalletChoice(data.getBooleanExtra("useWallet", false), data.getStringExtra("yezfmm"));
    }

    private void applyWalletChoice(boolean useWallet, String password) {
        // A null password is stored as "", so later blank checks see an empty value rather than
        // null.
        mOrderConfirm.setYezfmm(password == null ? "" : password);
        mOrderConfirm.setUseWallet(useWallet ? Configuration.USE_WALLET : Configuration.NOT_USE_WALLET);
        // Set without the listener, which would otherwise ask for the password again.
        mCbUseWallet.setOnCheckedChangeListener(null);
        mCbUseWallet.setChecked(useWallet);
        mCbUseWallet.setOnCheckedChangeListener(this);
        // Every wallet change, whether kept or undone, recomputes what is still owed.
        calculateNeedPayAmount();
    }

    /**
     * A wallet with a password is used only once the password is typed.
     */
    private void showWalletPasswordDialog() {
        final EditText etPassword = new EditText(this);
        // Shows a number keyboard and hides the digits as they are typed.
        etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The dialog cannot be cancelled, so only a button closes it. Each button sets the
        // checkbox state; back can't leave the box checked with no password.
        new AlertDialog.Builder(this)
                .setTitle(R.string.orderpay_input_wallet_password)
                .setView(etPassword)
                .setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel unchecks the box and clears the password.
                        applyWalletChoice(false, "");
                    }
                })
                .setPositiveButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = etPassword.getText().toString().trim();
                        // A blank entry is treated like cancel: the wallet stays unused.
                        applyWalletChoice(!password.isEmpty(), password);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_use_wallet:
                // The password is asked for only when the box is checked, the wallet has a
                // password set, and none is held yet. With a password already typed, checking the
                // box uses it again.
                if (isChecked && mOrderConfirm.isSetWalletPass()
                        && StringUtil.isNullorBlank(mOrderConfirm.getYezfmm())) {
                    showWalletPasswordDialog();
                } else {
                    // unchecked, the password is dropped, so that a mistyped one can be typed again
                    applyWalletChoice(isChecked, isChecked ? mOrderConfirm.getYezfmm() : "");
                }
                break;
            case R.id.cb_self_pick_up:
                // The pick-up change only changes what is owed; which rows are shown does not
                // change.
                mOrderConfirm.setIsSelfPickUp(isChecked ? Configuration.SELF_PICK_UP : Configuration.NOT_SELF_PICK_UP);
                calculateNeedPayAmount();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the typed receiver into the order.
     */
    protected void copyReceiverInfoToOrder() {
        // The texts are copied as they are shown, with no check; checkInputValue in the subclass
        // decides whether they are acceptable.
        mOrderConfirm.setRname(mTvReceiveName.getText().toString());
        mOrderConfirm.setRmobile(mTvReceivePhone.getText().toString());
        mOrderConfirm.setRaddress(mTvReceiveAddress.getText().toString());
    }

    /**
     * Drops the recorded voice message; the text message is used again.
     */
    protected void deleteAudioFile() {
        // The file is deleted only when a path is held.
        if (!StringUtil.isNullorBlank(mOrderConfirm.getAudioFilePath())) {
            new File(mOrderConfirm.getAudioFilePath()).delete();
        }
        // All four audio fields are cleared, so the order no longer refers to a voice message.
        mOrderConfirm.setHasAudioFile(false);
        mOrderConfirm.setAudioFilePath(null);
        mOrderConfirm.setAudioTime(0);
        mOrderConfirm.setSoundurl(null);
        // The delete view is hidden and the text box shown again.
        mIvDeleteAudio.setVisibility(View.GONE);
        mEditMessage.setVisibility(View.VISIBLE);
    }

    // 将光标移到文字的末尾
    protected void setMousePosition(TextView textView) {
        CharSequence text = textView.getText();
        // Only Spannable text, such as an EditText's, can hold a selection; any other text is left
        // alone.
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }

    /**
     * 保留两位小数
     */
    protected double remain2Decimal(double data) {
        // Rounds half up on the exact binary value of the double: 45.678 gives 45.68, and 0.125,
        // which a double holds exactly, gives 0.13.
        return new BigDecimal(data).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /* shows the receiver from mOrderResp */
    protected abstract void extractReceiveAddrInfo();

    /* shows the coupons from mOrderResp */
    protected abstract void handleCouponView();

    /* shows the amounts and default pay mode from mOrderResp */
    protected abstract void handlePayAmount();

    /* works out and shows what is still to be paid */
    protected abstract void calculateNeedPayAmount();

    /* true when the order may be submitted; tells the user otherwise */
    protected abstract boolean checkInputValue();

    /**
     * The answer of QUERY_ORDER_AMOUNT_API.
     */
    protected static class OrderAmountResp extends BaseResponse {
        /**
         * Only getData reads this field, and there is no setter; showOrderAmount uses the result
         * without a null check.
         */
        private OrderAmountResponse data;

        @Override
        public OrderAmountResponse getData() {
            return data;
        }
    }

    /**
     * The queue made in onCreate is stopped, so its dispatch threads end with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }
}
