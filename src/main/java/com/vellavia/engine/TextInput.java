package com.vellavia.engine;

import android.os.Handler;
import android.os.Looper;

/**
 * The game's text input; init prepares the main-thread handler its input boxes are shown from.
 */
public class TextInput {
    static Handler sHandler;

    public static void init() {
        sHandler = new Handler(Looper.getMainLooper());
    }
}
