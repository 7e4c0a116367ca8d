package com.galnotra.sdk.base.report;

import android.content.Context;

/**
 * What a reporter is started with besides the SDK context: the application context.
 */
public class ReportContext {
    private final Context mContext;

    public ReportContext(Context context) {
        mContext = context;
    }
}
