/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves here: the base of
 * the responses handed to IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 = done, -2 = the user cancelled. */
    public int errCode;

    public String errStr;

    /** Kind of the request answered; 5 is a payment. */
    public abstract int getType();
}
