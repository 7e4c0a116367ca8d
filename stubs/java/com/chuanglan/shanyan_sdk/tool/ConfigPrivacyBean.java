// Stand-in for the Shanyan one-key login SDK's ConfigPrivacyBean: one privacy entry of the auth page
// (shown name, address, and the text joining it to what follows).
package com.chuanglan.shanyan_sdk.tool;

public class ConfigPrivacyBean {
    /** The joining text an entry gets unless told otherwise. */
    public static final String DEFAULT_MID_STR = "、";

    private String text;
    private String url;
    private String midStr = DEFAULT_MID_STR;

    public ConfigPrivacyBean(String text, String url) {
        this.text = text;
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The text shown right after this entry's name. */
    public String getMidStr() {
        return midStr;
    }

    public void setMidStr(String midStr) {
        this.midStr = midStr;
    }

    @Override
    public String toString() {
        return "ConfigPrivacyBean{text=" + text + ", url=" + url + ", midStr=" + midStr + "}";
    }
}
