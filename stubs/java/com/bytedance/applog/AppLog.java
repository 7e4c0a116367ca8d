// Stand-in for ByteDance AppLog: keeps every call it was sent in CALLS ("init aid channel", "name {params}").
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppLog {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());
    private static final AppLog INSTANCE = new AppLog();

    private AppLog() {}

    public static AppLog getInstance() { return INSTANCE; }

    /**
     * Here init only records the call; the real AppLog.init also starts the SDK and its event
     * reporting.
     */
    public static void init(Context context, InitConfig config) {
        CALLS.add("init " + config.aid + " " + config.channel);
    }

    public static void setEncryptAndCompress(boolean enable) { CALLS.add("setEncryptAndCompress " + enable); }

    public static void setUserUniqueID(String id) { CALLS.add("setUserUniqueID " + id); }

    public static void onEventV3(String name, JSONObject params) { CALLS.add(name + " " + params); }
}
