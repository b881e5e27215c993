/*
 * Records UMPBridge's three consent callbacks in NativeCalls.calls together with their failed
 * flag, such as "UMPBridge.formCallback(false)". UMPBridgeTest compares these lines to tell which
 * request finished and whether it failed.
 */
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the game's C++ side of UMPBridge's native methods. */
@Implements(UMPBridge.class)
public class ShadowUMPBridge {
    @Implementation
    protected static void formCallback(boolean failed) {
        NativeCalls.record("UMPBridge.formCallback", failed);
    }

    @Implementation
    protected static void activityConsentCallback(boolean failed) {
        NativeCalls.record("UMPBridge.activityConsentCallback", failed);
    }

    @Implementation
    protected static void privacyOptionsCallback(boolean failed) {
        NativeCalls.record("UMPBridge.privacyOptionsCallback", failed);
    }
}
