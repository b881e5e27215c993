/*
 * Launches the game activity and, after the engine's own onCreate, builds each ad, alert,
 * notification, store, Firebase and consent bridge with itself. Only the banner, store and consent
 * bridges are kept in fields, because the lifecycle callbacks below forward to them.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity Android launches. It creates every bridge with itself; the game's C++ side then
 * calls the bridges' static methods.
 */
public class AppActivity extends Cocos2dxActivity {
    private BannerBridge bannerBridge;
    private ItemStoreBridge itemStoreBridge;
    private UMPBridge umpBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new NativeBridge(this);
        new AlertBridge(this);
        bannerBridge = new BannerBridge(this);
        new InterstitialBridge(this);
        new AdmobRewardBridge(this);
        new LorlevikRewardBridge(this);
        new NotificationBridge(this);
        new FireBaseBridge(this);
        itemStoreBridge = new ItemStoreBridge(this);
        new ValueToObjectBridge(this);
        umpBridge = new UMPBridge(this);
        UMPBridge.onActivityReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerBridge.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerBridge.onPause();
    }

    @Override
    protected void onDestroy() {
        // The bridges are torn down before super.onDestroy, while the engine activity is still
        // alive.
        bannerBridge.onDestroy();
        itemStoreBridge.onDestroy();
        umpBridge.onDestroy();
        super.onDestroy();
    }
}
