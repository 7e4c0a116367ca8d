package com.vellavia.engine;

import android.app.Activity;

/**
 * The game's network diagnostics; Init keeps the activity they run from.
 */
public class NetDiagnosticTools {
    static Activity sActivity;

    public static void Init(Activity activity) {
        sActivity = activity;
    }
}
