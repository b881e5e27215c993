// Stand-in for the Google Mobile Ads SDK's banner AdView: loadAd fills it with a solid placeholder of
// its ad size for a well-formed ad unit id and reports onAdLoaded, else reports onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private String state = "created";

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        LoadAdError error = AdsStandIn.checkAdUnitId(adUnitId);
        AdsStandIn.post(() -> {
            if (state.equals("destroyed")) {
                return;
            }
            if (error == null) {
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(placeholder, new LayoutParams(adSize.getWidthInPixels(getContext()),
                        adSize.getHeightInPixels(getContext())));
            }
            if (adListener != null && error == null) {
                adListener.onAdLoaded();
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        }, 0);
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void destroy() {
        state = "destroyed";
        removeAllViews();
    }

    /** created, paused, resumed or destroyed: the last of these. */
    public String getState() {
        return state;
    }
}
