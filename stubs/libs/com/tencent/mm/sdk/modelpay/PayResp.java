/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves here: the answer to
 * a PayReq (type 5), naming the prepay order it answers.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public String prepayId;

    @Override
    public int getType() {
        return 5;
    }
}
