package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxHelper;

/** Hands native callbacks to the engine's GL thread, where the C++ side expects them. */
final class AdsNativeCallbacks {
    private AdsNativeCallbacks() {
    }

    static void post(Runnable callback) {
        Cocos2dxHelper.runOnGLThread(callback);
    }
}
