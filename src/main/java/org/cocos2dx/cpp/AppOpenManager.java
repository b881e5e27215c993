package org.cocos2dx.cpp;

/**
 * Knows whether an interstitial or rewarded ad of the bridges is on screen: their shown and
 * dismissed callbacks set and clear the flag.
 */
public class AppOpenManager {
    static volatile boolean fullScreenAdShowing = false;

    static boolean isFullScreenAdShowing() {
        return fullScreenAdShowing;
    }
}
