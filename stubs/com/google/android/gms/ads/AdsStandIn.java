// Stand-in for the Google Mobile Ads SDK's ad server and full-screen ad activity, shared by the
// stand-ins here and in the interstitial and rewarded packages. Results are posted on the main looper.
// A full-screen ad shown more than an hour after its load has expired and fails to show.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

public final class AdsStandIn {
    /** How long a full-screen ad stays on screen before it closes. */
    public static final long FULL_SCREEN_MILLIS = 5000;
    /** How long a loaded full-screen ad can still be shown. */
    public static final long EXPIRY_MILLIS = 3600000;

    private AdsStandIn() {
    }

    public static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** Null for a well-formed ad unit id (ca-app-pub-digits/digits), else an invalid-request error. */
    public static LoadAdError checkAdUnitId(String adUnitId) {
        if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            return null;
        }
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId);
    }

    /**
     * Covers the activity with a solid view and reports shown; FULL_SCREEN_MILLIS later it runs
     * afterPlay (the reward, if any), removes the view and reports dismissed. An ad loaded (by
     * SystemClock.elapsedRealtime) more than EXPIRY_MILLIS ago only reports that it failed to show.
     */
    public static void showFullScreen(Activity activity, FullScreenContentCallback callback, Runnable afterPlay,
            long loadedAt) {
        if (SystemClock.elapsedRealtime() - loadedAt > EXPIRY_MILLIS) {
            post(() -> {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad has expired."));
                }
            }, 0);
            return;
        }
        View screen = new View(activity);
        screen.setBackgroundColor(Color.BLACK);
        activity.addContentView(screen, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
        }, 0);
        post(() -> {
            if (afterPlay != null) {
                afterPlay.run();
            }
            ((ViewGroup) screen.getParent()).removeView(screen);
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        }, FULL_SCREEN_MILLIS);
    }
}
