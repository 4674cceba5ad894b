/*
 * Handles load callbacks for one rewarded-ad request, named by requestKey. Each callback first
 * checks that the manager's activeSessions still maps that key to this very slot object. Callbacks
 * for a replaced or removed session are ignored. A load stores the ad and sends "loaded". A cached
 * callback resolves every waiting result. An error removes the session, sends "loadFailed" and
 * resolves them with false.
 */
package app.ads;

import kotlin.jvm.internal.Intrinsics;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.LinkedHashMap;

public final class RewardAdListener implements TTAdNative.RewardVideoAdListener {
    public final String requestKey;
    public final RewardedSlot slot;
    public final PangleAdManager manager;

    public RewardAdListener(PangleAdManager pangleAdManager, String str, RewardedSlot rewardedSlot) {
        this.manager = pangleAdManager;
        this.requestKey = str;
        this.slot = rewardedSlot;
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
    public final void onError(int code, String message) {
        PangleAdManager pangleAdManager = this.manager;
        LinkedHashMap linkedHashMap = pangleAdManager.activeSessions;
        String str = this.requestKey;
        // This compares by identity (!=), not with equals. A newer slot under the same key makes
        // this old listener do nothing.
        if (linkedHashMap.get(str) != this.slot) {
            return;
        }
        // The session is removed only on error. After a successful load it stays, holding the ad.
        linkedHashMap.remove(str);
        PangleAdManager.sendEvent(pangleAdManager, "rewarded", "loadFailed", code, message == null ? "" : message, null, str, 16);
        PangleAdManager.resolveAll(this.slot, false);
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
    public final void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        PangleAdManager pangleAdManager = this.manager;
        LinkedHashMap linkedHashMap = pangleAdManager.activeSessions;
        String str = this.requestKey;
        if (linkedHashMap.get(str) != this.slot) {
            return;
        }
        // The ad is stored, but waiting results stay open until a cached callback arrives.
        this.slot.ad = ad;
        PangleAdManager.sendEvent(this.manager, "rewarded", "loaded", 0, null, null, str, 28);
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
    public final void onRewardVideoCached() {
        if (this.manager.activeSessions.get(this.requestKey) != this.slot) {
            return;
        }
        // Resolves with true only if the load callback already stored an ad. Otherwise it resolves
        // with false.
        PangleAdManager.resolveAll(this.slot, this.slot.ad != null);
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener
    public final void onRewardVideoCached(TTRewardVideoAd ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        if (this.manager.activeSessions.get(this.requestKey) != this.slot) {
            return;
        }
        this.slot.ad = ad;
        PangleAdManager.resolveAll(this.slot, true);
    }
}
