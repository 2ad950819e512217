/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves here. Billing
 * stand-in: no WeChat app is reached and nothing is paid. A PayReq sent through any IWXAPI is
 * answered, on the main thread, with a PayResp of errCode -2 (the user cancelled), delivered to
 * the handler last given to handleIntent (in WeChat the answer comes back to the app's
 * WXPayEntryActivity, which hands it to handleIntent) while that handler is still alive.
 * Only code among the tests sets answerPaid, which makes the answer errCode 0; the app never
 * does, and the order stays unpaid on the server either way.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.lang.ref.WeakReference;

public class WXAPIFactory {

    /** Test switch: when true a payment is answered with errCode 0 instead of -2. */
    public static volatile boolean answerPaid = false;

    private static volatile WeakReference<IWXAPIEventHandler> lastHandler;

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Called from field initializers too, before the Activity has a base context, so the
        // context is not touched.
        return new StandInApi();
    }

    private static class StandInApi implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            final PayResp resp = new PayResp();
            resp.prepayId = ((PayReq) req).prepayId;
            resp.errCode = answerPaid ? 0 : -2;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IWXAPIEventHandler handler = lastHandler == null ? null : lastHandler.get();
                    if (handler == null) {
                        return;
                    }
                    if (handler instanceof Activity
                            && (((Activity) handler).isFinishing() || ((Activity) handler).isDestroyed())) {
                        return;
                    }
                    handler.onResp(resp);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            lastHandler = new WeakReference<>(handler);
            // No intent here carries a WeChat message.
            return false;
        }
    }
}
