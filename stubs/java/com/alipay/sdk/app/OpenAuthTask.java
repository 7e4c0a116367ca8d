// Stand-in for the Alipay SDK's OpenAuthTask (billing agreement signing): execute answers 6001 (user
// cancelled) on the main thread unless a test has set the next answer with setNextResult; it keeps the
// last params it was given so a test can read what was sent.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class OpenAuthTask {
    public enum BizType { Deduct }

    @FunctionalInterface
    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    private static final Object LOCK = new Object();
    private static Integer sNextCode;
    private static Bundle sNextBundle;
    private static volatile Map<String, String> sLastParams;

    public OpenAuthTask(Activity activity) { }

    /** Test hook: the answer of the next execute call only; later calls answer 6001 again. */
    public static void setNextResult(int code, Bundle bundle) {
        synchronized (LOCK) {
            sNextCode = code;
            sNextBundle = bundle == null ? new Bundle() : new Bundle(bundle);
        }
    }

    /** Test hook: the params of the last execute call. */
    public static Map<String, String> getLastParams() { return sLastParams; }

    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback, boolean isShowLoading) {
        sLastParams = params == null ? null : new HashMap<>(params);
        int code = 6001;
        String memo = "user cancelled";
        Bundle bundle = new Bundle();
        synchronized (LOCK) {
            if (sNextCode != null) {
                code = sNextCode;
                memo = "result " + code;
                bundle = sNextBundle;
                sNextCode = null;
                sNextBundle = null;
            }
        }
        if (callback == null) return;
        final int c = code; final String m = memo; final Bundle b = bundle;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(c, m, b));
    }
}
