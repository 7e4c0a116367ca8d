package com.galnotra.sdk.base.config;

import android.content.Context;

/**
 * Reads the SDK's settings, which ship as string resources (res/values, lilith_sdk_*).
 */
public class AndroidResConfig {
    public static String getConfigValue(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? defValue : context.getString(id);
    }
}
