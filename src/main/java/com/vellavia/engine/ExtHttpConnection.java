package com.vellavia.engine;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * The game's HTTP connections; init prepares the cookie store they share.
 */
public class ExtHttpConnection {
    public static void init() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }
}
