// Stand-in for the Pangle mediation adapter of Google Mobile Ads: keeps and logs the PA consent it is given.
package com.google.ads.mediation.pangle;

import android.util.Log;

public class PangleMediationAdapter {
    private static Integer paConsent;

    public static void setPAConsent(int consent) {
        paConsent = consent;
        Log.i("PangleMediationAdapter", "setPAConsent(" + consent + ")");
    }

    public static Integer getPAConsent() {
        return paConsent;
    }
}
