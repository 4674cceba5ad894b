/*
 * Turns rewarded-video SDK callbacks into rewarded events for one placement through
 * PangleAdManager.sendEvent. Close and video-error callbacks release the manager's session and
 * active placement only while those still point at this listener's session or placement, so a
 * newer session under the same placement survives. The AtomicBoolean passed in lets at most one
 * rewarded event through across onRewardVerify and onRewardArrived.
 */
package app.ads;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

public final class RewardVideoListener implements TTRewardVideoAd.RewardAdInteractionListener {
    public final PangleAdManager manager;
    public final String placement;
    public final RewardedSlot session;
    public final AtomicBoolean rewardGranted;

    public RewardVideoListener(final PangleAdManager manager, final String placement, final RewardedSlot session, final AtomicBoolean rewardGranted) {
        this.manager = manager;
        this.placement = placement;
        this.session = session;
        this.rewardGranted = rewardGranted;
    }

    @Override
    public void onAdVideoBarClick() {
        // Mask 28 zeroes the code and empties reason and message, so only type, action and
        // placement carry data; the other plain lifecycle callbacks below use the same mask.
        PangleAdManager.sendEvent(this.manager, "rewarded", "clicked", 0, null, null, this.placement, 28);
    }

    @Override
    public void onAdClose() {
        PangleAdManager.sendEvent(this.manager, "rewarded", "closed", 0, null, null, this.placement, 28);
        // Identity comparison: the entry is removed only if it is this exact session object, not a
        // later one stored under the same key.
        if (this.manager.activeSessions.get(this.placement) == this.session) {
            this.manager.activeSessions.remove(this.placement);
        }
        if (Intrinsics.areEqual(this.manager.activePlacement, this.placement)) {
            this.manager.activePlacement = null;
        }
    }

    @Override
    public void onAdShow() {
        PangleAdManager.sendEvent(this.manager, "rewarded", "shown", 0, null, null, this.placement, 28);
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardType, String rewardName, int rewardAmount, String errorMsg) {
        // The reward is reported only once, whichever callback arrives first
        if (rewardVerify && this.rewardGranted.compareAndSet(false, true)) {
            if (errorMsg == null) {
                errorMsg = "";
            }
            // Mask 16 empties only the message, so the event's code carries rewardAmount and its
            // reason carries the SDK's error text.
            PangleAdManager.sendEvent(this.manager, "rewarded", "rewarded", rewardAmount, errorMsg, null, this.placement, 16);
        }
    }

    @Override
    public void onSkippedVideo() {
        PangleAdManager.sendEvent(this.manager, "rewarded", "skipped", 0, null, null, this.placement, 28);
    }

    @Override
    public void onVideoComplete() {
        PangleAdManager.sendEvent(this.manager, "rewarded", "videoCompleted", 0, null, null, this.placement, 28);
    }

    @Override
    public void onVideoError() {
        // The session is released before the failure event is queued, so the manager no longer
        // lists it when that event is delivered.
        if (this.manager.activeSessions.get(this.placement) == this.session) {
            this.manager.activeSessions.remove(this.placement);
        }
        if (Intrinsics.areEqual(this.manager.activePlacement, this.placement)) {
            this.manager.activePlacement = null;
        }
        // Mask 20 zeroes the code and empties the message but keeps video_error as the reason.
        PangleAdManager.sendEvent(this.manager, "rewarded", "showFailed", 0, "video_error", null, this.placement, 20);
    }

    @Override
    public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle extraInfo) {
        if (rewardVerify && this.rewardGranted.compareAndSet(false, true)) {
            String str = null;
            if (extraInfo != null) {
                str = extraInfo.toString();
            }
            // Mask 12 zeroes the code and empties the reason; the message carries the extra-info
            // Bundle's text, or an empty string when none was given.
            PangleAdManager.sendEvent(this.manager, "rewarded", "rewarded", 0, null, str == null ? "" : str, this.placement, 12);
        }
    }
}
