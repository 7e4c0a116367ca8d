// Stand-in for the TapTap update SDK: keeps the client credentials, records update requests; no update service, so it cancels.
package com.taptap.services.update;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TapUpdate {
    public static final List<Activity> UPDATE_REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static volatile Context context;
    private static volatile String clientId;
    private static volatile String clientToken;

    private TapUpdate() {}

    public static void init(Context ctx, String id, String token) {
        context = ctx;
        clientId = id;
        clientToken = token;
    }

    public static void updateGame(Activity activity, TapUpdateCallback callback) {
        if (context == null) throw new IllegalStateException("TapUpdate.init must be called first");
        UPDATE_REQUESTS.add(activity);
        if (callback != null) callback.onCancel();
    }

    public static boolean isInitialized() { return context != null; }
    public static String getClientId() { return clientId; }
    public static String getClientToken() { return clientToken; }

    public static void reset() {
        context = null;
        clientId = null;
        clientToken = null;
        UPDATE_REQUESTS.clear();
    }
}
