package com.galnotra.sdk.common.util;

import android.content.Context;

import com.galnotra.sdk.base.config.SDKConfig;

/**
 * The report channel: which reporters the build filters out, and the channel a reporter read from
 * the installed package.
 */
public class ChannelUtil {
    private static final String SP_NAME = "lilith_sdk_channel";

    public static boolean isFilter(String name) {
        return SDKConfig.INSTANCE.getConfigParams().getReportFilter().contains(name);
    }

    public static void saveChannelInfo(Context context, String channel) {
        if (context != null && channel != null) {
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString("channel", channel).apply();
        }
    }

    public static String getChannelInfo(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("channel", "");
    }
}
