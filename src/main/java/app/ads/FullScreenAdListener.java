/*
 * Listens for the load of one full-screen ad request. It stores the loaded ad on the manager and
 * sends interstitial events. A shared AtomicBoolean makes sure the waiting ResultCallback is
 * answered only once. Whichever comes first (error or a cached callback) decides the answer. The
 * load callback alone stores the ad but never answers.
 */
package app.ads;

import kotlin.jvm.internal.Intrinsics;
import results.ResultCallback;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FullScreenAdListener implements TTAdNative.FullScreenVideoAdListener {
    public final ResultCallback callback;
    /**
     * Starts false. The first compareAndSet to true wins the right to answer the callback.
     */
    public final AtomicBoolean loaded;
    public final PangleAdManager manager;

    public FullScreenAdListener(PangleAdManager pangleAdManager, AtomicBoolean atomicBoolean, ResultCallback result) {
        this.manager = pangleAdManager;
        this.loaded = atomicBoolean;
        this.callback = result;
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
    public final void onError(int code, String message) {
        PangleAdManager pangleAdManager = this.manager;
        // The stored ad is cleared on any error, even one that comes after a successful answer.
        pangleAdManager.fullScreenAd = null;
        PangleAdManager.sendEvent(pangleAdManager, "interstitial", "loadFailed", code, message == null ? "" : message, null, null, 48);
        // If a cached callback has already answered true, this error only sends the event and
        // gives no second reply.
        if (this.loaded.compareAndSet(false, true)) {
            this.callback.success(Boolean.FALSE);
        }
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
    public final void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        PangleAdManager pangleAdManager = this.manager;
        // The answer waits for the cached callback, so the ad is stored here but the callback is
        // not answered yet.
        pangleAdManager.fullScreenAd = ad;
        PangleAdManager.sendEvent(pangleAdManager, "interstitial", "loaded", 0, null, null, null, 60);
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
    public final void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        this.manager.fullScreenAd = ad;
        if (this.loaded.compareAndSet(false, true)) {
            this.callback.success(Boolean.TRUE);
        }
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener
    public final void onFullScreenVideoCached() {
        if (this.loaded.compareAndSet(false, true)) {
            // Answers from whatever the earlier load callback stored. Example: load, then this
            // callback, answers true. This callback with no earlier load answers false.
            this.callback.success(Boolean.valueOf(this.manager.fullScreenAd != null));
        }
    }
}
