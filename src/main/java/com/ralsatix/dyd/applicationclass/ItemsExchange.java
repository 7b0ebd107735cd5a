package com.ralsatix.dyd.applicationclass;

/**
 * 积分兑换商品（列表目前只显示占位项）
 */
public class ItemsExchange {
}
