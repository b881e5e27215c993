/*
 * Replaces AdmobRewardBridge's native callbacks under Robolectric, so each call appends one line
 * to NativeCalls.calls instead of reaching game code. For example, didFail(3) is recorded as
 * "AdmobRewardBridge.didFail(3)" and didStart as "AdmobRewardBridge.didStart()".
 */
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the game's C++ side of AdmobRewardBridge's native methods. */
@Implements(AdmobRewardBridge.class)
public class ShadowAdmobRewardBridge {
    @Implementation
    protected static void didClose(boolean completed) {
        NativeCalls.record("AdmobRewardBridge.didClose", completed);
    }

    @Implementation
    protected static void didFail(int errorCode) {
        NativeCalls.record("AdmobRewardBridge.didFail", errorCode);
    }

    @Implementation
    protected static void didStart() {
        NativeCalls.record("AdmobRewardBridge.didStart");
    }

    @Implementation
    protected static void didLoadSuccess() {
        NativeCalls.record("AdmobRewardBridge.didLoadSuccess");
    }
}
