/*
 * Routes AdColony rewarded-video callbacks to per-zone listeners through one shared instance.
 * AdColony is configured again only when the zone IDs or targeting change. One interstitial
 * listener and one reward listener serve every request, and each callback forwards its event to
 * the listener registered for its zone ID. Callers register with addListener before load so that
 * fill, open, close, click, expiry and reward events for that zone have a receiver. Every AdColony
 * static call goes through an IDependency, so tests can supply their own.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikUtils;

class LorlevikRewardedVideoAdColonyManager {

    private static final String TAG = "LorlevikRewardedVideoAdColonyManager";
    /**
     * Built during class initialization with the default dependencies, so every caller of
     * getInstance shares one listener map and one last-configured state.
     */
    private static final LorlevikRewardedVideoAdColonyManager sInstance = newInstance();

    private static final String KEY_ADCOLONY_APPOPTIONS_APP_ID = "app_id";
    /**
     * Passed verbatim as the GDPR consent string whenever targeting reports the user as under the
     * age of consent.
     */
    private static final String GDPR_TC_STRING = "0";
    /**
     * One event to deliver, applied to whichever listener is registered for the callback's zone.
     */
    private interface IListenerTask {
        void exec(IListener listener);
    }

    @NonNull private final IDependency deps;
    /**
     * Zone IDs and targeting from the last reconfigureIfNeeded call that ran configure. They are
     * null until then, so the first call always configures.
     */
    @Nullable private String[] mLastConfiguredAllZoneIds = null;
    @Nullable private LorlevikAdRequestTargeting mLastConfiguredTargeting = null;

    private LorlevikRewardedVideoAdColonyManager(@NonNull IDependency deps) {
        this.deps = deps;

        // mListeners is assigned by its field initializer before this body runs, so these
        // callbacks can always read it. Each one takes the zone ID from the ad or zone it receives
        // and forwards only if a listener is registered for that zone.
        mGlobalInterstitialListener = new AdColonyInterstitialListener(){
            @Override
            public void onClicked(AdColonyInterstitial ad) {
                super.onClicked(ad);
                execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onClicked();
                    }
                });
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onClosed();
                    }
                });
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                super.onExpiring(ad);
                execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onExpiring();
                    }
                });
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                super.onOpened(ad);
                execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onOpened();
                    }
                });
            }

            @Override
            public void onRequestFilled(final AdColonyInterstitial ad) {
                execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onRequestFilled(ad);
                    }
                });
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                execWithListenerIfExists(zone.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onRequestNotFilled();
                    }
                });
            }
        };

        mGlobalRewardListener = new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                // Rewards that AdColony reports as unsuccessful are dropped, so onReward reaches
                // the zone listener only for successful ones.
                if (!reward.success()) {
                    return;
                }

                execWithListenerIfExists(reward.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onReward();
                    }
                });
            }
        };
    }

    /**
     * Created once per manager and reused for every request and for AdColony's global reward slot.
     * This lets addListener check by identity whether its reward listener is still installed.
     */
    @VisibleForTesting @NonNull
    final AdColonyInterstitialListener mGlobalInterstitialListener;
    @VisibleForTesting @NonNull
    final AdColonyRewardListener mGlobalRewardListener;
    /**
     * Zone ID to listener, one per zone, so a second addListener for the same zone replaces the
     * first.
     */
    @VisibleForTesting @NonNull
    final Map<String, IListener> mListeners = new HashMap<>();

    static LorlevikRewardedVideoAdColonyManager getInstance() {
        return sInstance;
    }

    private static LorlevikRewardedVideoAdColonyManager newInstance() {
        return newInstance(new LorlevikRewardedVideoAdColonyManager.DefaultDependencies());
    }

    @VisibleForTesting
    static LorlevikRewardedVideoAdColonyManager newInstance(@NonNull LorlevikRewardedVideoAdColonyManager.IDependency deps) {
        return new LorlevikRewardedVideoAdColonyManager(deps);
    }

    /**
     * Starts from createEmptyAppOptions with the test-mode flag, which is all that is set for null
     * targeting. Otherwise the hashed user ID is set. An under-age user marks GDPR as required
     * with GDPR_TC_STRING, and a child-directed user marks COPPA as required. Both can apply at
     * once.
     */
    @VisibleForTesting
    AdColonyAppOptions createConfiguredAppOptions(boolean testMode,
            @Nullable LorlevikAdRequestTargeting targeting) {
        AdColonyAppOptions options = createEmptyAppOptions().setTestModeEnabled(testMode);
        if (targeting == null) {
            return options;
        }
        options = options.setUserID(targeting.getHashedUserId());
        if (targeting.isUnderAgeOfConsent()) {
            options = options.setPrivacyFrameworkRequired("GDPR", true)
                    .setPrivacyConsentString("GDPR", GDPR_TC_STRING);
        }
        if (targeting.isChildDirectedTreatmentRequired()) {
            options = options.setPrivacyFrameworkRequired("COPPA", true);
        }
        return options;
    }

    /**
     * After storing the listener, makes sure AdColony's global reward listener is this manager's.
     * Any other non-null listener is replaced after a warning. Returns true if ours was already
     * installed, otherwise the result of setRewardListener. The map entry stays even when that
     * result is false.
     */
    boolean addListener(String zoneId, IListener listener) {
        mListeners.put(zoneId, listener);
        AdColonyRewardListener cur = this.deps.getRewardListener();
        if (cur != mGlobalRewardListener) {
            if (cur != null) {
                LorlevikInternalLog.w(TAG, "Different `AdColony::getRewardListener` was detected. Will be overwritten.");
            }
            return this.deps.setRewardListener(mGlobalRewardListener);
        }
        return true;
    }

    /**
     * NOTE: for testing
     */
    @VisibleForTesting
    AdColonyAppOptions createEmptyAppOptions() {
        return new AdColonyAppOptions();
    }

    /**
     * NOTE: for testing
     */
    @VisibleForTesting
    Object getCurrentConfiguredAppId() {
        // Reads app_id from the options AdColony currently holds. It is used only after a failed
        // configure, to tell whether a different app ID is already in place.
        return AdColony.getAppOptions().getOption(KEY_ADCOLONY_APPOPTIONS_APP_ID);
    }

    /**
     * The request uses the shared interstitial listener, so its outcome reaches the caller only
     * through the listener registered for zoneId with addListener.
     */
    boolean load(String zoneId, AdColonyAdOptions adOptions) {
        return this.deps.requestInterstitial(zoneId, mGlobalInterstitialListener, adOptions);
    }

    /**
     * Zone IDs are compared element by element, so passing {"a","b"} twice does nothing the second
     * time, while {"b","a"} configures again. verboseLogging and testMode are unboxed, so they
     * must be non-null.
     */
    void reconfigureIfNeeded(String adColonyAppId, String[] allZoneIds, Activity activity,
            Boolean verboseLogging, Boolean testMode,
            @Nullable LorlevikAdRequestTargeting targeting) {

        boolean zoneIdsEqual = mLastConfiguredAllZoneIds != null
                && Arrays.equals(allZoneIds, mLastConfiguredAllZoneIds);
        boolean targetingEqual = LorlevikUtils.objectsEquals(mLastConfiguredTargeting, targeting);
        if (zoneIdsEqual && targetingEqual) {
            if (verboseLogging) {
                LorlevikInternalLog.d(TAG, "AllZoneIds and Targeting are same. Do nothing.");
            }
            return;
        }

        AdColonyAppOptions options = createConfiguredAppOptions(testMode, targeting);
        boolean configureResult = this.deps.configureAdColony(activity, options, adColonyAppId, allZoneIds);
        // A failed configure is only logged, and only when the currently configured app_id differs
        // from adColonyAppId. adColonyAppId must be non-null because equals is called on it.
        if (!configureResult) {
            Object curId = getCurrentConfiguredAppId();
            if (!adColonyAppId.equals(curId)) {
                LorlevikInternalLog.w(TAG,
                        "`AdColony::configure` was failed. Different app_id detected: " + curId);
            }
        }
        // Recorded even when configure failed, so an identical later call is skipped rather than
        // retried.
        mLastConfiguredAllZoneIds = allZoneIds;
        mLastConfiguredTargeting = targeting;
    }

    /**
     * Returns whether a listener was found. Events for zones with no listener are dropped without
     * notice.
     */
    private boolean execWithListenerIfExists(String zoneId, IListenerTask task) {
        if (this.mListeners.containsKey(zoneId)) {
            IListener listener = this.mListeners.get(zoneId);
            task.exec(listener);
            return true;
        }
        return false;
    }

    interface IListener {
        void onRequestFilled(AdColonyInterstitial ad);
        void onRequestNotFilled();
        void onOpened();
        void onExpiring();
        void onClosed();
        void onClicked();
        void onReward();
    }

    /**
     * Seam over AdColony's static configure, request and reward-listener calls.
     * DefaultDependencies forwards each method straight to AdColony.
     */
    @VisibleForTesting
    interface IDependency {
        boolean configureAdColony(Activity activity, AdColonyAppOptions options, String adColonyAppId, String[] allSlots);
        boolean requestInterstitial(@NonNull String zoneId, @NonNull AdColonyInterstitialListener listener, AdColonyAdOptions adOptions);
        @Nullable AdColonyRewardListener getRewardListener();
        boolean setRewardListener(@NonNull AdColonyRewardListener rewardListener);
    }


    private static class DefaultDependencies
            implements LorlevikRewardedVideoAdColonyManager.IDependency {

        @Override
        public boolean configureAdColony(Activity activity, AdColonyAppOptions options, String adColonyAppId, String[] allSlots) {
            return AdColony.configure(activity, options, adColonyAppId, allSlots);
        }

        @Override
        public boolean requestInterstitial(@NonNull String zoneId, @NonNull AdColonyInterstitialListener listener, AdColonyAdOptions adOptions) {
            return AdColony.requestInterstitial(zoneId, listener, adOptions);
        }

        @Override
        public @Nullable AdColonyRewardListener getRewardListener() {
            return AdColony.getRewardListener();
        }

        @Override
        public boolean setRewardListener(@NonNull AdColonyRewardListener rewardListener) {
            return AdColony.setRewardListener(rewardListener);
        }
    }
}
