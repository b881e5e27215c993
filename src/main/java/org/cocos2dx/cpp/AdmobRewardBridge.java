/*
 * Loads and shows one rewarded video ad through the Google Mobile Ads SDK, and reports each stage
 * to native code through the four native methods. loadRewardAd posts a load to the UI thread. On
 * success the ad is kept in mRewardedAd and the show-time callbacks are attached. On failure it
 * either retries at once or reports the error and retries after ten seconds. show plays the stored
 * ad, the reward listener sets completed, and the dismiss callback hands that flag to didClose and
 * clears the ad. The static fields are shared by every call, so only one ad is held at a time, and
 * the constructor must run first to set the activity.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdmobRewardBridge {
    private static final String LOG_TAG = "Test_AdmobRewardBridge";
    private static Cocos2dxActivity mActivity = null;
    private static String mAppID;
    private static RewardedAd mRewardedAd;
    /**
     * Set by the reward listener during a show, then read and reset when the ad is dismissed; its
     * value is what didClose reports.
     */
    private static boolean completed = false;
    /**
     * Counts back-to-back no-fill retries. It is reset on a successful load, and also when the
     * retry limit or another error sends the flow to the delayed path.
     */
    private static int loadingCount = 0;
    /**
     * Always true, so every native callback is posted to the cocos2d-x GL thread; the else
     * branches would call straight from the UI thread instead.
     */
    private static final boolean useGLThread = true;

    public static native void didClose(boolean completed);

    public static native void didFail(int errorCode);

    public static native void didStart();

    public static native void didLoadSuccess();

    public AdmobRewardBridge(final Cocos2dxActivity activity) {
        mActivity = activity;
    }

    public static boolean isReady() {
        // A stored ad means a load has finished and the ad has not yet been dismissed or failed to
        // show.
        return mRewardedAd != null;
    }

    public static void loadRewardAd(final String appID) {
        // Kept in a static field so the retry paths below can reload the same ad unit without the
        // caller.
        mAppID = appID;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(mActivity, mAppID,
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                final int errorCode = loadAdError.getCode();
                                log("動画広告読み込み時にエラーが発生しました" + loadAdError.getMessage()
                                        + "エラーコード" + errorCode + "appID:" + mAppID);
                                // エラーコードが3で、ロード回数が10回未満の場合はもう一回ロードする
                                if (errorCode == AdRequest.ERROR_CODE_NO_FILL && loadingCount < 10) {
                                    // Example: with loadingCount at 0 through 9, a no-fill reloads
                                    // at once, so ten quick retries happen; the eleventh
                                    // consecutive no-fill finds the count at 10 and falls to the
                                    // else branch. The count is raised after the call, which works
                                    // because loadRewardAd only posts its work to the UI thread.
                                    loadRewardAd(mAppID);
                                    loadingCount++;
                                } else {
                                    // それ以外の場合はC++側に失敗したこと伝えて10秒後にもう一回ロード
                                    loadingCount = 0;
                                    // new Handler() binds to the looper of the thread running this
                                    // callback. The delayed reload runs there ten seconds later,
                                    // while the native side hears of the failure now.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadRewardAd(mAppID);
                                        }
                                    }, 10000);

                                    if (useGLThread) {
                                        mActivity.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                didFail(errorCode);
                                            }
                                        });
                                    } else {
                                        didFail(errorCode);
                                    }
                                }
                            }

                            @Override
                            public void onAdLoaded(@NonNull final RewardedAd rewardedAd) {
                                // ロードカウントをリセット
                                loadingCount = 0;
                                // Stored before the native side is told, so isReady is true when
                                // it hears of the load. Nothing in this class starts a new load
                                // after a dismiss, so the caller has to call loadRewardAd again.
                                mRewardedAd = rewardedAd;

                                // C++側にロード完了したこと伝える
                                if (useGLThread) {
                                    mActivity.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            didLoadSuccess();
                                        }
                                    });
                                } else {
                                    didLoadSuccess();
                                }

                                // Attached in the same UI-thread callback that stores the ad, so
                                // any show posted afterwards already has these callbacks in place.
                                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        final boolean earned = completed;
                                        // Reset before reporting so the next show starts without a
                                        // reward; the local copy keeps the value for the posted
                                        // runnable.
                                        completed = false;
                                        mRewardedAd = null;
                                        // Shared flag in AppOpenManager; it is set true when this
                                        // ad shows and false again here.
                                        AppOpenManager.fullScreenAdShowing = false;
                                        if (useGLThread) {
                                            mActivity.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    didClose(earned);
                                                }
                                            });
                                        } else {
                                            didClose(earned);
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        log("Ad failed to show.どういう時に呼ばれるのか不明。検証後コード修正");
                                        // As after a dismiss: the ad is dropped and the native side
                                        // hears of a close with no reward.
                                        mRewardedAd = null;
                                        if (useGLThread) {
                                            mActivity.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    didClose(false);
                                                }
                                            });
                                        } else {
                                            didClose(false);
                                        }
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        AppOpenManager.fullScreenAdShowing = true;
                                        // didStart reaches native code once the ad is on screen,
                                        // before any reward or close.
                                        if (useGLThread) {
                                            mActivity.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    didStart();
                                                }
                                            });
                                        } else {
                                            didStart();
                                        }
                                    }
                                });
                            }
                        });
            }
        });
    }

    public static void log(String text) {
        Log.d(LOG_TAG, text);
    }

    public static void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no ad loaded the call does nothing and no native callback follows, so
                // callers should check isReady or wait for didLoadSuccess first.
                if (isReady()) {
                    mRewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Only marks the reward; native code receives it through didClose when
                            // the ad is dismissed.
                            completed = true;
                        }
                    });
                }
            }
        });
    }
}
