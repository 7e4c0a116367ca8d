package com.galnotra.sdk.base.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's command bus. Observers with a higher priority hear a command first; equal priorities
 * keep the order they were added in. An observer may add or remove observers, itself included,
 * while it is being notified: a removed observer that has not been reached yet is skipped.
 */
public class Observables {
    private static final Observables INTERNAL = new Observables();

    private final List<BaseObserver> mObservers = new ArrayList<>();
    private final List<Integer> mPriorities = new ArrayList<>();

    public static Observables getInternal() {
        return INTERNAL;
    }

    public synchronized void addObserver(BaseObserver observer, int priority) {
        if (observer == null || mObservers.contains(observer)) {
            return;
        }
        int index = 0;
        while (index < mPriorities.size() && mPriorities.get(index) >= priority) {
            index++;
        }
        mObservers.add(index, observer);
        mPriorities.add(index, priority);
    }

    public synchronized void deleteObserver(BaseObserver observer) {
        int index = mObservers.indexOf(observer);
        if (index >= 0) {
            mObservers.remove(index);
            mPriorities.remove(index);
        }
    }

    public void notifyCmd(int cmd, Object... params) {
        List<BaseObserver> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(mObservers);
        }
        for (BaseObserver observer : snapshot) {
            boolean registered;
            synchronized (this) {
                registered = mObservers.contains(observer);
            }
            if (registered) {
                observer.onUpdate(cmd, params);
            }
        }
    }
}
