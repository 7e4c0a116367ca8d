// Stand-in for Shanyan's OpenLoginAuthListener: 1000 once the auth page is created, another code if it cannot open.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
