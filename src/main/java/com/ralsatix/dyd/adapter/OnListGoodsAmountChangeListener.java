package com.ralsatix.dyd.adapter;

import android.view.View;

import com.ralsatix.dyd.applicationclass.ShopGoods;

/**
 * 商品列表中 +/- 数量的回调
 */
public interface OnListGoodsAmountChangeListener {

    /**
     * @param anchor the add button, where the add-to-cart animation starts
     */
    void onAddAmountChanged(ShopGoods goods, View anchor);

    void onSubAmountChanged(ShopGoods goods);
}
