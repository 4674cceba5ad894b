// Stand-in for the Pangle SDK (not the real SDK): a loaded rewarded ad. Showing it once posts show,
// video complete, reward (name and amount from the AdSlot) and close to the listener on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.Objects;
import java.util.function.Consumer;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardType, String rewardName, int rewardAmount, String errorMsg);
        void onRewardArrived(boolean rewardVerify, int rewardType, Bundle extraInfo);
        void onSkippedVideo();
    }

    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        Objects.requireNonNull(activity, "activity");
        if (shown) {
            throw new IllegalStateException("rewarded ad already shown");
        }
        TestControls.throwIfShowFails(TestControls.AdKind.REWARDED);
        shown = true;
        Bundle extra = new Bundle();
        extra.putString("rewardName", slot.getRewardName());
        extra.putInt("rewardAmount", slot.getRewardAmount());
        extra.putString("mediaExtra", slot.getMediaExtra());
        emit(RewardAdInteractionListener::onAdShow);
        emit(RewardAdInteractionListener::onVideoComplete);
        emit(l -> l.onRewardVerify(true, 0, slot.getRewardName(), slot.getRewardAmount(), null));
        emit(l -> l.onRewardArrived(true, 0, extra));
        emit(RewardAdInteractionListener::onAdClose);
    }

    /** Posts one callback; the listener is read when it runs. */
    private void emit(Consumer<RewardAdInteractionListener> call) {
        TTAdSdk.post(() -> {
            RewardAdInteractionListener current = listener;
            if (current != null) {
                call.accept(current);
            }
        });
    }

    @Override
    public String toString() {
        return "TTRewardVideoAd(codeId=" + slot.getCodeId() + ")";
    }
}
