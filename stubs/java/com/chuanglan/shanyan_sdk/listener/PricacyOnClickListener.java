// Stand-in for the Shanyan one-key login SDK's PricacyOnClickListener: a privacy entry's name was tapped
// on the auth page.
package com.chuanglan.shanyan_sdk.listener;

public interface PricacyOnClickListener {
    /**
     * @param url  the address of the tapped privacy entry
     * @param name the shown name of the tapped privacy entry
     */
    void onClick(String url, String name);
}
