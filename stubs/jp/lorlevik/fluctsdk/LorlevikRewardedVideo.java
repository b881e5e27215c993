// Stand-in for the Lorlevik SDK's rewarded video: one instance per group and unit id; loadAd loads
// when both ids are non-empty; show covers the activity and reports opened, started, should-reward
// and closed. Callbacks are posted on the main looper.
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class LorlevikRewardedVideo {
    /** How long a video plays before it closes. */
    public static final long PLAY_MILLIS = 5000;
    private static final Map<String, LorlevikRewardedVideo> instances = new HashMap<>();

    private final String groupId;
    private final String unitId;
    private Activity activity;
    private Listener listener;
    private boolean loaded;

    public interface Listener {
        void onLoaded(String groupId, String unitId);

        void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode);

        void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode);

        void onOpened(String groupId, String unitId);

        void onStarted(String groupId, String unitId);

        void onShouldReward(String groupId, String unitId);

        void onClosed(String groupId, String unitId);
    }

    private LorlevikRewardedVideo(String groupId, String unitId) {
        this.groupId = groupId;
        this.unitId = unitId;
    }

    public static LorlevikRewardedVideo getInstance(String groupId, String unitId, Activity activity) {
        LorlevikRewardedVideo video = instances.computeIfAbsent(groupId + "/" + unitId,
                key -> new LorlevikRewardedVideo(groupId, unitId));
        video.activity = activity;
        return video;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void loadAd() {
        post(() -> {
            loaded = !TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(unitId);
            if (loaded) {
                listener.onLoaded(groupId, unitId);
            } else {
                listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.WRONG_CONFIGURATION);
            }
        }, 0);
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        View screen = new View(activity);
        screen.setBackgroundColor(Color.BLACK);
        activity.addContentView(screen, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        post(() -> {
            listener.onOpened(groupId, unitId);
            listener.onStarted(groupId, unitId);
        }, 0);
        post(() -> {
            listener.onShouldReward(groupId, unitId);
            ((ViewGroup) screen.getParent()).removeView(screen);
            listener.onClosed(groupId, unitId);
        }, PLAY_MILLIS);
    }

    private static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
