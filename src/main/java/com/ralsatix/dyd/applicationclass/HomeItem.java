package com.ralsatix.dyd.applicationclass;

import java.io.Serializable;

/**
 * 首页列表项。列表会存进 Bundle，所以各项及其数据都须可序列化。
 * 类型：0 轮播图，1 功能按钮，2 主店铺分隔，3 合作店铺，4 广告，5 合作店铺标题，99 无店铺
 */
public abstract class HomeItem implements Serializable {

    public abstract int getItemType();
}
