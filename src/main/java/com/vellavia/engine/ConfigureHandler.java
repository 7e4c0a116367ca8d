package com.vellavia.engine;

import android.content.res.Configuration;

/**
 * Keeps the configuration the game started with.
 */
public class ConfigureHandler {
    static Configuration sConfiguration;

    public static void Init(Configuration configuration) {
        sConfiguration = new Configuration(configuration);
    }
}
