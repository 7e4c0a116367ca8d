// Stand-in for Shanyan's PricacyOnClickListener: a privacy entry on the auth page was tapped.
package com.chuanglan.shanyan_sdk.listener;

public interface PricacyOnClickListener {
    void onClick(String url, String name);
}
