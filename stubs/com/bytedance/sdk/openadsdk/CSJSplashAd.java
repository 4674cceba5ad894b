// Stand-in for the Pangle SDK (not the real SDK): a loaded splash ad. Showing adds a plain View that
// fills the container; tapping it reports click then close (type 1) and removes the view.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Shows the splash as a blank view that fills the container and stays until tapped. No countdown
 * or skip button ends it here, unlike the real splash ad, whose countdown closes it on its own.
 */
public class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);
        void onSplashAdClick(CSJSplashAd ad);
        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private final AdSlot slot;
    private SplashAdListener listener;
    private boolean shown;
    private boolean closed;

    CSJSplashAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void showSplashView(ViewGroup container) {
        if (shown) {
            throw new IllegalStateException("splash ad already shown");
        }
        TestControls.throwIfShowFails(TestControls.AdKind.SPLASH);
        shown = true;
        View view = new View(container.getContext());
        view.setOnClickListener(this::onTap);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onSplashAdShow(this);
        }
    }

    private void onTap(View view) {
        if (closed) {
            return;
        }
        closed = true;
        SplashAdListener current = listener;
        if (current != null) {
            current.onSplashAdClick(this);
            current.onSplashAdClose(this, 1);
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    @Override
    public String toString() {
        return "CSJSplashAd(codeId=" + slot.getCodeId() + ")";
    }
}
