// Stand-in for the Pangle SDK (not the real SDK): loads ads for an AdSlot's code id and answers the
// listener on the main looper, with an ad or with a failure set through TestControls.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.TestControls.AdKind;

public final class TTAdNative {
    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);
        void onSplashLoadFail(CSJAdError error);
        void onSplashRenderSuccess(CSJSplashAd ad);
        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
        void onFullScreenVideoCached();
        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    TTAdNative() {}

    /** The timeout is accepted but unused: the stand-in always answers on the next looper turn. */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeoutMs) {
        // Any code id loads an ad here unless a test failure is queued, while the real SDK reports
        // an error for a code id it does not know.
        TestControls.Failure failure = TestControls.takeLoadFailure(AdKind.SPLASH);
        TTAdSdk.post(() -> {
            if (failure != null) {
                listener.onSplashLoadFail(new CSJAdError(failure.code, failure.message));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(slot);
            // Render always succeeds right after load here, so onSplashRenderFail is never called.
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        TestControls.Failure failure = TestControls.takeLoadFailure(AdKind.REWARDED);
        TTAdSdk.post(() -> {
            if (failure != null) {
                listener.onError(failure.code, failure.message);
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(slot);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        TestControls.Failure failure = TestControls.takeLoadFailure(AdKind.FULL_SCREEN);
        TTAdSdk.post(() -> {
            if (failure != null) {
                listener.onError(failure.code, failure.message);
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd(slot);
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached(ad);
        });
    }
}
