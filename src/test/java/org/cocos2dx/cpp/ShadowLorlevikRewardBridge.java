package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the game's C++ side of LorlevikRewardBridge's native methods. */
@Implements(LorlevikRewardBridge.class)
public class ShadowLorlevikRewardBridge {
    @Implementation
    protected static void didClose(boolean completed) {
        NativeCalls.record("LorlevikRewardBridge.didClose", completed);
    }

    @Implementation
    protected static void didStart() {
        NativeCalls.record("LorlevikRewardBridge.didStart");
    }
}
