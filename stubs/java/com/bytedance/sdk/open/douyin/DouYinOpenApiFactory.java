// Stand-in for the DouYin open SDK's DouYinOpenApiFactory: keeps the client key from init and makes an
// api bound to an activity.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public final class DouYinOpenApiFactory {
    private static volatile DouYinOpenConfig sConfig;

    private DouYinOpenApiFactory() { }

    public static boolean init(DouYinOpenConfig config) {
        if (config == null || config.clientKey == null || config.clientKey.isEmpty()) return false;
        sConfig = config;
        return true;
    }

    public static DouYinOpenApi create(Activity activity) {
        DouYinOpenConfig config = sConfig;
        return new DouYinOpenApi(activity, config == null ? null : config.clientKey);
    }
}
