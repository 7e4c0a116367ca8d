// Stand-in for the Shanyan one-key login SDK's OneKeyLoginListener: the answer of the auth page's login
// (1000 with {"token": ...} once the user logs in, 1011 when the user leaves the page).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
