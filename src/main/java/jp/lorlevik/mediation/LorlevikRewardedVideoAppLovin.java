/*
 * Adapts AppLovin incentivized interstitials to the mediation's rewarded-video custom event. The
 * constructor checks the zone credential, pushes child-directed and consent flags into the shared
 * AppLovin manager, and builds the interstitial from an SDK instance. load and show then drive
 * that interstitial. One inner listener object receives every AppLovin callback and turns it into
 * status changes and calls on the mediation listener. The SDK objects come from an IDependency, so
 * tests can swap them.
 */
package jp.lorlevik.mediation;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

public class LorlevikRewardedVideoAppLovin extends LorlevikRewardedVideoCustomEvent {
    private static final String TAG = "LorlevikRewardedVideoAppLovin";
    private static final String NAME = "AppLovin";

    /**
     * One object passed as the load, display, playback, click and reward listener, so every
     * AppLovin callback for this instance arrives here.
     */
    @VisibleForTesting
    final AppLovinRewardedVideoListener mAppLovinListener = new AppLovinRewardedVideoListener();
    private final LorlevikRewardedVideoAppLovinManager manager;
    private final AppLovinIncentivizedInterstitial mAppLovinRewardedVideo;

    /**
     * Factory seam over AppLovin object creation. The public constructor supplies an
     * implementation that calls the SDK directly.
     */
    @VisibleForTesting
    interface IDependency {
        @NonNull AppLovinIncentivizedInterstitial createAppLovinRewardedVideo(@NonNull String zoneId, @NonNull AppLovinSdk sdk);
        @NonNull AppLovinSdk getAppLovinSdkInstance(@NonNull String sdkKey,@NonNull AppLovinSdkSettings settings, @NonNull Context context);
        @NonNull AppLovinSdkSettings createSettings(boolean isVerboseLogging);
        void logDebug(String message);
    }

    @VisibleForTesting static final String SDK_KEY = "sdk_key";
    @VisibleForTesting static final String ZONE_KEY = "zone";

    /**
     * Uses the process-wide AppLovin manager and dependencies that call the SDK directly. Debug
     * messages are logged under this class's tag.
     */
    public LorlevikRewardedVideoAppLovin(final Map<String, String> credentials, Activity activity,
            Boolean isTesting, Boolean isVerboseLogging, Listener listener,
            @Nullable LorlevikAdRequestTargeting targeting) {
        this(credentials, activity, isTesting, isVerboseLogging, listener, targeting,
                LorlevikRewardedVideoAppLovinManager.getInstance(),
                new LorlevikRewardedVideoAppLovin.IDependency() {
                    @Override
                    @NonNull
                    public AppLovinIncentivizedInterstitial createAppLovinRewardedVideo(@NonNull String zoneId, @NonNull AppLovinSdk sdk) {
                        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
                    }
                    @Override
                    @NonNull
                    public AppLovinSdk getAppLovinSdkInstance(@NonNull String sdkKey,@NonNull AppLovinSdkSettings settings, @NonNull Context context){
                        return AppLovinSdk.getInstance(sdkKey, settings, context);
                    }
                    @Override
                    @NonNull
                    public AppLovinSdkSettings createSettings(boolean isVerboseLogging) {
                        AppLovinSdkSettings settings = new AppLovinSdkSettings();
                        settings.setVerboseLogging(isVerboseLogging);
                        return settings;
                    }
                    @Override
                    public void logDebug(String message) {
                        LorlevikInternalLog.d(TAG, message);
                    }
                } );
    }

    /**
     * Requires credentials to hold a non-empty zone. A missing key, an empty string or a null
     * value all reach the WRONG_CONFIGURATION throw. With null targeting both privacy flags are
     * treated as false. The SDK instance is built with the application context, not the activity.
     */
    @VisibleForTesting
    LorlevikRewardedVideoAppLovin(final Map<String, String> credentials, Activity activity,
            Boolean isTesting, Boolean isVerboseLogging, Listener listener,
            @Nullable LorlevikAdRequestTargeting targeting,
            @NonNull LorlevikRewardedVideoAppLovinManager manager,
            @NonNull LorlevikRewardedVideoAppLovin.IDependency deps) {
        super(credentials, isTesting, isVerboseLogging, listener, targeting);
        this.manager = manager;
        if(credentials.containsKey(ZONE_KEY)){
            String zone = credentials.get(ZONE_KEY);
            if (!"".equals(zone) && zone != null) {
                Context context = activity.getApplicationContext();
                boolean underAgeOfConsent = false;
                boolean childDirected = false;
                if (targeting != null) {
                    childDirected = ChildDirectedConfigs.isChildDirectedTreatmentRequired(targeting.getChildDirectedConfigs());
                    underAgeOfConsent = targeting.isUnderAgeOfConsent();
                }

                // Applied before the SDK instance is obtained, and on every construction. The
                // age-restricted flag always follows the latest targeting, while the consent flag
                // follows the manager's one-way rule.
                manager.setChildDirectedTreatmentRequired(context, childDirected);
                manager.setUnderAgeOfConsentIfCan(context, underAgeOfConsent);

                mAppLovinRewardedVideo = deps.createAppLovinRewardedVideo(
                        zone,
                        deps.getAppLovinSdkInstance(
                                credentials.get(SDK_KEY),
                                deps.createSettings(isVerboseLogging),
                                activity.getApplicationContext()
                        )
                );
                // Returning here skips the throw below, which is reached only when the zone check
                // fails.
                return;
            }
        }

        throw new AdnetworkCreativeParseException(LorlevikErrorCode.WRONG_CONFIGURATION);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        return AppLovinSdk.VERSION;
    }

    @Override
    public void load(Map<String, String> credentials, Activity activity) {
        // An ad this interstitial already holds is reported as loaded at once, with no new
        // preload. Otherwise the status stays LOADING until adReceived or failedToReceiveAd
        // updates it. The credentials and activity arguments are not used.
        if (mAppLovinRewardedVideo.isAdReadyToDisplay()) {
            mAdnetworkStatus = AdnetworkStatus.LOADED;
            mListener.onLoaded(this);
        } else {
            mAdnetworkStatus = AdnetworkStatus.LOADING;
            mAppLovinRewardedVideo.preload(mAppLovinListener);
        }
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return mAdnetworkStatus;
    }

    @Override
    public void show(Activity activity) {
        // Showing without a ready ad is reported as a play failure with code -300, not as a load
        // failure.
        if (mAppLovinRewardedVideo.isAdReadyToDisplay()) {
            mAppLovinRewardedVideo.show(
                    activity, mAppLovinListener, mAppLovinListener, mAppLovinListener, mAppLovinListener);
        } else {
            mListener.onFailedToPlay(
                    this, LorlevikErrorCode.VIDEO_PLAY_FAILED, String.valueOf(-300), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
        }
    }

    class AppLovinRewardedVideoListener
            implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdVideoPlaybackListener,
            AppLovinAdClickListener, AppLovinAdRewardListener {

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            mAdnetworkStatus = AdnetworkStatus.LOADED;
            mListener.onLoaded(LorlevikRewardedVideoAppLovin.this);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            // The status becomes NOT_DISPLAYABLE for every error code, before the listener is
            // told. Any code not matched below, such as 500, goes to onFailedToLoad with
            // LOAD_FAILED. The raw code is always forwarded as its decimal string.
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            // -6 and -300 are reported as playback failures, 204 as no fill
            if (errorCode == -6 ||
                    errorCode == -300) {
                mListener.onFailedToPlay(
                        LorlevikRewardedVideoAppLovin.this, LorlevikErrorCode.VIDEO_PLAY_FAILED, String.valueOf(errorCode), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            } else if (errorCode == 204) {
                mListener.onFailedToLoad(
                        LorlevikRewardedVideoAppLovin.this, LorlevikErrorCode.NO_ADS, String.valueOf(errorCode), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            } else {
                mListener.onFailedToLoad(
                        LorlevikRewardedVideoAppLovin.this, LorlevikErrorCode.LOAD_FAILED, String.valueOf(errorCode), new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            }
        }

        @Override public void adDisplayed(AppLovinAd appLovinAd) {
            mListener.onOpened(LorlevikRewardedVideoAppLovin.this);
        }

        @Override public void adHidden(AppLovinAd appLovinAd) {
            mListener.onClosed(LorlevikRewardedVideoAppLovin.this);
        }

        @Override public void adClicked(AppLovinAd appLovinAd) {
            mListener.onClicked(LorlevikRewardedVideoAppLovin.this);
        }

        @Override public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            mListener.onStarted(LorlevikRewardedVideoAppLovin.this);
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentPlayed, boolean fullyWatched) {
            // The reward is given only when AppLovin reports the video fully watched, and
            // percentPlayed is ignored. For example, 99.5 percent played with fullyWatched false
            // gives no reward.
            if (fullyWatched) {
                mListener.onShouledReward(LorlevikRewardedVideoAppLovin.this);
            }
        }

        /**
         * These reward-validation callbacks do nothing, so validation results neither grant nor
         * withhold the reward. Only videoPlaybackEnded does.
         */
        @Override public void userDeclinedToViewAd(AppLovinAd ad) {}
        @Override public void validationRequestFailed(AppLovinAd ad, int responseCode) {}
        @Override public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {}
        @Override public void userOverQuota(AppLovinAd ad, Map<String, String> response) {}
        @Override public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {}
    }
}
