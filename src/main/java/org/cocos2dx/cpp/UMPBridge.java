/*
 * Runs the UMP consent flow and the privacy options form, and reports each outcome to native code
 * through callbacks posted with AdsNativeCallbacks. All state is static and shared between
 * activity instances. Each flow takes a new operation number, and every asynchronous callback
 * passes through isCurrent, so results from a replaced activity or an older flow are dropped.
 * formInProgress lets only one form run at a time. finish applies US privacy settings, refreshes
 * privacyOptionsRequired and records in AdsStartupState whether ads may be requested.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

class UMPBridge {

    /**
     * Lets onDestroy tell whether this instance still owns the static state or a newer activity
     * has taken over.
     */
    private final Cocos2dxActivity ownerActivity;
    private static volatile Cocos2dxActivity mActivity = null;
    private static ConsentInformation mConsentInformation = null;
    private static volatile boolean privacyOptionsRequired = false;
    // Incremented per operation so callbacks of earlier operations are ignored
    private static volatile long operation = 0;
    /**
     * Set when a flow starts and cleared by finish, the constructor and onDestroy. While it is
     * set, requestConsent returns silently and showPrivacyOptions reports failure.
     */
    private static boolean formInProgress = false;
    /**
     * True while a privacy options form awaits its result. Whichever of finish or cancelPrivacy
     * clears it posts privacyOptionsCallback once.
     */
    private static boolean privacyPending = false;
    /**
     * Lets onActivityReady rerun consent only after the game has asked for consent at least once.
     */
    private static volatile boolean consentEverRequested = false;

    UMPBridge(Cocos2dxActivity activity) {
        ownerActivity = activity;
        // Runs before mActivity changes, so a privacy request left open by the previous activity
        // gets a failure callback. The increment below then voids that activity's callbacks.
        cancelPrivacy();
        mActivity = activity;
        operation++;
        formInProgress = false;

        mConsentInformation = UserMessagingPlatform.getConsentInformation(activity);
        updatePrivacyOptions();
    }

    public static native void formCallback(boolean failed);

    public static native void activityConsentCallback(boolean failed);

    public static native void privacyOptionsCallback(boolean failed);

    public static boolean canRequestAds() {
        return AdsStartupState.SHARED.consentAllowsAds();
    }

    private static void cancelPrivacy() {
        if (!privacyPending) return;
        privacyPending = false;
        AdsNativeCallbacks.post(() -> privacyOptionsCallback(true));
    }

    /**
     * If applying the US privacy settings fails, that counts as a form failure. Ads are allowed
     * only when both the privacy settings were applied and UMP reports that ads can be requested.
     */
    private static void finish(Cocos2dxActivity activity, long operationID, boolean formFailed, boolean privacyForm, boolean consentRefresh) {
        if (!isCurrent(activity, operationID)) return;

        boolean privacyApplied;
        try {
            privacyApplied = USPrivacy.apply(activity);
        } catch (RuntimeException | LinkageError privacyFailure) {
            Log.d("ExitsUMP", "Privacy settings failed; ads remain blocked");
            privacyApplied = false;
        }
        final boolean privacyFormFailed = formFailed || !privacyApplied;
        updatePrivacyOptions();
        AdsStartupState.SHARED.completeConsent(
                privacyApplied && mConsentInformation.canRequestAds());
        formInProgress = false;
        Log.d("ExitsUMP", "Consent finished; requestAllowed=" + canRequestAds() + ", error=" + formFailed);
        // A privacy form answers only if the request is still pending. Otherwise cancelPrivacy has
        // already sent the failure.
        if (privacyForm) {
            if (privacyPending) {
                privacyPending = false;
                AdsNativeCallbacks.post(() -> privacyOptionsCallback(privacyFormFailed));
            }
        } else {
            // The posted task checks isCurrent again because another flow or activity may have
            // taken over before it runs. consentRefresh picks activityConsentCallback for flows
            // started by onActivityReady, and formCallback otherwise.
            AdsNativeCallbacks.post(() -> {
                if (!isCurrent(activity, operationID)) return;
                if (consentRefresh) {
                    activityConsentCallback(privacyFormFailed);
                } else {
                    formCallback(privacyFormFailed);
                }
            });
        }
    }

    public static boolean isAvailableForm() {
        return privacyOptionsRequired;
    }

    private static boolean isCurrent(Cocos2dxActivity activity, long operationID) {
        // All three must hold: same activity as stored, no newer operation, and the activity still
        // active as seen by BannerBridge.
        return activity == mActivity && operationID == operation && BannerBridge.isActiveActivity(activity);
    }

    public static boolean isPrivacyOptionsRequired() {
        return privacyOptionsRequired;
    }

    static void onActivityReady() {
        // Passes true so the result goes to activityConsentCallback instead of formCallback.
        if (consentEverRequested) requestConsent(true);
    }

    private static void requestConsent(boolean activityConsent) {
        // Read before posting, so if the activity changes before the UI thread runs the task, the
        // check below rejects it.
        Cocos2dxActivity activity = mActivity;
        BannerBridge.runOnUiThread(() -> {
            if (!BannerBridge.isActiveActivity(activity) || activity != mActivity
                    || formInProgress) return;

            formInProgress = true;
            // The number is taken before the asynchronous requests start, so their callbacks can
            // be matched to this flow.
            long operationID = ++operation;
            BannerBridge.invalidateAdsForPrivacyChange();
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
            // Runs in two stages: refresh consent info, then show the form only if UMP requires
            // it. An error in either stage ends in finish. A refresh error always counts as
            // failed.
            mConsentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> {
                        if (!isCurrent(activity, operationID)) return;
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                (FormError loadAndShowError) -> {
                                    if (!isCurrent(activity, operationID)) return;
                                    finish(activity, operationID, loadAndShowError != null, false, activityConsent);
                                });
                    },
                    (FormError requestConsentError) -> {
                        if (!isCurrent(activity, operationID)) return;
                        finish(activity, operationID, true, false, activityConsent);
                    });
        });
    }

    public static void requestConsentForm() {
        consentEverRequested = true;
        requestConsent(false);
    }

    public static void showPrivacyOptions() {
        Cocos2dxActivity activity = mActivity;
        // Every path answers with privacyOptionsCallback: at once with failure when another form
        // is running, when options are not required, or when a full-screen ad is showing.
        BannerBridge.runOnUiThread(() -> {
            if (!BannerBridge.isActiveActivity(activity) || activity != mActivity) {
                AdsNativeCallbacks.post(() -> privacyOptionsCallback(true));
                return;
            }
            if (formInProgress || !privacyOptionsRequired
                    || AppOpenManager.isFullScreenAdShowing()) {
                AdsNativeCallbacks.post(() -> privacyOptionsCallback(true));
                return;
            }
            formInProgress = true;
            privacyPending = true;
            long operationID = ++operation;
            BannerBridge.invalidateAdsForPrivacyChange();
            UserMessagingPlatform.showPrivacyOptionsForm(
                    activity,
                    (FormError showError) -> {
                        if (!isCurrent(activity, operationID)) return;
                        finish(activity, operationID, showError != null, true, false);
                    });
        });
    }

    private static void updatePrivacyOptions() {
        // Checks for null so the value stays false after onDestroy has cleared the consent info.
        privacyOptionsRequired = mConsentInformation != null
                && mConsentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void onDestroy() {
        // An older activity destroyed after a newer one was created must not clear the newer
        // activity's state.
        if (mActivity != ownerActivity) return;
        cancelPrivacy();
        operation++;
        formInProgress = false;
        mActivity = null;
        mConsentInformation = null;
        privacyOptionsRequired = false;
    }
}
