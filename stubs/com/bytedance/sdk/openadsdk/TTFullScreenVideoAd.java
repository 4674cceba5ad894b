// Stand-in for the Pangle SDK (not the real SDK): a loaded full-screen ad. Showing it once posts show,
// video complete and close to the listener on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Objects;
import java.util.function.Consumer;

public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onSkippedVideo();
    }

    private final AdSlot slot;
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        Objects.requireNonNull(activity, "activity");
        if (shown) {
            throw new IllegalStateException("full-screen ad already shown");
        }
        TestControls.throwIfShowFails(TestControls.AdKind.FULL_SCREEN);
        shown = true;
        emit(FullScreenVideoAdInteractionListener::onAdShow);
        emit(FullScreenVideoAdInteractionListener::onVideoComplete);
        emit(FullScreenVideoAdInteractionListener::onAdClose);
    }

    /** Posts one callback; the listener is read when it runs. */
    private void emit(Consumer<FullScreenVideoAdInteractionListener> call) {
        TTAdSdk.post(() -> {
            FullScreenVideoAdInteractionListener current = listener;
            if (current != null) {
                call.accept(current);
            }
        });
    }

    @Override
    public String toString() {
        return "TTFullScreenVideoAd(codeId=" + slot.getCodeId() + ")";
    }
}
