// Stand-in for the Google Mobile Ads SDK's RewardedAd: load answers from the ad unit id on the main
// looper; show covers the activity, reports shown, then the earned reward, then dismissed (an
// expired ad only fails to show: see AdsStandIn).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsStandIn;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;
    private final long loadedAt = SystemClock.elapsedRealtime();

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        LoadAdError error = AdsStandIn.checkAdUnitId(adUnitId);
        AdsStandIn.post(() -> {
            if (error == null) {
                loadCallback.onAdLoaded(new RewardedAd());
            } else {
                loadCallback.onAdFailedToLoad(error);
            }
        }, 0);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        AdsStandIn.showFullScreen(activity, callback, () -> rewardListener.onUserEarnedReward(new RewardItem() {
        }), loadedAt);
    }
}
