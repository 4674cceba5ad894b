package app.ads;

import kotlin.jvm.internal.Intrinsics;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one rewarded-ad request: its key, the results waiting for the load to finish,
 * and the ad once one is stored. The ad field is changed by the listener.
 */
public final class RewardedSlot {
    public final String requestKey;
    /**
     * This is a raw list, so elements are not type-checked. It is the list that resolveAll is
     * given, through its slot.
     */
    public final List pendingResults;
    public TTRewardVideoAd ad = null;

    public RewardedSlot(String requestKey) {
        this.requestKey = requestKey;
        this.pendingResults = new ArrayList();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RewardedSlot)) {
            return false;
        }
        RewardedSlot rewardedSlot = (RewardedSlot) obj;
        // equals compares the mutable list and the ad too. Two slots are equal only while their
        // key, waiting results and ad all match.
        return Intrinsics.areEqual(this.requestKey, rewardedSlot.requestKey) && Intrinsics.areEqual(this.pendingResults, rewardedSlot.pendingResults) && Intrinsics.areEqual(this.ad, rewardedSlot.ad);
    }

    @Override
    public final int hashCode() {
        // Example: key hash K, list hash L, and a null ad give (L + K*31)*31 + 0. The value
        // changes whenever results are added or the ad is set.
        int hash = (this.pendingResults.hashCode() + (this.requestKey.hashCode() * 31)) * 31;
        TTRewardVideoAd rewardVideoAd = this.ad;
        return hash + (rewardVideoAd == null ? 0 : rewardVideoAd.hashCode());
    }

    @Override
    public final String toString() {
        return "RewardedSlotState(requestKey=" + this.requestKey + ", pendingResults=" + this.pendingResults + ", ad=" + this.ad + ")";
    }
}
