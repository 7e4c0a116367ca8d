// Stand-in for the Kuaishou attribution SDK's TurboAgent: records every call (name + arguments) in CALLS.
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class TurboAgent {
    public record Call(String name, List<Object> args, boolean afterInit) {}

    public static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<>());
    private static volatile TurboConfig config;

    private TurboAgent() {}

    public static void init(TurboConfig turboConfig) {
        record("init", turboConfig);
        config = turboConfig;
    }

    public static void onAppActive() { record("onAppActive"); }
    public static void onRegister() { record("onRegister"); }
    public static void onNextDayStay() { record("onNextDayStay"); }
    public static void onWeekStay() { record("onWeekStay"); }
    public static void onGameUpgradeRole(int level) { record("onGameUpgradeRole", level); }
    public static void onGameCreateRole(String roleId) { record("onGameCreateRole", roleId); }
    public static void reportMainCityUpgrade(int level) { record("reportMainCityUpgrade", level); }
    public static void reportKeyPathOptimization(String path) { record("reportKeyPathOptimization", path); }
    public static void onPay(double amount) { record("onPay", amount); }
    public static void onPageResume(Activity activity) { record("onPageResume", activity); }
    public static void onPagePause(Activity activity) { record("onPagePause", activity); }

    public static TurboConfig getConfig() { return config; }

    public static List<Call> calls() {
        synchronized (CALLS) { return new ArrayList<>(CALLS); }
    }

    public static void reset() {
        config = null;
        CALLS.clear();
    }

    private static void record(String name, Object... args) {
        CALLS.add(new Call(name, Collections.unmodifiableList(Arrays.asList(args)), config != null));
    }
}
