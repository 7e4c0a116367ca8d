package com.galnotra.sdk.base.report;

import android.app.Activity;
import android.content.Context;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.context.SDKContext;

import java.util.Map;

/**
 * A report plug-in (an ad or attribution SDK). The SDK makes each by class name with its report
 * name, and calls each hook at its moment.
 */
public abstract class BaseReportStrategy {
    private final String mName;

    public BaseReportStrategy(String name) {
        mName = name;
    }

    public void initChannelInfo(Context context) {
    }

    public void start(SDKContext sdkContext, ReportContext reportContext) {
    }

    public void report(String eventId, String eventName, Map<String, String> kv) {
    }

    public void reportLogin(User user) {
    }

    public void reportRegister(User user) {
    }

    public void reportWithRevenue(String name, String category, String currencyType, double revenue, Map<String, String> extras) {
    }

    public void onGameActivityResume(Activity activity) {
    }

    public void onGameActivityPause(Activity activity) {
    }
}
