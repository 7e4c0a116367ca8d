package com.vellavia.engine;

import android.util.Log;
import android.webkit.ValueCallback;

/**
 * Receives what a call evaluated in the WebGL page returned.
 */
public class JavascriptReturn implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String value) {
        Log.d("EzWebView", "javascript returned " + value);
    }
}
