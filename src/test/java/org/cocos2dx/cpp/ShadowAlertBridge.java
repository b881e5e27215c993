package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the game's C++ side of AlertBridge's native method. */
@Implements(AlertBridge.class)
public class ShadowAlertBridge {
    @Implementation
    protected static void alertClosedCPP(int alertTag, int button) {
        NativeCalls.record("AlertBridge.alertClosedCPP", alertTag, button);
    }
}
