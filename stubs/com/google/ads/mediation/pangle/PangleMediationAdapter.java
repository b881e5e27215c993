// Stand-in for the Pangle mediation adapter of Google Mobile Ads: keeps the PA consent it is given.
package com.google.ads.mediation.pangle;

public class PangleMediationAdapter {
    private static Integer paConsent;

    public static void setPAConsent(int consent) {
        paConsent = consent;
    }

    public static Integer getPAConsent() {
        return paConsent;
    }
}
