/*
 * Sets AppLovin's privacy flags through one process-wide instance, whose IDependency forwards to
 * AppLovinPrivacySettings. The age-restricted flag is forwarded on every call. The consent flag
 * can only be set to false and is never set back.
 */
package jp.lorlevik.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinPrivacySettings;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

class LorlevikRewardedVideoAppLovinManager {

    private static final String TAG = "LorlevikRewardedVideoAppLovinManager";
    private static final LorlevikRewardedVideoAppLovinManager instance =
            new LorlevikRewardedVideoAppLovinManager(new LorlevikRewardedVideoAppLovinManager.IDependency() {
                @Override
                public void logDebug(@NonNull String msg) {
                    LorlevikInternalLog.d(TAG, msg);
                }

                @Override
                public void setIsAgeRestrictedUser(@NonNull Context context, boolean isAgeRestrictedUser) {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrictedUser, context);
                }

                @Override
                public void setHasUserConsent(@NonNull Context context, boolean hasConsent) {
                    AppLovinPrivacySettings.setHasUserConsent(hasConsent, context);
                }
            });

    private final IDependency dependencies;

    LorlevikRewardedVideoAppLovinManager(@NonNull IDependency dependencies) {
        this.dependencies = dependencies;
    }

    static LorlevikRewardedVideoAppLovinManager getInstance() {
        return instance;
    }

    /**
     * Becomes true the first time consent is withheld and never resets for this instance. The
     * static instance keeps it for the life of the process.
     */
    private boolean userConsentFlagAlreadyDefined = false;

    /**
     * Forwards the flag on every call, so false clears an earlier true.
     */
    void setChildDirectedTreatmentRequired(@NonNull Context context, boolean isChildDirectedTreatmentRequired) {
        dependencies.setIsAgeRestrictedUser(context, isChildDirectedTreatmentRequired);
    }

    /**
     * Only an under-age user changes anything: consent is set to false. A later call with false
     * makes no AppLovin call and only logs. So after true and then false, the consent flag stays
     * false.
     */
    void setUnderAgeOfConsentIfCan(@NonNull Context context, boolean isUnderAgeOfConsent) {
        if (isUnderAgeOfConsent) {
            dependencies.setHasUserConsent(context, false);
            userConsentFlagAlreadyDefined = true;
        } else {
            if (userConsentFlagAlreadyDefined) {
                dependencies.logDebug("AppLovin is can't reset `isUnderAgeOfConsent` flag.");
            }
        }
    }

    interface IDependency {
        void setIsAgeRestrictedUser(@NonNull Context context, boolean isAgeRestrictedUser);
        void setHasUserConsent(@NonNull Context context, boolean hasUserConsent);
        void logDebug(@NonNull String msg);
    }

}
