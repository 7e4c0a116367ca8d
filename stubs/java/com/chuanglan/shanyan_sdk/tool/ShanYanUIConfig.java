// Stand-in for Shanyan's ShanYanUIConfig: what the stand-in auth page shows (offsets and sizes in dp);
// Builder setters of values the page does not use only return this.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShanYanUIConfig {
    public Drawable background, checkedImg, uncheckedImg, logBtnImg;
    public final List<CLCustomViewSetting> customViews = new ArrayList<>();
    public final List<ConfigPrivacyBean> morePrivacy = new ArrayList<>();
    public String privacyFirst = "", privacyEnd = "", logBtnText = "";
    public int numberOffsetY = 80, privacyOffsetY = 200;
    public int logBtnOffsetY = 140, logBtnWidth = -1, logBtnHeight = -2, logBtnTextColor = 0xFFFFFFFF;
    public boolean privacyState;

    public static class Builder {
        private final ShanYanUIConfig c = new ShanYanUIConfig();

        public Builder setAuthBGImgPath(Drawable d) { c.background = d; return this; }
        public Builder addCustomView(CLCustomViewSetting s) { c.customViews.add(s); return this; }
        public Builder setNumFieldOffsetY(int dp) { c.numberOffsetY = dp; return this; }
        public Builder setMorePrivacy(List<ConfigPrivacyBean> list) { c.morePrivacy.addAll(list); return this; }
        /**
         * Only the first and last texts are kept. The three middle arguments are ignored here,
         * whereas the SDK shows them in the privacy line.
         */
        public Builder setPrivacyText(String first, String second, String third, String fourth, String end) {
            c.privacyFirst = first;
            c.privacyEnd = end;
            return this;
        }
        public Builder setPrivacyOffsetY(int dp) { c.privacyOffsetY = dp; return this; }
        public Builder setPrivacyState(boolean checked) { c.privacyState = checked; return this; }
        public Builder setCheckedImgPath(Drawable d) { c.checkedImg = d; return this; }
        public Builder setUncheckedImgPath(Drawable d) { c.uncheckedImg = d; return this; }
        public Builder setLogBtnOffsetY(int dp) { c.logBtnOffsetY = dp; return this; }
        public Builder setLogBtnWidth(int dp) { c.logBtnWidth = dp; return this; }
        public Builder setLogBtnHeight(int dp) { c.logBtnHeight = dp; return this; }
        public Builder setLogBtnText(String text) { c.logBtnText = text; return this; }
        public Builder setLogBtnTextColor(int color) { c.logBtnTextColor = color; return this; }
        public Builder setLogBtnImgPath(Drawable d) { c.logBtnImg = d; return this; }

        /**
         * This setter and the ones below only return this, so none of their values reach the page.
         * In the SDK, these setters change how the auth page looks or behaves.
         */
        public Builder setTextSizeIsdp(boolean b) { return this; }
        public Builder setDialogTheme(boolean b, int w, int h, int x, int y, boolean bottom) { return this; }
        public Builder setFullScreen(boolean b) { return this; }
        public Builder setNavReturnImgHidden(boolean b) { return this; }
        public Builder setNavText(String s) { return this; }
        public Builder setSloganHidden(boolean b) { return this; }
        public Builder setLogoWidth(int i) { return this; }
        public Builder setLogoHeight(int i) { return this; }
        public Builder setNumFieldHeight(int i) { return this; }
        public Builder setNumberColor(int i) { return this; }
        public Builder setNumberSize(int i) { return this; }
        public Builder setNumberBold(boolean b) { return this; }
        public Builder setPrivacyActivityEnabled(boolean b) { return this; }
        public Builder setPrivacyOffsetX(int i) { return this; }
        public Builder setPrivacyOffsetGravityLeft(boolean b) { return this; }
        public Builder setAppPrivacyColor(int base, int link) { return this; }
        public Builder setPrivacyTextSize(int i) { return this; }
        public Builder setCheckBoxTipDisable(boolean b) { return this; }
        public Builder setcheckBoxOffsetXY(int x, int y) { return this; }
        public Builder setCheckBoxMargin(int l, int t, int r, int b) { return this; }
        public Builder setLogBtnTextBold(boolean b) { return this; }
        public Builder setLogBtnTextSize(int i) { return this; }
        public Builder setLoadingView(View v) { return this; }

        public ShanYanUIConfig build() {
            return c;
        }
    }
}
