// Stand-in for the Google Mobile Ads SDK's MobileAds: initialization completes on the main looper,
// and the request configuration is kept.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdsStandIn.post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }), 0);
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
