// Stand-in for Shanyan's ActionListener: clicks on the auth page's privacy checkbox and login button.
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    int TYPE_CHECKBOX = 2;
    int TYPE_LOGIN = 3;
    int CODE_UNCHECKED = 0;
    int CODE_CHECKED = 1;

    void ActionListner(int type, int code, String message);
}
