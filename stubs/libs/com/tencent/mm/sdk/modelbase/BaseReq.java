/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves here: the base of
 * the requests sent through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Kind of request; 5 is a payment. */
    public abstract int getType();
}
