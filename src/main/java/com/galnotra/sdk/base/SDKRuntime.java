/*
 * Gives plug-ins one shared entry point. Observers added here join the internal Observables bus,
 * short background jobs share one cached thread pool, and config reads pass straight through to
 * SDKConfig, so they see whatever SDKConfig.init last loaded.
 */
package com.galnotra.sdk.base;

import android.content.Context;

import com.galnotra.sdk.base.config.ConfigParams;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the SDK's plug-ins reach at run time: the command bus, the worker threads and the config.
 */
public class SDKRuntime {
    /**
     * Made eagerly at class load, so every caller shares the same thread pool.
     */
    private static final SDKRuntime INSTANCE = new SDKRuntime();
    private final ThreadManager mThreadManager = new ThreadManager();

    public static SDKRuntime getInstance() {
        return INSTANCE;
    }

    public void addObserver(BaseObserver observer, int priority) {
        Observables.getInternal().addObserver(observer, priority);
    }

    public void deleteObserver(BaseObserver observer) {
        Observables.getInternal().deleteObserver(observer);
    }

    public ThreadManager getThreadManager() {
        return mThreadManager;
    }

    public String getParkWayEnvId() {
        return SDKConfig.INSTANCE.getEnvId();
    }

    public ConfigParams getConfigParmsInfo() {
        return SDKConfig.INSTANCE.getConfigParams();
    }

    /**
     * Null until SDKConfig.init has set the context.
     */
    public Context getApplicationContext() {
        return SDKConfig.INSTANCE.getContext();
    }

    public static class ThreadManager {
        /**
         * A cached pool starts a thread per concurrent task and reuses idle ones, which suits
         * short jobs such as SDKRequest.post.
         */
        private final ExecutorService mShortTaskExecutor = Executors.newCachedThreadPool();

        public ExecutorService getShortTaskExecutor() {
            return mShortTaskExecutor;
        }
    }
}
