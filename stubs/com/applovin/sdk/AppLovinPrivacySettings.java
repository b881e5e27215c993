// Stand-in for the AppLovin SDK's privacy settings: keeps and logs the "do not sell" flag it is given.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    private static Boolean doNotSell;

    public static void setDoNotSell(boolean isDoNotSell, Context context) {
        doNotSell = isDoNotSell;
        Log.i("AppLovinPrivacySettings", "setDoNotSell(" + isDoNotSell + ")");
    }

    public static Boolean isDoNotSell() {
        return doNotSell;
    }
}
