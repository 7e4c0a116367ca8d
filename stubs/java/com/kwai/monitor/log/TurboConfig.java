// Stand-in for the Kuaishou attribution SDK's TurboConfig and its builder: holds the values given to the builder.
package com.kwai.monitor.log;

import android.content.Context;

public final class TurboConfig {
    private final Context context;
    private final String appId;
    private final String appName;
    private final String appChannel;
    private final boolean enableDebug;

    private TurboConfig(TurboConfigBuilder b) {
        context = b.context;
        appId = b.appId;
        appName = b.appName;
        appChannel = b.appChannel;
        enableDebug = b.enableDebug;
    }

    public Context getContext() { return context; }
    public String getAppId() { return appId; }
    public String getAppName() { return appName; }
    public String getAppChannel() { return appChannel; }
    public boolean isEnableDebug() { return enableDebug; }

    @Override
    public String toString() {
        return "TurboConfig{appId=" + appId + ", appName=" + appName + ", appChannel=" + appChannel
                + ", enableDebug=" + enableDebug + "}";
    }

    public static final class TurboConfigBuilder {
        private final Context context;
        private String appId;
        private String appName;
        private String appChannel;
        private boolean enableDebug;

        private TurboConfigBuilder(Context context) { this.context = context; }

        public static TurboConfigBuilder create(Context context) { return new TurboConfigBuilder(context); }

        public TurboConfigBuilder setAppId(String appId) { this.appId = appId; return this; }
        public TurboConfigBuilder setAppName(String appName) { this.appName = appName; return this; }
        public TurboConfigBuilder setAppChannel(String appChannel) { this.appChannel = appChannel; return this; }
        public TurboConfigBuilder setEnableDebug(boolean enableDebug) { this.enableDebug = enableDebug; return this; }

        public TurboConfig build() { return new TurboConfig(this); }
    }
}
