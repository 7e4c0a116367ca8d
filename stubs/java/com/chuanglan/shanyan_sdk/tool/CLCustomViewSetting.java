// Stand-in for the Shanyan one-key login SDK's CLCustomViewSetting: a view the app adds to the auth page,
// with its size, margins and RelativeLayout rules.
package com.chuanglan.shanyan_sdk.tool;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How the stand-in auth page places it: {@code type} true puts the view in the page's title bar, false in
 * the page's body. {@code width}/{@code height}: MATCH_PARENT / WRAP_CONTENT, or a size in dp. Margins are
 * in px. The rules are RelativeLayout verbs; a body view given no vertical rule goes below the login
 * button. {@code isFinish} true makes a click on the view close the page.
 */
public class CLCustomViewSetting {
    private View view;
    private boolean finish;
    private boolean type;
    private int width = -2; // ViewGroup.LayoutParams.WRAP_CONTENT
    private int height = -2;
    private int marginLeft, marginTop, marginRight, marginBottom;
    private final List<Integer> horizontalRules = new ArrayList<>();
    private final List<Integer> verticalRules = new ArrayList<>();

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /** true: in the title bar; false: in the body. */
    public boolean getType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Margins in px. */
    public void setMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    /** A RelativeLayout verb such as CENTER_HORIZONTAL or ALIGN_PARENT_LEFT. */
    public void addHorizontalRule(int verb) {
        horizontalRules.add(verb);
    }

    /** A RelativeLayout verb such as ALIGN_PARENT_TOP or ALIGN_PARENT_BOTTOM. */
    public void addVerticalRule(int verb) {
        verticalRules.add(verb);
    }

    public List<Integer> getHorizontalRules() {
        return Collections.unmodifiableList(horizontalRules);
    }

    public List<Integer> getVerticalRules() {
        return Collections.unmodifiableList(verticalRules);
    }
}
