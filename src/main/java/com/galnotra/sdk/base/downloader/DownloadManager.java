package com.galnotra.sdk.base.downloader;

import android.content.Context;

/**
 * The SDK's downloader: holds the context and block size it is set up with until uninit.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static class Config {
        public int maxBlockSize = 64 * 1024;
    }

    private Context mContext;
    private Config mConfig;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Config config) {
        mContext = context.getApplicationContext();
        mConfig = config;
    }

    public void uninit() {
        mContext = null;
        mConfig = null;
    }

    public Config getConfig() {
        return mConfig;
    }
}
