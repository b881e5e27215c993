package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity Android launches. It creates every bridge with itself; the game's C++ side then
 * calls the bridges' static methods.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new NativeBridge(this);
        new AlertBridge(this);
        new ValueToObjectBridge(this);
        new FireBaseBridge(this);
    }
}
