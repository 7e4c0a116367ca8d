/*
 * Thin wrapper over android.util.Log. Plain calls log under the caller's tag. Report calls log
 * under the fixed REPORT tag and fold the caller's tag or module into the message text.
 * reportTraceDebugLog writes only while the SDK config is in debug mode.
 */
package com.galnotra.sdk.common.util;

import android.util.Log;

import com.galnotra.sdk.base.config.SDKConfig;

/**
 * The SDK's log. The "report" calls also mark the line as one for the SDK's trace and error
 * reports.
 */
public class LLog {
    private static final String REPORT = "LilithReport";

    /**
     * The flag is read from SDKConfig on each call, not cached.
     */
    public static boolean getDebug() {
        return SDKConfig.INSTANCE.isDebug();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void re(String tag, String msg) {
        // E.g. re("Pay", "timeout") logs "Pay: timeout" at error level under the report tag.
        Log.e(REPORT, tag + ": " + msg);
    }

    public static void re(String tag, String msg, Throwable t) {
        Log.e(REPORT, tag + ": " + msg, t);
    }

    public static void reportTraceLog(String name, String value) {
        Log.i(REPORT, "trace " + name + "=" + value);
    }

    public static void reportTraceLog(String name, String module, String value) {
        // E.g. name "login", module "qq" and value "ok" give "trace qq/login=ok".
        Log.i(REPORT, "trace " + module + "/" + name + "=" + value);
    }

    public static void reportTraceDebugLog(String tag, String msg) {
        if (getDebug()) {
            Log.d(REPORT, "trace " + tag + ": " + msg);
        }
    }

    /**
     * The code arrives as a string and is written as is, e.g. "third qq code=100 msg=denied".
     */
    public static void reportThirdErrorLog(String module, String code, String msg) {
        Log.e(REPORT, "third " + module + " code=" + code + " msg=" + msg);
    }
}
