/*
 * Loads and shows Google Mobile Ads interstitials for native game code, keyed by ad unit ID, and
 * reports each outcome through the native didClose on the GL thread. The constructor must run
 * first, because it stores the activity and creates the two maps that every static method reads.
 * loadingInterstitial requests an ad on the UI thread. Its callback either stores the ad and marks
 * the ID ready, or schedules a retry 30 seconds later. showIS checks readiness and shows the
 * stored ad. A dismissal, a show failure or a not-ready ID ends in didClose, and dismissal and
 * show failure also start the next load.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class InterstitialBridge {
    private static final String LOG_TAG = "Test_Interstitial";
    private static Cocos2dxActivity mActivity;
    private static final boolean useGLThread = true;
    private static Map<String, InterstitialAd> mAdmobMap;
    private static Map<String, Boolean> mIsReadyMap;


    public InterstitialBridge(Cocos2dxActivity activity){
        //Activityを受け取っておく
        mActivity = activity;
        // Both maps are wrapped as synchronized because load and show callbacks write them on the
        // UI thread, while isReady reads them on whatever thread calls it.
        mAdmobMap = Collections.synchronizedMap(new HashMap<>()); //IDごとの読み込み済み広告
        mIsReadyMap = Collections.synchronizedMap(new HashMap<>()); //IDごとの準備状態の確認用に使うマップ
    }

    /**
     * Returns false for an ID that has never been loaded. Otherwise it returns the stored flag,
     * which is false after a failed load, a show, a dismissal or a show failure.
     */
    public static boolean isReady(String appID){
        log("準備マップ" + mIsReadyMap);
        if(!mIsReadyMap.containsKey(appID)){
            return false;
        } else {
            return mIsReadyMap.get(appID);
        }
    }
    public static void loadingInterstitial(String appID){
        log("アドモブのインターステイシャルの読み込みを開始");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(mActivity, appID, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        log("ローディング失敗" + loadAdError);
                        // 30秒後に再読み込みする
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadingInterstitial(appID);
                                log("30秒後にAdmobインステを再読み込みしまっせ。");
                            }
                        }, 30000);

                        // Marking the ID not ready and clearing its ad makes showIS answer
                        // didClose(false) until a retry succeeds.
                        mIsReadyMap.put(appID,false);
                        mAdmobMap.put(appID, null);
                    }
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        log("interstitial is loaded." + "[" + interstitialAd.getAdUnitId() + "]");

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                log("広告を閉じました。");
                                // Resets the shared fullScreenAdShowing flag that
                                // onAdShowedFullScreenContent set when the ad appeared.
                                AppOpenManager.fullScreenAdShowing = false;
                                // Starts the next load straight away, so each ID is refilled after
                                // every shown ad.
                                loadingInterstitial(appID);
                                mIsReadyMap.put(appID, false);
                                // didClose is native, so it is posted to the GL thread. true here
                                // means the ad was shown and then closed.
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        didClose(true);
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                log( "The ad failed to show.");
                                // As after a dismiss: load the next ad, and tell the native side
                                // that no ad was shown.
                                loadingInterstitial(appID);
                                mIsReadyMap.put(appID, false);
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        didClose(false);
                                    }
                                });
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                log("The ad was shown.");
                                // Set only once the ad is actually on screen, so AppOpenManager
                                // can read that a full-screen ad is up.
                                AppOpenManager.fullScreenAdShowing = true;
                            }
                        });
                        mIsReadyMap.put(interstitialAd.getAdUnitId(),true);
                        mAdmobMap.put(appID, interstitialAd);

                    }
                });
                // This runs right after the load request is issued, before any load callback, so
                // the logged map shows the state from before this load finishes.
                log("準備完了マップに追加する"+mIsReadyMap+"IDは"+appID);
            }
        });
    }


    /**
     * Readiness is checked twice: once on the calling thread, and again on the UI thread, because
     * a callback may change the maps in between. Either failed check sends didClose(false), so the
     * native side still gets an answer when no ad is shown.
     */
    public static void showIS(String appID){
        if (isReady(appID)) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    InterstitialAd interstitialAd = mAdmobMap.get(appID);
                    if (interstitialAd != null && mIsReadyMap.get(appID)) {
                        Log.d(LOG_TAG, "ISの読み込みが完了しているので、表示します。");
                        // An ad is shown once: a second showIS before it closes finds it not ready.
                        mIsReadyMap.put(appID, false);
                        interstitialAd.show(mActivity);
                    } else {
                        Log.d(LOG_TAG, "ISの読み込みが完了していない。");
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                didClose(false);
                            }
                        });
                    }
                }
            });

        } else {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    didClose(false);
                }
            });

        }
    }
    /**
     * Implemented in native code. completed is true only after a shown ad is dismissed.
     */
    public static native void didClose(boolean completed);

    private static void log(String text){
        Log.d(LOG_TAG, text);
    }
}
