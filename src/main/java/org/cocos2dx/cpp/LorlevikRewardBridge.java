/*
 * Drives one rewarded video for native game code, with its state kept in static flags.
 * loadLorlevikReward builds the video for a group and unit ID on the UI thread, attaches a
 * listener, and loads it. The listener sets prepared on load and clears it on close. It records
 * completed when the SDK says to reward, passes that value to the native didClose on close, and
 * then resets it. A failed load retries the same IDs after 30 seconds, and show plays the video
 * only when it is loaded.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.util.Log;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideo;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Static bridge between the native game code and a Lorlevik rewarded video. The constructor must run
 * before any static method, because every method uses the activity it stores.
 */
public class LorlevikRewardBridge {
    private static final String LOG_TAG = "LorlevikRewardBridge";
    private static Cocos2dxActivity mActivity;
    private static LorlevikRewardedVideo mRewardedVideo;

    /**
     * prepared is what isReady reports. completed holds the reward decision from onShouldReward
     * until the video closes.
     */
    private static boolean prepared;
    private static boolean completed;
    /**
     * Set to true in the constructor, so native callbacks are posted through runOnGLThread.
     */
    private static boolean useGLThread;

    private static String mGroupID;
    private static String mUnitID;

    public LorlevikRewardBridge(Cocos2dxActivity activity){
        //Activityを受け取っておく
        mActivity = activity;
        useGLThread = true;
        log("初期化します");
    }



    public static void loadLorlevikReward(String reward_group_id, String reward_unit_id){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("loadLorlevikReward");
                createLorlevikReward(reward_group_id, reward_unit_id);
                // createLorlevikReward must run before loadAd, because it replaces mRewardedVideo
                // and attaches the listener. Every load call repeats both steps.
                mRewardedVideo.loadAd();
            }
        });
    }

    private static void createLorlevikReward(String reward_group_id, String reward_unit_id){
        mGroupID = reward_group_id;
        mUnitID = reward_unit_id;
        mRewardedVideo = LorlevikRewardedVideo.getInstance(reward_group_id, reward_unit_id, mActivity);
        mRewardedVideo.setListener(new LorlevikRewardedVideo.Listener() {

            @Override
            public void onClosed(String groupId, String unitId) {
                // completed is copied before it is reset, because the Runnable runs later on the
                // GL thread. Without the copy, it would read false even after a reward.
                boolean earned = completed;
                prepared = false;
                completed = false;
                AppOpenManager.fullScreenAdShowing = false;
                if(useGLThread) {
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            didClose(earned);
                        }
                    });
                }else{
                    didClose(earned);
                }
            }
            @Override
            public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode) {
                log("onFailedToLoad" + errorCode);
                // 30秒後に再読み込みする
                new Handler().postDelayed(new Runnable() {

                    public void run() {

                        // The retry reuses the IDs from the callback. loadLorlevikReward rebuilds
                        // the video and its listener before loading again.
                        loadLorlevikReward(groupId, unitId);
                        log("Fluctを再読み込みしまっせ。");

                    }
                }, 30000);

            }
            @Override
            public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode){
                // Only logs. prepared keeps its value and no didClose is sent for a play failure.
                log("onFailedToPlay" + errorCode);
            }
            @Override
            public void onLoaded(String groupId, String unitId) {
                // This flag is the only thing isReady returns. It stays true until onClosed clears
                // it.
                prepared = true;
                log("onLoaded");
            }
            @Override
            public void onOpened(String groupId, String unitId) {
                log("onOpened" + mRewardedVideo.getClass().getName());
                AppOpenManager.fullScreenAdShowing = true;
            }
            @Override
            public void onShouldReward(String groupId, String unitId) {
                // Only recorded here. The native side learns of the reward when onClosed passes it
                // to didClose.
                completed = true;
                log("onShouldReward");
            }
            @Override
            public void onStarted(String groupId, String unitId) {
                log("onStarted");
                // didStart goes to the GL thread, the same route onClosed uses for didClose.
                if(useGLThread) {
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            didStart();
                        }
                    });
                }else{
                    didStart();
                }
            }
        });
    }

    /**
     * 再生準備ができたかどうかを返す
     * @return 読み込み済みならtrue
     */
    public static boolean isReady() {
        return prepared;
    }

    public static void show(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the video is not loaded, nothing is shown and no native callback is sent.
                if(mRewardedVideo.isAdLoaded()) {
                    mRewardedVideo.show();
                }
            }
        });

    }

    private static void log(String text){
        Log.d(LOG_TAG, text);
    }

    public static native void didClose(boolean completed);
    public static native void didStart();
}
