// Stand-in for the TapTap update SDK: needs init first; no update service here, so the prompt is cancelled.
package com.taptap.services.update;

import android.app.Activity;
import android.content.Context;

public final class TapUpdate {
    private static volatile Context context;

    private TapUpdate() {}

    public static void init(Context ctx, String clientId, String clientToken) {
        context = ctx;
    }

    public static void updateGame(Activity activity, TapUpdateCallback callback) {
        if (context == null) throw new IllegalStateException("TapUpdate.init must be called first");
        callback.onCancel();
    }
}
