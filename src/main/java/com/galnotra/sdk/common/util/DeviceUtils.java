/*
 * Reads Settings.Secure.ANDROID_ID; a null context and a missing value both give an empty string,
 * never null.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
