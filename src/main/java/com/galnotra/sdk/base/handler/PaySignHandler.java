/*
 * Turns a pay-sign request into a bus command. Each call makes a fresh PaySignRequestHelper on the
 * SDK context, and whichever callback fires posts CMD_PAY_SIGN carrying the original params and
 * extraInfo, so observers can match the answer to their request.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.observer.PaySignObserver;
import com.galnotra.sdk.payment.helper.PaySignRequestHelper;

import java.util.Map;

/**
 * Sends a pay-sign request through PaySignRequestHelper and posts its answer to the observers
 * (PaySignObserver) as command PaySignObserver.CMD_PAY_SIGN.
 */
public class PaySignHandler {
    public void sendPaySignRequest(final Map<String, String> params, final Bundle extraInfo) {
        new PaySignRequestHelper(LilithSDK.getInstance().getSDKContext()).sendPaySignRequest(params, extraInfo, new PaySignRequestHelper.Callback() {
            @Override
            public void onSuccess(PaySignRequestHelper.PaySignResult paySignResult) {
                // PaySignObserver.onUpdate reads by position: success flag, params, extraInfo,
                // then the result data on success or the response code on failure.
                Observables.getInternal().notifyCmd(PaySignObserver.CMD_PAY_SIGN, true, params, extraInfo, paySignResult.getData());
            }

            @Override
            public void onFail(int responseCode, String msg) {
                Observables.getInternal().notifyCmd(PaySignObserver.CMD_PAY_SIGN, false, params, extraInfo, responseCode);
            }
        });
    }
}
