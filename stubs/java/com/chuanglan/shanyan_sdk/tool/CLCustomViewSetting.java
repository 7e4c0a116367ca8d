// Stand-in for Shanyan's CLCustomViewSetting: a view the app adds to the auth page, its size (dp, or
// MATCH_PARENT/WRAP_CONTENT), margins (px) and RelativeLayout rules.
package com.chuanglan.shanyan_sdk.tool;

import android.view.View;
import android.widget.RelativeLayout;

public class CLCustomViewSetting {
    public View view;
    public boolean isFinish, type, vertical;
    public int width = -2, height = -2;
    public final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);

    public void setView(View view) {
        this.view = view;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        params.setMargins(left, top, right, bottom);
    }

    public void addHorizontalRule(int verb) {
        params.addRule(verb);
    }

    /** A view given no vertical rule goes below the login button. */
    public void addVerticalRule(int verb) {
        params.addRule(verb);
        vertical = true;
    }
}
