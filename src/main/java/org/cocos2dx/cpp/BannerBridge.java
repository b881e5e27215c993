/*
 * Places and manages Google Mobile Ads banner and medium-rectangle views, and AdfurikunPanelView
 * panels, over the cocos2d-x activity on calls from native code. Views are kept in two static maps
 * keyed by the ad ID. A repeated create therefore reuses or skips the existing view, and the hide,
 * remove and lifecycle methods find views there. The static create, hide, show and remove methods
 * post their work to the UI thread. The instance methods onResume, onPause and onDestroy pass the
 * lifecycle to every stored view and record it, so views created later are brought into the same
 * state. configure initializes the SDK and tells native code when it is done; the constructor must
 * run first to set the activity and maps.
 */
package org.cocos2dx.cpp;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.tjkapp.adfurikunsdk.AdfurikunPanelView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BannerBridge {
    private static final String LOG_TAG = "Test_Banner";
    private static Cocos2dxActivity mActivity = null;
    // admobはappIDをキーとしてViewを複数管理
    private static Map<String, AdView> mAdmobMap;
    /**
     * Panel views keyed by their app key; hidden panels stay in the map until removeAllPanelAd.
     */
    private static Map<String, AdfurikunPanelView> mPanelMap;

    private static final int LIFECYCLE_RESUME = 1;
    private static final int LIFECYCLE_PAUSE = 2;
    private static final int LIFECYCLE_DESTROY = 3;
    /**
     * Stays 0 until the first lifecycle call, which matches none of the three constants, so views
     * created before then get no resume, pause or destroy call.
     */
    private static int mActivityLifecycleState = 0;

    public static native void callbackConfigure();

    public static void configure() {
        // The test device IDs and the native callback both wait until the SDK reports that
        // initialization is complete.
        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                List<String> testDeviceIDs = Arrays.asList("TEST_DEVICE_ID_PLACEHOLDER");
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIDs).build();
                MobileAds.setRequestConfiguration(configuration);

                // callbackConfigure runs on the GL thread, so native code can request ads from its
                // own thread after this.
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackConfigure();
                    }
                });
            }
        });
    }

    public BannerBridge(final Cocos2dxActivity activity) {
        mActivity = activity;
        mAdmobMap = new HashMap<>();
        mPanelMap = new HashMap<>();
    }

    public static void createBanner(final String appId,
                                    final float x,
                                    final float y,
                                    final int tag) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String logText = "";
                // An ID already in the shared map, whether for a banner or a rectangle, only logs;
                // the existing view is neither shown again nor moved.
                if (mAdmobMap.containsKey(appId)) {
                    logText = "すでにこのバナーは貼られているよ";
                } else {
                    final RelativeLayout relativeLayout = new RelativeLayout(mActivity);
                    RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // A full-screen RelativeLayout is added to the content, while the banner below
                    // is added straight to the content with wrap-content size.
                    mActivity.addContentView(relativeLayout, relParams);

                    // スリープ禁止
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    final RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    AdView adView = new AdView(mActivity);
                    // The adaptive size follows the current screen width, as computed in
                    // getAdaptiveBannerSize.
                    adView.setAdSize(getAdaptiveBannerSize());
                    adView.setAdUnitId(appId);
                    AdRequest adRequest = new AdRequest.Builder().build();

                    adView.loadAd(adRequest);
                    adView.setTag(tag);
                    // x and y are pixel offsets applied as translations from the view's laid-out
                    // position, not as layout margins.
                    adView.setTranslationX(x);
                    adView.setTranslationY(y);
                    adView.setBackgroundColor(Color.TRANSPARENT);
                    // Set an AdListener on the AdView to respond to lifecycle events.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked () {
                            log("広告をクリックしました");
                        }

                        @Override
                        public void onAdClosed() {
                            log("広告のリンク先から帰還しました");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            log("読み込み失敗しました" + adError.getMessage());
                        }

                        @Override
                        public void onAdLoaded() {
                            log("読み込み成功しました");
                        }

                        @Override
                        public void onAdOpened () {
                            log("広告をタップしました");
                        }
                    });

                    mActivity.addContentView(adView, bannerParams);

                    // Brings the new view into the last recorded lifecycle state; while the state
                    // is still 0, none of the three branches runs.
                    if (mActivityLifecycleState == LIFECYCLE_RESUME) {
                        adView.resume();
                    }
                    if (mActivityLifecycleState == LIFECYCLE_PAUSE) {
                        adView.pause();
                    }
                    if (mActivityLifecycleState == LIFECYCLE_DESTROY) {
                        adView.destroy();
                    }
                    // Once the view is stored, a second call with the same ID is skipped.
                    mAdmobMap.put(appId, adView);
                    logText = appId + "の広告バナーを追加します。";
                }
                log(logText);
            }
        });
    }

    public static void createNativeAd(final String bannerID,
                                      final float x,
                                      final float y,
                                      final float width,
                                      final float height) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second call with an existing ID changes nothing, not even position or size.
                if (mPanelMap.get(bannerID) == null) {
                    // AdfurikunPanelViewオブジェクト作成
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams((int) width, (int) height);
                    // Position comes from margins on the frame layout params, and width and height
                    // are cast down to whole pixels, so 120.7 becomes 120.
                    layoutParams.setMargins((int) x, (int) y, 0, 0);
                    AdfurikunPanelView panelView = new AdfurikunPanelView(mActivity);
                    // appIDをセット
                    panelView.setAdfurikunAppKey(bannerID);
                    panelView.setTransitionType(-2);
                    mActivity.addContentView(panelView, layoutParams);
                    mPanelMap.put(bannerID, panelView);
                }
            }
        });
    }

    public static void createRectangle(final String appId, final float x, final float y) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdView adView;
                // A reused view is made visible again, and is still moved and given the lifecycle
                // state below.
                if (mAdmobMap.containsKey(appId)) {
                    log("すでにこのバナーは貼られているよ");
                    adView = mAdmobMap.get(appId);
                    if (adView != null) {
                        adView.setVisibility(AdView.VISIBLE);
                    }
                } else {
                    final RelativeLayout relativeLayout = new RelativeLayout(mActivity);
                    RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mActivity.addContentView(relativeLayout, relParams);

                    // スリープ禁止
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    final RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    adView = new AdView(mActivity);
                    adView.setAdUnitId(appId);
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    adView.setBackgroundColor(Color.TRANSPARENT);
                    adView.setLayoutParams(bannerParams);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            log("レクタングル広告を閉じました。");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            String str = "";
                            switch (adError.getCode()) {
                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                    str = "レクタングルローディング失敗1";
                                    break;
                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                    str = "レクタングルローディング失敗2";
                                    break;
                                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                    str = "レクタングルローディング失敗3";
                                    break;
                                case AdRequest.ERROR_CODE_NO_FILL:
                                    str = "レクタングルローディング失敗4";
                                    break;
                                default:
                                    return;
                            }

                            log(str);
                        }

                        @Override
                        public void onAdLoaded() {
                            log("レクタングル広告をロード完了。");
                        }

                        @Override
                        public void onAdOpened() {
                            log("ユーザーが広告をタップしました");
                        }
                    });

                    // Unlike the banner, the rectangle is placed inside the new RelativeLayout.
                    relativeLayout.addView(adView);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);

                    mAdmobMap.put(appId, adView);
                }
                // Centers the rectangle on (x, y). Example: the rectangle is 300 by 250 dp, so at
                // density 2 it is 600 by 500 pixels; x 540 and y 960 then give translations of 240
                // and 710.
                adView.setTranslationX(x - AdSize.MEDIUM_RECTANGLE.getWidthInPixels(mActivity) / 2.0F);
                adView.setTranslationY(y - getRectangleHeight() / 2);

                // Applied to new and reused views alike, so a reused view is resumed or paused
                // again here.
                if (mActivityLifecycleState == LIFECYCLE_RESUME) {
                    adView.resume();
                }
                if (mActivityLifecycleState == LIFECYCLE_PAUSE) {
                    adView.pause();
                }
                if (mActivityLifecycleState == LIFECYCLE_DESTROY) {
                    adView.destroy();
                }
            }
        });
    }

    /**
     * The width in dp is widthPixels divided by density, truncated. Example: 1080 pixels at
     * density 2.75 gives 392.7, so 392 dp is passed and the SDK picks the height.
     */
    public static AdSize getAdaptiveBannerSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        final float widthPixels = outMetrics.widthPixels;
        final float density = outMetrics.density;

        final int adWidth = (int) (widthPixels / density);
        return AdSize.getInlineAdaptiveBannerSize(mActivity, adWidth);
    }

    public static float getBannerHeight() {
        // Computed afresh on each call, so it follows the current screen width and matches the
        // size createBanner uses.
        return getAdaptiveBannerSize().getHeightInPixels(mActivity);
    }

    public static float getBannerWidth() {
        return getAdaptiveBannerSize().getWidthInPixels(mActivity);
    }

    public static float getRectangleHeight() {
        // createRectangle halves this as a float to center the rectangle vertically.
        return AdSize.MEDIUM_RECTANGLE.getHeightInPixels(mActivity);
    }

    public static void hideAllPanelAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Already on the UI thread here, so each hidePanelAd call runs immediately rather
                // than being queued.
                for (String keyID : mPanelMap.keySet()) {
                    hidePanelAd(keyID);
                }
            }
        });
    }

    public static void hideBanner(final String appId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdView adView = mAdmobMap.get(appId);
                if (adView != null) {
                    // GONE keeps the view and its map entry; a later createRectangle with this ID
                    // shows it again, while createBanner would only log.
                    adView.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void hidePanelAd(final String bannerID) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdfurikunPanelView panelView = mPanelMap.get(bannerID);
                if (panelView == null) {
                    log("指定されたIDのパネル広告は作成されていません。");
                    return;
                }
                // A panel that is already hidden is left alone, so stop is not called on it again.
                if (panelView.getVisibility() == View.INVISIBLE) {
                    log("すでに表示されていない。");
                    return;
                }
                panelView.setVisibility(View.INVISIBLE);
                // Playback is stopped as well as hidden; showPanelAd loads and plays again.
                panelView.stop();
            }
        });
    }

    /**
     * Runs on the UI thread when consent changes. Every banner and rectangle is destroyed and
     * dropped, so the next createBanner or createRectangle loads a new one.
     */
    static void invalidateAdsForPrivacyChange() {
        removeAllBanner();
    }

    /**
     * True for the bridges' current activity while it is neither finishing nor destroyed.
     */
    static boolean isActiveActivity(Cocos2dxActivity activity) {
        // Compared by reference, so an older activity instance left over after a re-creation does
        // not count.
        return activity != null && activity == mActivity
                && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void log(final String text) {
        Log.d(LOG_TAG, text);
    }

    public static void removeAllBanner() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // removeBannerはUIスレッド上では即座に実行されマップから削除するので、キーのコピーを回す
                for (String keyID : new ArrayList<>(mAdmobMap.keySet())) {
                    removeBanner(keyID);
                }
                // Entries whose view is null are skipped by removeBanner, so clear drops whatever
                // remains.
                mAdmobMap.clear();
            }
        });
    }

    /**
     * Each panel is destroyed and taken off the screen. The map is emptied afterward, so a later
     * createNativeAd with the same ID builds a new view.
     */
    public static void removeAllPanelAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every panel is stopped, destroyed and taken from its parent inside the loop; the
                // map is cleared only once, after the loop.
                for (String keyID : mPanelMap.keySet()) {
                    AdfurikunPanelView panelView = mPanelMap.get(keyID);
                    // 広告の動画の再生を終了
                    panelView.stop();
                    // removeAllViews
                    panelView.removeAllViews();
                    panelView.destroy();
                    ((ViewGroup) panelView.getParent()).removeView(panelView);
                }
                mPanelMap.clear();
            }
        });
    }

    /**
     * The view is destroyed and taken off the screen. Dropping the entry lets a later createBanner
     * or createRectangle with the same ID build a new view.
     */
    public static void removeBanner(final String appId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unknown ID does nothing, and the entry is removed only when a view was found.
                if (mAdmobMap.containsKey(appId)) {
                    AdView adView = mAdmobMap.get(appId);
                    if (adView != null) {
                        // Child views are cleared and the ad destroyed before the view leaves its
                        // parent.
                        adView.removeAllViews();
                        adView.destroy();
                        ((ViewGroup) adView.getParent()).removeView(adView);
                        mAdmobMap.remove(appId);
                    }


                }
            }
        });
    }

    /**
     * Lets other classes in the package run work on the current activity's UI thread.
     */
    static void runOnUiThread(Runnable runnable) {
        mActivity.runOnUiThread(runnable);
    }

    public static void showPanelAd(final String bannerID) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdfurikunPanelView panelView = mPanelMap.get(bannerID);
                if (panelView == null) {
                    log("指定されたIDのパネル広告は作成されていません.これ呼ばれたら異常事態");
                    return;
                }
                // Each show reloads and restarts playback, then matches the view to the recorded
                // lifecycle state.
                panelView.setVisibility(View.VISIBLE);
                // 広告情報をロード
                panelView.loadAd();
                // 広告の動画の再生を開始
                panelView.play();

                // Resume
                if (mActivityLifecycleState == LIFECYCLE_RESUME) {
                    panelView.resume();
                } else if (mActivityLifecycleState == LIFECYCLE_PAUSE) {
                    panelView.pause();
                } else if (mActivityLifecycleState == LIFECYCLE_DESTROY) {
                    panelView.destroy();
                }
            }
        });
    }

    public void onDestroy() {
        // Views are destroyed but stay in the maps; with the state set to destroy, any later
        // create destroys its new view at once.
        for (String keyID : mAdmobMap.keySet()) {
            AdView adView = mAdmobMap.get(keyID);
            if (adView != null) {
                adView.destroy();
            }
        }
        if (mPanelMap != null) {
            for (String keyID : mPanelMap.keySet()) {
                AdfurikunPanelView panelView = mPanelMap.get(keyID);
                if (panelView != null) {
                    panelView.destroy();
                }
            }
        }
        mActivityLifecycleState = LIFECYCLE_DESTROY;
    }

    public void onPause() {
        // Only views already in the maps are paused here; views created later pick up the state in
        // their create method.
        mActivityLifecycleState = LIFECYCLE_PAUSE;
        for (String keyID : mAdmobMap.keySet()) {
            AdView adView = mAdmobMap.get(keyID);
            if (adView != null) {
                adView.pause();
            }
        }
        if (mPanelMap != null) {
            for (String keyID : mPanelMap.keySet()) {
                AdfurikunPanelView panelView = mPanelMap.get(keyID);
                if (panelView != null) {
                    panelView.pause();
                }
            }
        }
    }

    public void onResume() {
        // As with pause, the recorded state also resumes views created afterwards.
        mActivityLifecycleState = LIFECYCLE_RESUME;
        for (String keyID : mAdmobMap.keySet()) {
            AdView adView = mAdmobMap.get(keyID);
            if (adView != null) {
                adView.resume();
            }
        }
        if (mPanelMap != null) {
            for (String keyID : mPanelMap.keySet()) {
                AdfurikunPanelView panelView = mPanelMap.get(keyID);
                if (panelView != null) {
                    panelView.resume();
                }
            }
        }
    }
}
