// Stand-in for the Kuaishou attribution SDK's TurboAgent: keeps every call it was sent in CALLS ("name args").
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TurboAgent {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    private TurboAgent() {}

    public static void init(TurboConfig c) {
        record("init " + c.appId + " " + c.appName + " " + c.appChannel + " " + c.enableDebug);
    }

    public static void onAppActive() { record("onAppActive"); }
    public static void onRegister() { record("onRegister"); }
    public static void onNextDayStay() { record("onNextDayStay"); }
    public static void onWeekStay() { record("onWeekStay"); }
    public static void onGameUpgradeRole(int level) { record("onGameUpgradeRole " + level); }
    public static void onGameCreateRole(String roleId) { record("onGameCreateRole " + roleId); }
    public static void reportMainCityUpgrade(int level) { record("reportMainCityUpgrade " + level); }
    public static void reportKeyPathOptimization(String path) { record("reportKeyPathOptimization " + path); }
    public static void onPay(double amount) { record("onPay " + amount); }
    public static void onPageResume(Activity activity) { record("onPageResume"); }
    public static void onPagePause(Activity activity) { record("onPagePause"); }

    /**
     * Calls are only kept in CALLS here, whereas the SDK reports them as attribution events.
     */
    private static void record(String call) {
        CALLS.add(call);
    }
}
