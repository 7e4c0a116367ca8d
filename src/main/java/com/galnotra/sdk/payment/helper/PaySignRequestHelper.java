/*
 * Posts the order parameters to /pay/sign through SDKRequest and turns the reply into a Callback
 * call. Code 0 wraps the reply's data in a PaySignResult for onSuccess; any other code goes to
 * onFail with the server's message.
 */
package com.galnotra.sdk.payment.helper;

import android.os.Bundle;

import com.galnotra.sdk.base.http.SDKRequest;
import com.galnotra.sdk.context.SDKContext;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the SDK's server to sign an order. The signed answer's data holds "pay_params", the JSON
 * text the pay channel needs.
 */
public class PaySignRequestHelper {

    public interface Callback {
        void onSuccess(PaySignResult paySignResult);

        void onFail(int responseCode, String msg);
    }

    public static class PaySignResult {
        private final JSONObject mData;

        public PaySignResult(JSONObject data) {
            mData = data;
        }

        public JSONObject getData() {
            return mData;
        }
    }

    private final SDKContext mSDKContext;

    public PaySignRequestHelper(SDKContext sdkContext) {
        mSDKContext = sdkContext;
    }

    public void sendPaySignRequest(Map<String, String> params, Bundle extraInfo, final Callback callback) {
        SDKRequest.post("/pay/sign", params, new SDKRequest.Callback() {
            @Override
            public void onResult(int code, String msg, JSONObject data) {
                if (code == 0) {
                    // The data object is wrapped as is, so a null data still reaches onSuccess.
                    callback.onSuccess(new PaySignResult(data));
                } else {
                    callback.onFail(code, msg);
                }
            }
        });
    }
}
