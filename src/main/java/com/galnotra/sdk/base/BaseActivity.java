package com.galnotra.sdk.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the SDK's own activities. An activity that only relays a result (such as a WeChat entry)
 * asks for a transparent content view, so nothing flashes on screen.
 */
public class BaseActivity extends Activity {
    private boolean mTransparent;

    protected void setContentWithTransparentView(boolean transparent) {
        mTransparent = transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTransparent) {
            View view = new View(this);
            view.setBackgroundColor(Color.TRANSPARENT);
            setContentView(view);
        }
    }
}
