package org.cocos2dx.cpp;

/**
 * Whether the finished consent flow allows ad requests. Nothing is allowed until consent has
 * been completed once.
 */
final class AdsStartupState {
    static final AdsStartupState SHARED = new AdsStartupState();
    private volatile boolean consentAllowsAds = false;

    boolean consentAllowsAds() {
        return consentAllowsAds;
    }

    void completeConsent(boolean allowsAds) {
        consentAllowsAds = allowsAds;
    }
}
