package com.vellavia.engine;

import android.app.Activity;

/**
 * Measures the soft keyboard's height for the game; init keeps the activity it measures in.
 */
public class KeyboardHeightPlugin {
    static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }
}
