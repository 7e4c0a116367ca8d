// Stand-in for ByteDance AppLog: keeps the init config, the user unique id and every onEventV3 event in EVENTS.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppLog {
    public record Event(String name, JSONObject params, boolean afterInit) {}

    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static final AppLog INSTANCE = new AppLog();
    private static volatile Context context;
    private static volatile InitConfig config;
    private static volatile String userUniqueId;
    private static volatile boolean encryptAndCompress = true;

    private AppLog() {}

    public static AppLog getInstance() { return INSTANCE; }

    public static void init(Context ctx, InitConfig initConfig) {
        context = ctx;
        config = initConfig;
    }

    public static void setEncryptAndCompress(boolean enable) { encryptAndCompress = enable; }

    public static void setUserUniqueID(String id) { userUniqueId = id; }

    public static void onEventV3(String name, JSONObject params) {
        JSONObject copy;
        try {
            copy = params == null ? new JSONObject() : new JSONObject(params.toString());
        } catch (JSONException e) {
            copy = new JSONObject();
        }
        EVENTS.add(new Event(name, copy, config != null));
    }

    public static Context getContext() { return context; }
    public static InitConfig getInitConfig() { return config; }
    public static String getUserUniqueID() { return userUniqueId; }
    public static boolean isEncryptAndCompress() { return encryptAndCompress; }

    public static List<Event> events() {
        synchronized (EVENTS) { return new ArrayList<>(EVENTS); }
    }

    public static void reset() {
        context = null;
        config = null;
        userUniqueId = null;
        encryptAndCompress = true;
        EVENTS.clear();
    }
}
