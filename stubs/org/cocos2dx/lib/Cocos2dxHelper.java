// Stand-in for the cocos2d-x engine's helper: runOnGLThread goes through the current Cocos2dxActivity.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxActivity.getContext().runOnGLThread(runnable);
    }
}
