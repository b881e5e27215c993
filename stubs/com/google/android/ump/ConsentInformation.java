// Stand-in for Google's User Messaging Platform consent information. Consent is required in the
// EEA, the UK and Switzerland, taken from the device's locale; the user's answer and the region's
// requirement are kept in the app's SharedPreferences, as the real SDK keeps them across launches.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class ConsentInformation {
    private static final List<String> CONSENT_REGION = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");
    private static final String REQUIRED = "required";
    private static final String GIVEN = "given";

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * The parameters and the failure listener go unused in this stub: consent counts as required
     * from the locale's country alone, and success is always posted. The real SDK asks Google's
     * servers and can report a FormError.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        String country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
        preferences.edit().putBoolean(REQUIRED, CONSENT_REGION.contains(country)).apply();
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        return preferences.contains(REQUIRED) && (!isConsentRequired() || isConsentGiven());
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (!preferences.contains(REQUIRED)) return PrivacyOptionsRequirementStatus.UNKNOWN;
        return isConsentRequired() ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    boolean isConsentRequired() {
        return preferences.getBoolean(REQUIRED, false);
    }

    boolean isConsentGiven() {
        return preferences.getBoolean(GIVEN, false);
    }

    void setConsentGiven(boolean given) {
        preferences.edit().putBoolean(GIVEN, given).apply();
    }
}
