/*
 * Reads the GPP signals that a consent tool left in the default SharedPreferences, asks
 * USPrivacyPolicy for a decision, and pushes it to the AppLovin, Pangle and Meta Audience Network
 * SDKs. A stored flag keeps a restriction in force once it has been applied, until an unrestricted
 * decision is applied successfully. apply returns false only when an SDK call throws, and
 * UMPBridge.finish then keeps ads blocked.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;
import com.google.ads.mediation.pangle.PangleMediationAdapter;

import java.util.Map;

public final class USPrivacy {
    private static final String RESTRICTION_KEY = "ExitsUSPrivacyRestrictionApplied";

    private USPrivacy() {
    }

    public static boolean apply(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // getAll hands over the values with their stored types, and evaluate checks those types
        // itself.
        Map<String, ?> values = preferences.getAll();
        USPrivacyPolicy.Decision decision = USPrivacyPolicy.evaluate(
                values.get("IABGPP_GppSID"),
                values.get("IABGPP_HDR_GppString"));
        // With no signal now but a restriction applied earlier, the restriction is kept. For
        // example, GPP keys that have been removed still give a restricted decision with reason
        // "retained_restriction".
        if (!decision.apply
                && Boolean.TRUE.equals(values.get(RESTRICTION_KEY))) {
            decision = new USPrivacyPolicy.Decision(true, true, "retained_restriction");
        }
        if (decision.apply) {
            // The flag is written before any SDK call, so a failure partway through still leaves
            // the restriction remembered.
            preferences.edit().putBoolean(RESTRICTION_KEY, true).apply();
            // Each SDK has its own try, so one failure does not skip the others.
            boolean applied = true;
            try {
                AppLovinPrivacySettings.setDoNotSell(
                        decision.restricted, context.getApplicationContext());
            } catch (RuntimeException | LinkageError appLovinFailure) {
                applied = false;
            }
            try {
                PangleMediationAdapter.setPAConsent(decision.restricted ? 0 : 1);
            } catch (RuntimeException | LinkageError pangleFailure) {
                applied = false;
            }
            try {
                AdSettings.setDataProcessingOptions(
                        decision.restricted ? new String[]{"LDU"} : new String[0], 0, 0);
            } catch (RuntimeException | LinkageError facebookFailure) {
                applied = false;
            }
            if (!applied) {
                Log.i("ExitsAdsPrivacy", "US ad privacy policy: sdk_apply_failed");
                return false;
            }
            // The flag is cleared only for an unrestricted decision after all three SDKs accepted
            // it.
            if (!decision.restricted) {
                preferences.edit().remove(RESTRICTION_KEY).apply();
            }
        }
        Log.i("ExitsAdsPrivacy", "US ad privacy policy: " + decision.reason);
        // Also returns true when the decision does not apply, meaning no signal and no prior
        // restriction, in which case no SDK was touched.
        return true;
    }
}
