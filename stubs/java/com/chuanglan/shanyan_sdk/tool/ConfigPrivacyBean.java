// Stand-in for Shanyan's ConfigPrivacyBean: a privacy entry of the auth page and the text shown after it.
package com.chuanglan.shanyan_sdk.tool;

public class ConfigPrivacyBean {
    public final String text, url;
    public String midStr = "、";

    public ConfigPrivacyBean(String text, String url) {
        this.text = text;
        this.url = url;
    }
}
