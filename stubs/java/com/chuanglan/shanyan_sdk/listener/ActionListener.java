// Stand-in for the Shanyan one-key login SDK's ActionListener: clicks on the auth page's privacy
// checkbox and login button.
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    /** type: the privacy checkbox was clicked; code is its new state. */
    int TYPE_CHECKBOX = 2;
    /** type: the login button was clicked; code is the checkbox state at that moment. */
    int TYPE_LOGIN = 3;
    /** code: the privacy checkbox is unchecked. */
    int CODE_UNCHECKED = 0;
    /** code: the privacy checkbox is checked. */
    int CODE_CHECKED = 1;

    void ActionListner(int type, int code, String message);
}
