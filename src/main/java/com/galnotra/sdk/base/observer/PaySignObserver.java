/*
 * Unpacks the CMD_PAY_SIGN command into typed callbacks. onUpdate is final, so subclasses only see
 * success or failure and never other commands.
 */
package com.galnotra.sdk.base.observer;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears the answer to a pay-sign request that PaySignHandler sent.
 */
public abstract class PaySignObserver extends BaseObserver {
    public static final int CMD_PAY_SIGN = 301;

    @Override
    @SuppressWarnings("unchecked")
    public final void onUpdate(int cmd, Object[] params) {
        // Other commands and short arrays are ignored. params[0] picks the branch, and params[3]
        // is the JSON data on success or the integer code on failure, as PaySignHandler posts
        // them.
        if (cmd != CMD_PAY_SIGN || params == null || params.length < 4) {
            return;
        }
        Map<String, String> requestParams = (Map<String, String>) params[1];
        Bundle extraInfo = (Bundle) params[2];
        if ((Boolean) params[0]) {
            onSuccess(requestParams, extraInfo, (JSONObject) params[3]);
        } else {
            onFail(requestParams, extraInfo, (Integer) params[3]);
        }
    }

    protected abstract void onSuccess(Map<String, String> requestParams, Bundle extraInfo, JSONObject params);

    protected abstract void onFail(Map<String, String> requestParams, Bundle extraInfo, int errCode);
}
