/*
 * Drives the banner, rectangle, panel, interstitial and two rewarded ad bridges through their
 * static entry points on a launched AppActivity. Each test then checks the views added to the
 * window, the full-screen flag in AppOpenManager and the calls recorded in NativeCalls.calls.
 * Bridge work takes effect only after the main looper runs, so each step is followed by idle,
 * which also moves the clock forward to reach ad expiry and retry delays. Views are found by
 * walking the decor view tree, and getState reports the lifecycle step each view last got.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.tjkapp.adfurikunsdk.AdfurikunPanelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** The ad bridges, on a 360x640 dp screen at density 2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdBridgesTest {
    private static final String ID = "ca-app-pub-1/2";
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() {
        // NativeCalls.calls is static and outlives each test, so it is emptied before a new
        // activity is set up.
        NativeCalls.calls.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void configureCallsBack() {
        // configure answers on the next main-looper turn with exactly one callbackConfigure call.
        BannerBridge.configure();
        idle(0);
        assertEquals(List.of("BannerBridge.callbackConfigure()"), NativeCalls.calls);
    }

    @Test
    public void bannersAreMadeOncePerIdHiddenRemovedAndDroppedOnPrivacyChange() {
        // Sizes are in pixels: on a 360 dp wide screen at density 2 the banner is 360 × 2 = 720
        // wide, and the height of 128 is 64 dp.
        assertEquals(720f, BannerBridge.getBannerWidth(), 0);
        assertEquals(128f, BannerBridge.getBannerHeight(), 0);
        // A second create with the same id adds no second AdView and keeps the first position, so
        // the y of 20 stays and the 40 is ignored.
        BannerBridge.createBanner(ID, 10, 20, 5);
        BannerBridge.createBanner(ID, 30, 40, 6);
        idle(0);
        AdView banner = only(AdView.class);
        assertEquals(20f, banner.getTranslationY(), 0);
        assertEquals(720, banner.getChildAt(0).getLayoutParams().width);
        BannerBridge.hideBanner(ID);
        // Creating again after a hide leaves the banner GONE, so create does not show a hidden
        // banner.
        BannerBridge.createBanner(ID, 0, 0, 5);
        idle(0);
        assertEquals(View.GONE, banner.getVisibility());
        // Removing destroys the AdView and takes it out of the window.
        BannerBridge.removeBanner(ID);
        idle(0);
        assertEquals(List.of("destroyed", 0), List.of(banner.getState(), views(AdView.class).size()));
        BannerBridge.createBanner(ID, 0, 0, 5);
        BannerBridge.createBanner("ca-app-pub-1/3", 0, 0, 5);
        idle(0);
        assertEquals(2, views(AdView.class).size());
        // removeAllBanner forgets both ids, so the next create for ID makes exactly one fresh
        // view.
        BannerBridge.removeAllBanner();
        BannerBridge.createBanner(ID, 0, 0, 5);
        idle(0);
        AdView last = only(AdView.class);
        // After a privacy change the cached banner is not reused: the next create destroys it and
        // adds a new AdView holding a single child.
        BannerBridge.invalidateAdsForPrivacyChange();
        BannerBridge.createBanner(ID, 0, 0, 5);
        idle(0);
        assertEquals("destroyed", last.getState());
        assertEquals(1, only(AdView.class).getChildCount());
    }

    @Test
    public void rectangleIsCentredAndShownAgain() {
        // The rectangle is 500 px tall and createRectangle takes a centre point, so a centre y of
        // 960 gives 960 − 500 / 2 = 710, and the centre x of 540 gives 540 − 300 = 240.
        assertEquals(500f, BannerBridge.getRectangleHeight(), 0);
        BannerBridge.createRectangle(ID, 540, 960);
        idle(0);
        AdView rectangle = only(AdView.class);
        assertEquals(240f, rectangle.getTranslationX(), 0);
        assertEquals(710f, rectangle.getTranslationY(), 0);
        BannerBridge.hideBanner(ID);
        // Creating a hidden rectangle again reuses the same view, shows it and moves it: a centre
        // y of 250 gives 250 − 250 = 0.
        BannerBridge.createRectangle(ID, 300, 250);
        idle(0);
        assertEquals(rectangle, only(AdView.class));
        assertEquals(View.VISIBLE, rectangle.getVisibility());
        assertEquals(0f, rectangle.getTranslationY(), 0);
    }

    @Test
    public void panelsAreMadeOncePerIdShownHiddenAndRemoved() {
        // Only the first createNativeAd per key counts; a width of 100.7 becomes 100 px with the
        // fraction dropped, and y 20 becomes the top margin.
        BannerBridge.createNativeAd("p1", 10, 20, 100.7f, 50);
        BannerBridge.createNativeAd("p1", 0, 0, 1, 1);
        BannerBridge.createNativeAd("p2", 0, 0, 30, 30);
        idle(0);
        List<AdfurikunPanelView> panels = views(AdfurikunPanelView.class);
        assertEquals(2, panels.size());
        AdfurikunPanelView p1 = panels.get(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) p1.getLayoutParams();
        assertEquals(List.of("p1", 100, 20), List.of(p1.getAdfurikunAppKey(), params.width, params.topMargin));
        // Showing makes a panel visible, resumes it and gives it one child; showing p2 as well
        // lets the test check that hiding p1 leaves p2 alone.
        BannerBridge.showPanelAd("p1");
        BannerBridge.showPanelAd("p2");
        idle(0);
        assertEquals(List.of(View.VISIBLE, "resumed", 1), List.of(p1.getVisibility(), p1.getState(), p1.getChildCount()));
        BannerBridge.hidePanelAd("p1");
        idle(0);
        assertEquals(List.of(View.INVISIBLE, "stopped"), List.of(p1.getVisibility(), p1.getState()));
        assertEquals(View.VISIBLE, panels.get(1).getVisibility());
        // hideAllPanelAd reaches the panel that hidePanelAd(p1) left visible.
        BannerBridge.hideAllPanelAd();
        idle(0);
        assertEquals(List.of(View.INVISIBLE, "stopped"), List.of(panels.get(1).getVisibility(), panels.get(1).getState()));
        // After removeAllPanelAd the old p1 is destroyed, and a create with the same key adds a
        // new panel instead of being ignored.
        BannerBridge.removeAllPanelAd();
        BannerBridge.createNativeAd("p1", 0, 0, 1, 1);
        idle(0);
        assertEquals(List.of("destroyed", 1), List.of(p1.getState(), views(AdfurikunPanelView.class).size()));
    }

    /**
     * Views made while the activity is resumed start resumed, except the panel, which stays
     * created until shown; pausing reaches every view, including a banner created after the pause.
     */
    @Test
    public void lifecycleReachesEveryViewAndLaterOnes() {
        BannerBridge.createBanner(ID, 0, 0, 1);
        BannerBridge.createRectangle("ca-app-pub-1/3", 0, 0);
        BannerBridge.createNativeAd("p", 0, 0, 1, 1);
        idle(0);
        assertEquals(List.of("resumed", "resumed", "created"), states());
        controller.pause();
        BannerBridge.createBanner("ca-app-pub-1/4", 0, 0, 1);
        idle(0);
        assertEquals(List.of("paused", "paused", "paused", "paused"), states());
        controller.resume();
        assertEquals(List.of("resumed", "resumed", "resumed", "resumed"), states());
        assertTrue(BannerBridge.isActiveActivity(activity));
        // After destroy every view ends destroyed, including one created afterwards, and the
        // bridge no longer counts the activity as active.
        controller.pause().stop().destroy();
        BannerBridge.createBanner("ca-app-pub-1/5", 0, 0, 1);
        idle(0);
        assertFalse(BannerBridge.isActiveActivity(activity));
        assertEquals(List.of("destroyed", "destroyed", "destroyed", "destroyed", "destroyed"), states());
    }

    @Test
    public void interstitialShowsClosesAndReloadsAfterFailures() {
        // Loading and showing an interstitial sets the full-screen flag until the ad closes by the
        // fifth idle second, which reports didClose(true).
        InterstitialBridge.loadingInterstitial(ID);
        idle(0);
        assertTrue(InterstitialBridge.isReady(ID));
        InterstitialBridge.showIS(ID);
        idle(0);
        assertTrue(AppOpenManager.isFullScreenAdShowing());
        idle(5);
        assertFalse(AppOpenManager.isFullScreenAdShowing());
        // Showing an id that was never loaded reports didClose(false).
        InterstitialBridge.showIS("ca-app-pub-1/9");
        // After 3601 seconds, just over an hour, the loaded ad is no longer shown: showIS reports
        // didClose(false), and isReady is true again after the next idle.
        idle(3601);
        InterstitialBridge.showIS(ID);
        idle(0);
        assertTrue(InterstitialBridge.isReady(ID));
        assertEquals(List.of("InterstitialBridge.didClose(true)", "InterstitialBridge.didClose(false)",
                "InterstitialBridge.didClose(false)"), NativeCalls.calls);
        // An empty id fails to load; the failure is logged once right away and again when the
        // retry runs at the 30th second, not the 29th.
        InterstitialBridge.loadingInterstitial("");
        idle(29);
        assertEquals(1, logs("Test_Interstitial", "ローディング失敗"));
        idle(1);
        assertEquals(2, logs("Test_Interstitial", "ローディング失敗"));
    }

    @Test
    public void admobRewardLoadsShowsAndClosesOrFailsToShow() {
        // The rewarded ad reports didLoadSuccess, didStart on show and didClose(true) on close,
        // and after closing it is no longer ready.
        AdmobRewardBridge.loadRewardAd(ID);
        idle(0);
        assertTrue(AdmobRewardBridge.isReady());
        AdmobRewardBridge.show();
        idle(0);
        assertTrue(AppOpenManager.isFullScreenAdShowing());
        idle(5);
        assertFalse(AppOpenManager.isFullScreenAdShowing());
        assertFalse(AdmobRewardBridge.isReady());
        // A second load left for 3601 seconds is refused at show with didClose(false) and does not
        // become ready again.
        AdmobRewardBridge.loadRewardAd(ID);
        idle(3601);
        AdmobRewardBridge.show();
        idle(0);
        assertFalse(AdmobRewardBridge.isReady());
        assertEquals(List.of("AdmobRewardBridge.didLoadSuccess()", "AdmobRewardBridge.didStart()",
                "AdmobRewardBridge.didClose(true)", "AdmobRewardBridge.didLoadSuccess()",
                "AdmobRewardBridge.didClose(false)"), NativeCalls.calls);
    }

    /**
     * The first load plus ten retries make 11 no-fill loads within 9 seconds, followed by one
     * didFail(3); by the tenth second a new round of 11 has run, 22 in all.
     */
    @Test
    @Config(shadows = NoFill.class)
    public void admobRewardRetriesNoFillTenTimesThenFailsAndReloads() {
        NoFill.loads = 0;
        AdmobRewardBridge.loadRewardAd(ID);
        idle(9);
        assertEquals(11, NoFill.loads);
        assertEquals(List.of("AdmobRewardBridge.didFail(3)"), NativeCalls.calls);
        idle(1);
        assertEquals(22, NoFill.loads);
    }

    @Test
    public void lorlevikRewardLoadsShowsClosesAndReloadsAfterAFailure() {
        // The Lorlevik reward follows the same show and close path as the other full-screen ads.
        LorlevikRewardBridge.loadLorlevikReward("group", "unit");
        idle(0);
        assertTrue(LorlevikRewardBridge.isReady());
        LorlevikRewardBridge.show();
        idle(0);
        assertTrue(AppOpenManager.isFullScreenAdShowing());
        idle(5);
        assertFalse(AppOpenManager.isFullScreenAdShowing());
        assertFalse(LorlevikRewardBridge.isReady());
        assertEquals(List.of("LorlevikRewardBridge.didStart()", "LorlevikRewardBridge.didClose(true)"), NativeCalls.calls);
        // An empty group fails to load; the failure is logged at once and again when the retry
        // runs at the 30th second.
        LorlevikRewardBridge.loadLorlevikReward("", "unit");
        idle(29);
        assertEquals(1, logs("LorlevikRewardBridge", "onFailedToLoad"));
        idle(1);
        assertEquals(2, logs("LorlevikRewardBridge", "onFailedToLoad"));
    }

    /** The ad server has no ad to give: every rewarded load fails with code 3. */
    @Implements(RewardedAd.class)
    public static class NoFill {
        /**
         * Static because the shadowed load is static; the test that uses it resets the count to 0
         * first.
         */
        static int loads;

        @Implementation
        protected static void load(Context context, String id, AdRequest request, RewardedAdLoadCallback callback) {
            loads++;
            // Failing on a later main-looper turn, not inside load, keeps the callback
            // asynchronous, so the retry timing is driven by idle.
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(3, "no fill")));
        }
    }

    /**
     * Runs every main-looper task due within the given seconds while advancing the clock; idle(0)
     * runs only what is due now.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Counts log lines under the tag that start with the prefix, over everything logged in the
     * test so far.
     */
    private static long logs(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(prefix)).count();
    }

    /**
     * AdViews come first and panels after them, each in window order, which is the order the
     * expected lists use.
     */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        views(AdView.class).forEach(view -> states.add(view.getState()));
        views(AdfurikunPanelView.class).forEach(view -> states.add(view.getState()));
        return states;
    }

    /**
     * Fails the test unless exactly one view of the type is in the window.
     */
    private <T extends View> T only(Class<T> type) {
        List<T> found = views(type);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private <T extends View> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Depth-first; a matching view is collected without searching inside it, so an ad view's own
     * children are never counted as more ad views.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
