/*
 * Wraps one Toast made by makeCommonText. show displays it where the system places it, and
 * showAtCenter moves it to the screen centre first.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The SDK's toast: shown at the default place, or centred.
 */
public class CommonToast {
    private final Toast mToast;

    private CommonToast(Toast toast) {
        mToast = toast;
    }

    public static CommonToast makeCommonText(Context context, CharSequence text, int duration) {
        return new CommonToast(Toast.makeText(context, text, duration));
    }

    public void show() {
        mToast.show();
    }

    public void showAtCenter() {
        // Gravity is set on the kept Toast, so a later show() also appears centred.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
