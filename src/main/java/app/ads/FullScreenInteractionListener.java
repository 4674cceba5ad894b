/*
 * Turns the display callbacks of a shown full-screen ad into interstitial events for Flutter:
 * shown, clicked, skipped, videoCompleted and closed. Only close also changes state: it clears the
 * manager's stored full-screen ad.
 */
package app.ads;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public final class FullScreenInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    public final PangleAdManager manager;

    public FullScreenInteractionListener(PangleAdManager pangleAdManager) {
        this.manager = pangleAdManager;
    }

    @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
    public final void onAdClose() {
        // The closed event is sent first. Then the reference is dropped so the manager no longer
        // holds the finished ad.
        PangleAdManager.sendEvent(this.manager, "interstitial", "closed", 0, null, null, null, 60);
        this.manager.fullScreenAd = null;
    }

    @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
    public final void onAdShow() {
        PangleAdManager.sendEvent(this.manager, "interstitial", "shown", 0, null, null, null, 60);
    }

    @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
    public final void onAdVideoBarClick() {
        // The video-bar click is reported as a plain "clicked" event.
        PangleAdManager.sendEvent(this.manager, "interstitial", "clicked", 0, null, null, null, 60);
    }

    @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
    public final void onSkippedVideo() {
        PangleAdManager.sendEvent(this.manager, "interstitial", "skipped", 0, null, null, null, 60);
    }

    @Override // com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
    public final void onVideoComplete() {
        PangleAdManager.sendEvent(this.manager, "interstitial", "videoCompleted", 0, null, null, null, 60);
    }
}
