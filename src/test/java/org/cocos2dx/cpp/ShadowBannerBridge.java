package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the game's C++ side of BannerBridge's native method. */
@Implements(BannerBridge.class)
public class ShadowBannerBridge {
    @Implementation
    protected static void callbackConfigure() {
        NativeCalls.record("BannerBridge.callbackConfigure");
    }
}
