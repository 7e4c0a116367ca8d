/*
 * Stores the OAID under the key "oaid" in a private SharedPreferences file and reads it back. A
 * null context stores nothing and reads as an empty string.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;

/**
 * Keeps the device's OAID, which the SDK sends with its requests.
 */
public class ReportUtil {
    private static final String SP_NAME = "lilith_sdk_report";

    public static void putOaId(Context context, String oaid) {
        if (context != null) {
            // apply writes to disk in the background, and a null oaid removes the key.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString("oaid", oaid).apply();
        }
    }

    public static String getOaId(Context context) {
        return context == null ? "" : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("oaid", "");
    }
}
