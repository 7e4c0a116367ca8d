// Stand-in for the Shanyan one-key login SDK's ShanYanUIConfig: what the auth page shows and where,
// made by its Builder. The stand-in auth page (com.chuanglan.shanyan_sdk.view.AuthPageActivity) lays
// itself out from these values.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Units: offsets, widths and heights are dp; text sizes are dp when {@link #isTextSizeIsdp()} and px
 * otherwise. Vertical offsets (number field, privacy row, login button) count from the top of the page
 * body.
 */
public class ShanYanUIConfig {
    private final boolean textSizeIsdp;
    private final boolean dialogTheme;
    private final int dialogWidth, dialogHeight, dialogOffsetX, dialogOffsetY;
    private final boolean dialogBottom;
    private final boolean fullScreen;
    private final Drawable authBGImg;
    private final List<CLCustomViewSetting> customViews;
    private final boolean navReturnImgHidden;
    private final String navText;
    private final boolean sloganHidden;
    private final int logoWidth, logoHeight;
    private final int numFieldOffsetY, numFieldHeight, numberSize;
    private final boolean numberBold;
    private final int numberColor;
    private final boolean privacyActivityEnabled;
    private final List<ConfigPrivacyBean> morePrivacy;
    private final String privacyTextFirst, privacyTextSecond, privacyTextThird, privacyTextFourth, privacyTextEnd;
    private final int privacyOffsetX, privacyOffsetY;
    private final boolean privacyState;
    private final boolean privacyOffsetGravityLeft;
    private final int privacyBaseColor, privacyLinkColor, privacyTextSize;
    private final boolean checkBoxTipDisable;
    private final int checkBoxOffsetX, checkBoxOffsetY;
    private final int checkBoxMarginLeft, checkBoxMarginTop, checkBoxMarginRight, checkBoxMarginBottom;
    private final Drawable checkedImg, uncheckedImg;
    private final int logBtnOffsetY, logBtnWidth, logBtnHeight;
    private final String logBtnText;
    private final boolean logBtnTextBold;
    private final int logBtnTextColor, logBtnTextSize;
    private final Drawable logBtnImg;
    private final View loadingView;

    private ShanYanUIConfig(Builder b) {
        textSizeIsdp = b.textSizeIsdp;
        dialogTheme = b.dialogTheme;
        dialogWidth = b.dialogWidth;
        dialogHeight = b.dialogHeight;
        dialogOffsetX = b.dialogOffsetX;
        dialogOffsetY = b.dialogOffsetY;
        dialogBottom = b.dialogBottom;
        fullScreen = b.fullScreen;
        authBGImg = b.authBGImg;
        customViews = Collections.unmodifiableList(new ArrayList<>(b.customViews));
        navReturnImgHidden = b.navReturnImgHidden;
        navText = b.navText;
        sloganHidden = b.sloganHidden;
        logoWidth = b.logoWidth;
        logoHeight = b.logoHeight;
        numFieldOffsetY = b.numFieldOffsetY;
        numFieldHeight = b.numFieldHeight;
        numberSize = b.numberSize;
        numberBold = b.numberBold;
        numberColor = b.numberColor;
        privacyActivityEnabled = b.privacyActivityEnabled;
        morePrivacy = Collections.unmodifiableList(new ArrayList<>(b.morePrivacy));
        privacyTextFirst = b.privacyTextFirst;
        privacyTextSecond = b.privacyTextSecond;
        privacyTextThird = b.privacyTextThird;
        privacyTextFourth = b.privacyTextFourth;
        privacyTextEnd = b.privacyTextEnd;
        privacyOffsetX = b.privacyOffsetX;
        privacyOffsetY = b.privacyOffsetY;
        privacyState = b.privacyState;
        privacyOffsetGravityLeft = b.privacyOffsetGravityLeft;
        privacyBaseColor = b.privacyBaseColor;
        privacyLinkColor = b.privacyLinkColor;
        privacyTextSize = b.privacyTextSize;
        checkBoxTipDisable = b.checkBoxTipDisable;
        checkBoxOffsetX = b.checkBoxOffsetX;
        checkBoxOffsetY = b.checkBoxOffsetY;
        checkBoxMarginLeft = b.checkBoxMarginLeft;
        checkBoxMarginTop = b.checkBoxMarginTop;
        checkBoxMarginRight = b.checkBoxMarginRight;
        checkBoxMarginBottom = b.checkBoxMarginBottom;
        checkedImg = b.checkedImg;
        uncheckedImg = b.uncheckedImg;
        logBtnOffsetY = b.logBtnOffsetY;
        logBtnWidth = b.logBtnWidth;
        logBtnHeight = b.logBtnHeight;
        logBtnText = b.logBtnText;
        logBtnTextBold = b.logBtnTextBold;
        logBtnTextColor = b.logBtnTextColor;
        logBtnTextSize = b.logBtnTextSize;
        logBtnImg = b.logBtnImg;
        loadingView = b.loadingView;
    }

    public boolean isTextSizeIsdp() { return textSizeIsdp; }
    public boolean isDialogTheme() { return dialogTheme; }
    public int getDialogWidth() { return dialogWidth; }
    public int getDialogHeight() { return dialogHeight; }
    public int getDialogOffsetX() { return dialogOffsetX; }
    public int getDialogOffsetY() { return dialogOffsetY; }
    public boolean isDialogBottom() { return dialogBottom; }
    public boolean isFullScreen() { return fullScreen; }
    public Drawable getAuthBGImgPath() { return authBGImg; }
    public List<CLCustomViewSetting> getCustomViews() { return customViews; }
    public boolean isNavReturnImgHidden() { return navReturnImgHidden; }
    public String getNavText() { return navText; }
    public boolean isSloganHidden() { return sloganHidden; }
    public int getLogoWidth() { return logoWidth; }
    public int getLogoHeight() { return logoHeight; }
    public int getNumFieldOffsetY() { return numFieldOffsetY; }
    public int getNumFieldHeight() { return numFieldHeight; }
    public int getNumberSize() { return numberSize; }
    public boolean isNumberBold() { return numberBold; }
    public int getNumberColor() { return numberColor; }
    public boolean isPrivacyActivityEnabled() { return privacyActivityEnabled; }
    public List<ConfigPrivacyBean> getMorePrivacy() { return morePrivacy; }
    public String getPrivacyTextFirst() { return privacyTextFirst; }
    public String getPrivacyTextSecond() { return privacyTextSecond; }
    public String getPrivacyTextThird() { return privacyTextThird; }
    public String getPrivacyTextFourth() { return privacyTextFourth; }
    public String getPrivacyTextEnd() { return privacyTextEnd; }
    public int getPrivacyOffsetX() { return privacyOffsetX; }
    public int getPrivacyOffsetY() { return privacyOffsetY; }
    public boolean isPrivacyState() { return privacyState; }
    public boolean isPrivacyOffsetGravityLeft() { return privacyOffsetGravityLeft; }
    public int getPrivacyBaseColor() { return privacyBaseColor; }
    public int getPrivacyLinkColor() { return privacyLinkColor; }
    public int getPrivacyTextSize() { return privacyTextSize; }
    public boolean isCheckBoxTipDisable() { return checkBoxTipDisable; }
    public int getCheckBoxOffsetX() { return checkBoxOffsetX; }
    public int getCheckBoxOffsetY() { return checkBoxOffsetY; }
    public int getCheckBoxMarginLeft() { return checkBoxMarginLeft; }
    public int getCheckBoxMarginTop() { return checkBoxMarginTop; }
    public int getCheckBoxMarginRight() { return checkBoxMarginRight; }
    public int getCheckBoxMarginBottom() { return checkBoxMarginBottom; }
    public Drawable getCheckedImgPath() { return checkedImg; }
    public Drawable getUncheckedImgPath() { return uncheckedImg; }
    public int getLogBtnOffsetY() { return logBtnOffsetY; }
    public int getLogBtnWidth() { return logBtnWidth; }
    public int getLogBtnHeight() { return logBtnHeight; }
    public String getLogBtnText() { return logBtnText; }
    public boolean isLogBtnTextBold() { return logBtnTextBold; }
    public int getLogBtnTextColor() { return logBtnTextColor; }
    public int getLogBtnTextSize() { return logBtnTextSize; }
    public Drawable getLogBtnImgPath() { return logBtnImg; }
    public View getLoadingView() { return loadingView; }

    /** Every setter returns the builder; unset values keep the defaults below. */
    public static class Builder {
        private boolean textSizeIsdp = false;
        private boolean dialogTheme = false;
        private int dialogWidth, dialogHeight, dialogOffsetX, dialogOffsetY;
        private boolean dialogBottom = false;
        private boolean fullScreen = false;
        private Drawable authBGImg;
        private final List<CLCustomViewSetting> customViews = new ArrayList<>();
        private boolean navReturnImgHidden = false;
        private String navText = "";
        private boolean sloganHidden = false;
        private int logoWidth, logoHeight;
        private int numFieldOffsetY = 80, numFieldHeight = 40, numberSize = 18;
        private boolean numberBold = false;
        private int numberColor = 0xFF333333;
        private boolean privacyActivityEnabled = true;
        private final List<ConfigPrivacyBean> morePrivacy = new ArrayList<>();
        private String privacyTextFirst = "同意", privacyTextSecond = "和", privacyTextThird = "、",
                privacyTextFourth = "", privacyTextEnd = "并授权获取本机号码";
        private int privacyOffsetX = 30, privacyOffsetY = 200;
        private boolean privacyState = false;
        private boolean privacyOffsetGravityLeft = false;
        private int privacyBaseColor = 0xFF666666, privacyLinkColor = 0xFF1A66D9, privacyTextSize = 12;
        private boolean checkBoxTipDisable = false;
        private int checkBoxOffsetX, checkBoxOffsetY;
        private int checkBoxMarginLeft, checkBoxMarginTop, checkBoxMarginRight, checkBoxMarginBottom;
        private Drawable checkedImg, uncheckedImg;
        private int logBtnOffsetY = 140, logBtnWidth = 0, logBtnHeight = 45;
        private String logBtnText = "本机号码一键登录";
        private boolean logBtnTextBold = false;
        private int logBtnTextColor = 0xFFFFFFFF, logBtnTextSize = 16;
        private Drawable logBtnImg;
        private View loadingView;

        /** true: text sizes are dp; false (default): px. */
        public Builder setTextSizeIsdp(boolean isDp) {
            textSizeIsdp = isDp;
            return this;
        }

        /** Shows the page as a window of width x height dp, moved by offsetX/offsetY dp, centred or at the bottom. */
        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) {
            dialogTheme = isDialog;
            dialogWidth = width;
            dialogHeight = height;
            dialogOffsetX = offsetX;
            dialogOffsetY = offsetY;
            dialogBottom = isBottom;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setAuthBGImgPath(Drawable background) {
            authBGImg = background;
            return this;
        }

        public Builder addCustomView(CLCustomViewSetting setting) {
            if (setting != null) customViews.add(setting);
            return this;
        }

        public Builder setNavReturnImgHidden(boolean hidden) {
            navReturnImgHidden = hidden;
            return this;
        }

        public Builder setNavText(String text) {
            navText = text;
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            sloganHidden = hidden;
            return this;
        }

        public Builder setLogoWidth(int widthDp) {
            logoWidth = widthDp;
            return this;
        }

        public Builder setLogoHeight(int heightDp) {
            logoHeight = heightDp;
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetDp) {
            numFieldOffsetY = offsetDp;
            return this;
        }

        public Builder setNumFieldHeight(int heightDp) {
            numFieldHeight = heightDp;
            return this;
        }

        public Builder setNumberSize(int size) {
            numberSize = size;
            return this;
        }

        public Builder setNumberBold(boolean bold) {
            numberBold = bold;
            return this;
        }

        public Builder setNumberColor(int color) {
            numberColor = color;
            return this;
        }

        /** false: a tapped privacy entry only reaches the PricacyOnClickListener; true: the page also opens its address. */
        public Builder setPrivacyActivityEnabled(boolean enabled) {
            privacyActivityEnabled = enabled;
            return this;
        }

        public Builder setMorePrivacy(List<ConfigPrivacyBean> privacy) {
            morePrivacy.clear();
            if (privacy != null) {
                for (ConfigPrivacyBean bean : privacy) {
                    if (bean != null) morePrivacy.add(bean);
                }
            }
            return this;
        }

        /**
         * first: before the privacy entries; end: after them. second, third and fourth are kept for joining
         * named policies that the stand-in page does not have (the entries' own midStr joins them).
         */
        public Builder setPrivacyText(String first, String second, String third, String fourth, String end) {
            privacyTextFirst = first;
            privacyTextSecond = second;
            privacyTextThird = third;
            privacyTextFourth = fourth;
            privacyTextEnd = end;
            return this;
        }

        /** Left and right margin of the privacy row, dp. */
        public Builder setPrivacyOffsetX(int offsetDp) {
            privacyOffsetX = offsetDp;
            return this;
        }

        public Builder setPrivacyOffsetY(int offsetDp) {
            privacyOffsetY = offsetDp;
            return this;
        }

        /** The checkbox's initial state. */
        public Builder setPrivacyState(boolean checked) {
            privacyState = checked;
            return this;
        }

        public Builder setPrivacyOffsetGravityLeft(boolean left) {
            privacyOffsetGravityLeft = left;
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            privacyBaseColor = baseColor;
            privacyLinkColor = linkColor;
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            privacyTextSize = size;
            return this;
        }

        /** true: login with the box unchecked shows no tip. */
        public Builder setCheckBoxTipDisable(boolean disable) {
            checkBoxTipDisable = disable;
            return this;
        }

        public Builder setcheckBoxOffsetXY(int offsetXDp, int offsetYDp) {
            checkBoxOffsetX = offsetXDp;
            checkBoxOffsetY = offsetYDp;
            return this;
        }

        public Builder setCheckBoxMargin(int leftDp, int topDp, int rightDp, int bottomDp) {
            checkBoxMarginLeft = leftDp;
            checkBoxMarginTop = topDp;
            checkBoxMarginRight = rightDp;
            checkBoxMarginBottom = bottomDp;
            return this;
        }

        public Builder setCheckedImgPath(Drawable checked) {
            checkedImg = checked;
            return this;
        }

        public Builder setUncheckedImgPath(Drawable unchecked) {
            uncheckedImg = unchecked;
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetDp) {
            logBtnOffsetY = offsetDp;
            return this;
        }

        /** dp; 0 or less: as wide as the page less 30dp on each side. */
        public Builder setLogBtnWidth(int widthDp) {
            logBtnWidth = widthDp;
            return this;
        }

        public Builder setLogBtnHeight(int heightDp) {
            logBtnHeight = heightDp;
            return this;
        }

        public Builder setLogBtnText(String text) {
            logBtnText = text;
            return this;
        }

        public Builder setLogBtnTextBold(boolean bold) {
            logBtnTextBold = bold;
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            logBtnTextColor = color;
            return this;
        }

        public Builder setLogBtnTextSize(int size) {
            logBtnTextSize = size;
            return this;
        }

        public Builder setLogBtnImgPath(Drawable background) {
            logBtnImg = background;
            return this;
        }

        /** Shown over the page while the login is being answered. */
        public Builder setLoadingView(View view) {
            loadingView = view;
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
