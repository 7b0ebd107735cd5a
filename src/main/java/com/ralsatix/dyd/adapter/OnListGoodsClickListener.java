/*
 * Callback receiving the ShopGoods of the goods row that was tapped.
 */
package com.ralsatix.dyd.adapter;

import com.ralsatix.dyd.applicationclass.ShopGoods;

/**
 * 商品列表中点击商品的回调
 */
public interface OnListGoodsClickListener {
    void onClick(ShopGoods goods);
}
