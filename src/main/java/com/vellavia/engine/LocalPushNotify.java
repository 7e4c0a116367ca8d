package com.vellavia.engine;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The game's local notifications: whether the game is in front, and hiding those shown.
 */
public class LocalPushNotify {
    public static boolean m_onfront = false;

    public static void callHide() {
        NotificationManager manager = (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
