package com.ralsatix.dyd.applicationclass.type;

/**
 * 动作地址的种类，决定 IntentManager 如何打开它
 */
public enum EUriType {
    /** http(s) 网页 */
    URI_TYPE_WEB_NORMAL,
    /** "key|value" 列表(url|..., needLogin|1, shareTitle|...)，带参数的网页 */
    URI_TYPE_WEB_PARAMS,
    /** 交给系统打开的地址，如 dyd://native-app/goodslist/...、goodsdetails/...、login */
    URI_TYPE_ACTION,
    /** 无法识别 */
    URI_TYPE_UNKNOWN
}
