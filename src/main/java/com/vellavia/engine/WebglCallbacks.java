package com.vellavia.engine;

import android.webkit.JavascriptInterface;

/**
 * What the WebGL page calls (as window.WebglCallbacks): whether its view is active, and messages
 * for the game.
 */
public class WebglCallbacks {
    @JavascriptInterface
    public void SetActived(boolean actived) {
        LGIM_WebglDisplayView.mActivedWebView = actived;
    }

    @JavascriptInterface
    public void SendMessageToGame(String message) {
        AndroidUtils.sendMessageToLua(message);
    }
}
