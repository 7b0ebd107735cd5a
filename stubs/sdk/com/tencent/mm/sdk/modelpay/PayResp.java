// Stands in for the WeChat SDK's payment response (com.tencent.mm.sdk.modelpay.PayResp), of type
// 5, WeChat's pay command.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    private static final int COMMAND_PAY_BY_WX = 5;

    @Override
    public int getType() {
        return COMMAND_PAY_BY_WX;
    }
}
