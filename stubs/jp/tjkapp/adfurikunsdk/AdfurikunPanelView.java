// Stand-in for the Adfurikun SDK's panel ad view: keeps its app key, transition type and state, and
// shows a solid placeholder while it plays.
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class AdfurikunPanelView extends FrameLayout {
    private final View placeholder;
    private String appKey;
    private int transitionType;
    private String state = "created";

    public AdfurikunPanelView(Context context) {
        super(context);
        placeholder = new View(context);
        placeholder.setBackgroundColor(Color.DKGRAY);
    }

    public void setAdfurikunAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAdfurikunAppKey() {
        return appKey;
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }

    public void loadAd() {
        state = "loaded";
    }

    public void play() {
        state = "playing";
        if (placeholder.getParent() == null) {
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void stop() {
        state = "stopped";
        removeView(placeholder);
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void destroy() {
        state = "destroyed";
        removeView(placeholder);
    }

    /** created, loaded, playing, stopped, paused, resumed or destroyed: the last of these. */
    public String getState() {
        return state;
    }
}
