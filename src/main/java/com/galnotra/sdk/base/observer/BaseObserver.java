package com.galnotra.sdk.base.observer;

/**
 * Receives the commands that Observables hands out. Each observer picks the commands it knows.
 */
public abstract class BaseObserver {
    public abstract void onUpdate(int cmd, Object[] params);
}
