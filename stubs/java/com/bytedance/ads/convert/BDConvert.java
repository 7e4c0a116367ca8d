// Stand-in for ByteDance's BDConvert conversion SDK: keeps the context and AppLog instance it was initialised with.
package com.bytedance.ads.convert;

import android.content.Context;

import com.bytedance.applog.AppLog;

public final class BDConvert {
    private static final BDConvert INSTANCE = new BDConvert();
    private volatile Context context;
    private volatile AppLog appLog;
    private volatile int initCount;

    private BDConvert() {}

    public static BDConvert getInstance() { return INSTANCE; }

    public synchronized void init(Context ctx, AppLog appLogInstance) {
        context = ctx;
        appLog = appLogInstance;
        initCount++;
    }

    public Context getContext() { return context; }
    public AppLog getAppLog() { return appLog; }
    public int getInitCount() { return initCount; }

    public synchronized void reset() {
        context = null;
        appLog = null;
        initCount = 0;
    }
}
