// Stand-in for the Alipay SDK's PayTask (billing): payV2 answers unpaid (resultStatus 6001, user
// cancelled, empty result) unless a test has set the next answer with setNextResult; it keeps the
// last order string it was given so a test can read what was sent.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PayTask {
    private static final AtomicReference<Map<String, String>> sNextResult = new AtomicReference<>();
    private static volatile String sLastOrderInfo;

    public PayTask(Activity activity) { }

    /** Test hook: the answer of the next payV2 call only; later calls answer unpaid again. */
    public static void setNextResult(Map<String, String> result) { sNextResult.set(result == null ? null : new HashMap<>(result)); }

    /** Test hook: the order string of the last payV2 call. */
    public static String getLastOrderInfo() { return sLastOrderInfo; }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        sLastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        if (orderInfo == null || orderInfo.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "order info is empty");
            result.put("result", "");
            return result;
        }
        Map<String, String> next = sNextResult.getAndSet(null);
        if (next != null) return next;
        result.put("resultStatus", "6001");
        result.put("memo", "user cancelled");
        result.put("result", "");
        return result;
    }
}
