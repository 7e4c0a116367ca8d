// Stand-in for ByteDance's BDConvert conversion SDK: its conversions ride on AppLog, which keeps the events.
package com.bytedance.ads.convert;

import android.content.Context;

import com.bytedance.applog.AppLog;

public final class BDConvert {
    private static final BDConvert INSTANCE = new BDConvert();

    private BDConvert() {}

    public static BDConvert getInstance() { return INSTANCE; }

    public void init(Context context, AppLog appLog) {}
}
