// Stand-in for ByteDance AppLog's InitConfig: holds the app id and channel; the switches have no effect here.
package com.bytedance.applog;

public class InitConfig {
    final String aid;
    final String channel;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setImeiEnable(boolean enable) {}
    public void setUriConfig(int config) {}
    public void setEnablePlay(boolean enable) {}
    public void setAutoTrackEnabled(boolean enable) {}
    public void setLogEnable(boolean enable) {}
}
