/*
 * Turns splash ad callbacks into "splash" events: shown, clicked and closed. On close it also
 * tells the manager to dismiss the splash. The close info from the SDK is carried as the event's
 * detail.
 */
package app.ads;

import kotlin.jvm.internal.Intrinsics;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

public final class SplashAdListener implements CSJSplashAd.SplashAdListener {
    public final PangleAdManager manager;

    public SplashAdListener(PangleAdManager pangleAdManager) {
        this.manager = pangleAdManager;
    }

    @Override // com.bytedance.sdk.openadsdk.CSJSplashAd.SplashAdListener
    public final void onSplashAdClick(CSJSplashAd ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        PangleAdManager.sendEvent(this.manager, "splash", "clicked", 0, null, null, null, 60);
    }

    @Override // com.bytedance.sdk.openadsdk.CSJSplashAd.SplashAdListener
    public final void onSplashAdClose(CSJSplashAd ad, int info) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        // The integer close info becomes the event's detail text. For example, 2 is sent as "2".
        String strValueOf = String.valueOf(info);
        PangleAdManager pangleAdManager = this.manager;
        PangleAdManager.sendEvent(pangleAdManager, "splash", "closed", 0, null, strValueOf, null, 44);
        // The closed event is sent before dismissSplash(true) runs, so Flutter receives the close
        // even if dismissal tears down the view.
        pangleAdManager.dismissSplash(true);
    }

    @Override // com.bytedance.sdk.openadsdk.CSJSplashAd.SplashAdListener
    public final void onSplashAdShow(CSJSplashAd ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        PangleAdManager.sendEvent(this.manager, "splash", "shown", 0, null, null, null, 60);
    }
}
