// Stand-in for the TapTap update SDK's callback, called when the update prompt is dismissed or nothing is offered.
package com.taptap.services.update;

@FunctionalInterface
public interface TapUpdateCallback {
    void onCancel();
}
