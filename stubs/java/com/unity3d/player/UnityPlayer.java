// Stand-in for the Unity engine's player view: it runs no engine, but keeps what the Java side
// sends to the game, runs queued work on its own game thread and counts the touches it is given.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    private static final List<String[]> MESSAGES = new ArrayList<>();
    private static HandlerThread sGameThread;
    private int mTouches;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /** What reached the game: {gameObject, method, message} in arrival order. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (MESSAGES) {
            MESSAGES.add(new String[]{gameObject, method, message});
        }
    }

    public static List<String[]> getMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }

    public static synchronized void queueEvent(Runnable runnable) {
        if (sGameThread == null) {
            sGameThread = new HandlerThread("UnityMain");
            sGameThread.start();
        }
        new Handler(sGameThread.getLooper()).post(runnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouches++;
        return true;
    }

    public int getTouchCount() {
        return mTouches;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration configuration) {
    }
}
