// Stand-in for the cocos2d-x engine's activity: no GL surface or renderer here. runOnGLThread posts
// the Runnable to the main looper, where the engine would queue it on its GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Cocos2dxActivity getContext() {
        return sContext;
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
