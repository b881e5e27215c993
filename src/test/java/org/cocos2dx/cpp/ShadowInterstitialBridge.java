package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the game's C++ side of InterstitialBridge's native method. */
@Implements(InterstitialBridge.class)
public class ShadowInterstitialBridge {
    @Implementation
    protected static void didClose(boolean completed) {
        NativeCalls.record("InterstitialBridge.didClose", completed);
    }
}
