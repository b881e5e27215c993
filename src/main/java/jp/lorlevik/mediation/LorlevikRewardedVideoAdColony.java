/*
 * Adapts AdColony rewarded video to the mediation custom-event interface. Construction reads the
 * app ID, zone ID and zone list from the server extras. load registers mInterstitialListener with
 * the shared AdColony manager for this zone and requests an ad, and the manager's callbacks then
 * move mAdnetworkStatus and relay events to mListener. The status runs from NOT_LOADED through
 * LOADING to LOADED or NOT_DISPLAYABLE, and load and show check it before acting. The manager,
 * options and logger come through IDependency and ILogger so tests can swap them.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;

import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

public class LorlevikRewardedVideoAdColony extends LorlevikRewardedVideoCustomEvent {
    private static final String TAG = "LorlevikRewardedVideoAdColony";

    /**
     * Each constant carries the string handed to the listener's failure callbacks as the ad
     * network error.
     */
    @VisibleForTesting
    enum AdColonyErrorExt {
        NOT_FILLED("NOT_FILLED"),
        EXPIRING("-2"),
        CONFIGURE_FAILED("CONFIGURE_FAILED"),
        REWARD_LISTENER_SET_FAILED("REWARD_LISTENER_SET_FAILED"),
        REQUEST_INTERSTITIAL_FAILED("REQUEST_INTERSTITIAL_FAILED"),
        PRELOAD_NOT_COMPLETED("PRELOAD_NOT_COMPLETED"),
        CANT_SHOW("CANT_SHOW");

        public final String adnetworkError;

        AdColonyErrorExt(String adnetworkError) {
            this.adnetworkError = adnetworkError;
        }
    }

    private static final String NAME = "AdColony";
    /**
     * The server extra under KEY_ALL_ZONE_IDS_PROCESSED is split on this comma into mAllZoneIds.
     */
    private static final String DELIMITER_ALL_ZONE_IDS_PROCESSED = ",";
    private static final String KEY_ALL_ZONE_IDS_PROCESSED = "all_zone_ids_processed";

    @VisibleForTesting
    interface ILogger {
        void warn(String message);
    }

    /**
     * Indirection over the AdColony SDK and the manager singleton; the public constructor supplies
     * the real implementations.
     */
    @VisibleForTesting
    interface IDependency {
        AdColonyAdOptions createEmptyAdOptions();

        @NonNull
        LorlevikRewardedVideoAdColonyManager mgr();

        @NonNull
        String getSDKVersion();
    }

    private final ILogger mLogger;

    private final IDependency deps;

    /**
     * Zone used both to register the listener and to request the ad.
     */
    private final String mZoneId;

    private final String mAppId;


    /**
     * All zone IDs, split from the comma-separated server extra.
     */
    private final String[] mAllZoneIds;


    /**
     * Last ad.
     */
    @Nullable
    @VisibleForTesting
    public AdColonyInterstitial mAd = null;

    /**
     * A null gender, and any value other than MALE or FEMALE, gives null.
     */
    @Nullable
    private static String getAdColonyGenderFromLorlevikGender(@Nullable LorlevikAdRequestTargeting.LorlevikGender gender) {
        if (gender == null) {
            return null;
        }
        switch (gender) {
            case MALE:
                return "male";
            case FEMALE:
                return "female";
            default:
                return null;
        }
    }

    @VisibleForTesting
    AdColonyAdOptions createConfiguredAdOptions() {
        // AdColony's confirmation and results dialogs are turned off for every request.
        return deps.createEmptyAdOptions()
                .enableConfirmationDialog(false)
                .enableResultsDialog(false);
    }

    public LorlevikRewardedVideoAdColony(Map<String, String> serverExtras, Activity activity, Boolean testMode, Boolean testAsProduction, Listener listener, @Nullable LorlevikAdRequestTargeting targeting) {
        this(serverExtras, activity, testMode, testAsProduction, listener, targeting, new ILogger() {
            @Override
            public void warn(String message) {
                LorlevikInternalLog.w(TAG, message);
            }
        }, new IDependency() {
            @Override
            public AdColonyAdOptions createEmptyAdOptions() {
                return new AdColonyAdOptions();
            }

            @NonNull
            @Override
            public LorlevikRewardedVideoAdColonyManager mgr() {
                return LorlevikRewardedVideoAdColonyManager.getInstance();
            }

            @NonNull
            @Override
            public String getSDKVersion() {
                return AdColony.getSDKVersion();
            }
        });
    }

    @VisibleForTesting
    LorlevikRewardedVideoAdColony(Map<String, String> serverExtras, @SuppressWarnings("UnusedParameters") Activity activity, Boolean testMode, Boolean testAsProduction, Listener listener, @Nullable LorlevikAdRequestTargeting targeting, @NonNull ILogger logger, @NonNull IDependency dependency) {
        super(serverExtras, testMode, testAsProduction, listener, targeting);
        mLogger = logger;
        deps = dependency;
        // Every instance starts NOT_LOADED, the only state in which load sends a request.
        mAdnetworkStatus = AdnetworkStatus.NOT_LOADED;

        mAppId = serverExtras.get("app_id");
        mZoneId = serverExtras.get("zone_id");
        // The zone list extra must be present, since a missing value makes split throw
        // NullPointerException; "z1,z2" gives two IDs, and a trailing comma adds no empty one.
        mAllZoneIds = serverExtras.get(KEY_ALL_ZONE_IDS_PROCESSED).split(DELIMITER_ALL_ZONE_IDS_PROCESSED);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        return deps.getSDKVersion();
    }

    @Override
    public void load(Map<String, String> options, Activity activity) {
        // Once NOT_DISPLAYABLE, whether from a failed request, no fill, expiry or a failed show,
        // every later load fails at once with CONFIGURE_FAILED instead of retrying.
        if (loadStatus() == AdnetworkStatus.NOT_DISPLAYABLE) {
            mListener.onFailedToLoad(this, LorlevikErrorCode.LOAD_FAILED, AdColonyErrorExt.CONFIGURE_FAILED.adnetworkError, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            return;
        }

        // LOADING or LOADED means a request already went out, so repeat calls only warn.
        if (loadStatus() != AdnetworkStatus.NOT_LOADED) {
            mLogger.warn("`LorlevikRewardedVideoAdColony#load` was already fired. Do nothing.");
            return;
        }

        // The status is set before any manager call, so a load reached during the request falls
        // into the warning branch above.
        mAdnetworkStatus = AdnetworkStatus.LOADING;

        // The manager receives every zone ID, not only mZoneId, along with the debug, test and
        // targeting settings.
        deps.mgr().reconfigureIfNeeded( mAppId,  mAllZoneIds,  activity,  mDebugMode,  mTestMode,  mTargeting);

        // The listener is registered before the request so the fill or no-fill outcome for mZoneId
        // reaches this instance; a refused registration fails the load as WRONG_CONFIGURATION.
        boolean settingResult = deps.mgr().addListener(mZoneId, mInterstitialListener);
        if (!settingResult) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(this, LorlevikErrorCode.WRONG_CONFIGURATION, AdColonyErrorExt.REWARD_LISTENER_SET_FAILED.adnetworkError, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            return;
        }

        AdColonyAdOptions adOptions = createConfiguredAdOptions();

        boolean requested = deps.mgr().load(mZoneId, adOptions);
        if (!requested) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(this, LorlevikErrorCode.WRONG_CONFIGURATION, AdColonyErrorExt.REQUEST_INTERSTITIAL_FAILED.adnetworkError, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
        }
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return mAdnetworkStatus;
    }

    @Override
    public void show(Activity activity) {
        // Showing needs both LOADED status and a stored ad; a failure here leaves the status
        // unchanged.
        if (loadStatus() != AdnetworkStatus.LOADED || mAd == null) {
            mListener.onFailedToPlay(this, LorlevikErrorCode.VIDEO_PLAY_FAILED, AdColonyErrorExt.PRELOAD_NOT_COMPLETED.adnetworkError, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
            return;
        }
        boolean shown = mAd.show();
        // A refused show makes the ad undisplayable, so later loads report CONFIGURE_FAILED.
        if (!shown) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToPlay(this, LorlevikErrorCode.VIDEO_PLAY_FAILED, AdColonyErrorExt.CANT_SHOW.adnetworkError, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
        }
    }

    @VisibleForTesting
    final LorlevikRewardedVideoAdColonyManager.IListener mInterstitialListener = new LorlevikRewardedVideoAdColonyManager.IListener() {
        @Override
        public void onOpened() {
            // One AdColony open event is reported as both opened and started.
            mListener.onOpened(LorlevikRewardedVideoAdColony.this);
            mListener.onStarted(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onClosed() {
            mListener.onClosed(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // The ad is stored before the status becomes LOADED and the listener is told, so a
            // show triggered from onLoaded finds both.
            mAd = ad;
            mAdnetworkStatus = AdnetworkStatus.LOADED;
            mListener.onLoaded(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onRequestNotFilled() {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(LorlevikRewardedVideoAdColony.this, LorlevikErrorCode.NO_ADS, AdColonyErrorExt.NOT_FILLED.adnetworkError, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
        }

        @Override
        public void onExpiring() {
            // Expiry after loading is reported as a play failure with EXPIRED rather than as a
            // load failure.
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToPlay(LorlevikRewardedVideoAdColony.this, LorlevikErrorCode.EXPIRED, AdColonyErrorExt.EXPIRING.adnetworkError, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
        }

        @Override
        public void onClicked() {
            mListener.onClicked(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onReward() {
            // Reward events go straight to the listener without changing status.
            mListener.onShouledReward(LorlevikRewardedVideoAdColony.this);
        }
    };
}
