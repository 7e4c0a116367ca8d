// Stand-in for ByteDance AppLog's InitConfig: holds the app id, channel and switches the caller sets.
package com.bytedance.applog;

public class InitConfig {
    private final String aid;
    private final String channel;
    private boolean imeiEnable = true;
    private int uriConfig;
    private boolean enablePlay;
    private boolean autoTrackEnabled;
    private boolean logEnable;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setImeiEnable(boolean imeiEnable) { this.imeiEnable = imeiEnable; }
    public void setUriConfig(int uriConfig) { this.uriConfig = uriConfig; }
    public void setEnablePlay(boolean enablePlay) { this.enablePlay = enablePlay; }
    public void setAutoTrackEnabled(boolean autoTrackEnabled) { this.autoTrackEnabled = autoTrackEnabled; }
    public void setLogEnable(boolean logEnable) { this.logEnable = logEnable; }

    public String getAid() { return aid; }
    public String getChannel() { return channel; }
    public boolean isImeiEnable() { return imeiEnable; }
    public int getUriConfig() { return uriConfig; }
    public boolean isEnablePlay() { return enablePlay; }
    public boolean isAutoTrackEnabled() { return autoTrackEnabled; }
    public boolean isLogEnable() { return logEnable; }
}
