/*
 * Turns primitives and UTF-8 byte arrays into Java objects with static methods, each returning a
 * boxed value or a new String. The constructor writes the activity and GL-thread flag into static
 * fields, so each new instance replaces them for every caller.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ValueToObjectBridge {

    private static final String LOG_TAG = "ValueToObject_Test";

    private static Cocos2dxActivity mActivity;
    private static boolean useGLThread;

    public ValueToObjectBridge(Cocos2dxActivity activity) {
        ValueToObjectBridge.mActivity = activity;
        ValueToObjectBridge.useGLThread = true;
    }
    public static void log(String message){
        Log.d(LOG_TAG, message);
    }

    /**
     * Autoboxing yields a Boolean here; the int, float and double variants likewise yield Integer,
     * Float and Double.
     */
    static public Object transBool(boolean param) {
        return param;
    }
    static public Object transInt(int param) {
        return param;
    }
    static public Object transFloat(float param) {
        return param;
    }
    static public Object transDouble(double param) {
        return param;
    }
    static public Object transSafeString(byte[] param) {
        // UTF8 変換
        return new String(param, StandardCharsets.UTF_8);
    }
}
