package com.ralsatix.dyd.net.response;

/**
 * 订单可用的支付方式（OrderAmountResponse.zffs）；其内容没有读取者
 */
public class PayMethodResponse {
}
