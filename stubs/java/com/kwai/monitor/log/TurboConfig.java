// Stand-in for the Kuaishou attribution SDK's TurboConfig and its builder: holds the values given to the builder.
package com.kwai.monitor.log;

import android.content.Context;

public final class TurboConfig {
    String appId;
    String appName;
    String appChannel;
    boolean enableDebug;

    private TurboConfig() {}

    public static final class TurboConfigBuilder {
        private final TurboConfig config = new TurboConfig();

        private TurboConfigBuilder() {}

        public static TurboConfigBuilder create(Context context) { return new TurboConfigBuilder(); }

        public TurboConfigBuilder setAppId(String appId) { config.appId = appId; return this; }
        public TurboConfigBuilder setAppName(String appName) { config.appName = appName; return this; }
        public TurboConfigBuilder setAppChannel(String appChannel) { config.appChannel = appChannel; return this; }
        public TurboConfigBuilder setEnableDebug(boolean enableDebug) { config.enableDebug = enableDebug; return this; }

        public TurboConfig build() { return config; }
    }
}
