/*
 * Turns internal observer updates into typed WeChat payment callbacks for subclasses.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Receives command 201, posted by BaseWXPayEntryActivity. Only PayResp results reach
 * onPayResp; other response types are dropped.
 */
public abstract class WechatPayCallbackObserver extends BaseObserver {

    @Override
    public final void onUpdate(int cmd, Object[] params) {
        switch (cmd) {
            case 201: {
                // An empty or missing params array is ignored.
                if (params != null && params.length > 0) {
                    // A null element fails the instanceof check below and is dropped; an element
                    // that is not a BaseResp throws here.
                    BaseResp respObject = (BaseResp) params[0];
                    if (respObject instanceof PayResp) {
                        onPayResp((PayResp) respObject);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Does nothing by default; subclasses override it to act on the result.
     */
    protected void onPayResp(PayResp resp) {

    }
}
