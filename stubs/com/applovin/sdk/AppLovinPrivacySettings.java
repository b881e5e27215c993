// Stand-in for the AppLovin SDK's privacy settings: keeps the "do not sell" flag it is given.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static Boolean doNotSell;

    public static void setDoNotSell(boolean isDoNotSell, Context context) {
        doNotSell = isDoNotSell;
    }

    public static Boolean isDoNotSell() {
        return doNotSell;
    }
}
