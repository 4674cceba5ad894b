/*
 * Handles the splash ad's load and render callbacks for a PangleAdManager, storing each loaded or
 * rendered ad in manager.splashAd. After a successful render while the activity is in the
 * foreground, the ad is shown inside a new full-screen layout added to the activity's content
 * view, with a SplashAdListener attached first. Each failure path reports a splash event and then
 * calls dismissSplash(false), which removes any layout and answers the waiting splash callback
 * with false.
 */
package app.ads;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

import kotlin.jvm.internal.Intrinsics;

public final class SplashLoadListener implements TTAdNative.CSJSplashAdListener {
    public final PangleAdManager manager;

    public SplashLoadListener(final PangleAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
        Intrinsics.checkNotNullParameter(csjSplashAd, "ad");
        this.manager.splashAd = csjSplashAd;
        // Mask 60 defaults code, reason, message and placement, so the event carries only its type
        // and action.
        PangleAdManager.sendEvent(this.manager, "splash", "loaded", 0, null, null, null, 60);
    }

    @Override
    public void onSplashLoadFail(CSJAdError csjAdError) {
        Intrinsics.checkNotNullParameter(csjAdError, "error");
        PangleAdManager pangleAdManager = this.manager;
        int code = csjAdError.getCode();
        String msg = csjAdError.getMsg();
        // Mask 48 keeps the SDK's error code and puts its text in the reason field, while message
        // and placement are emptied.
        PangleAdManager.sendEvent(pangleAdManager, "splash", "loadFailed", code, msg == null ? "" : msg, null, null, 48);
        this.manager.dismissSplash(false);
    }

    @Override
    public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
        Intrinsics.checkNotNullParameter(csjSplashAd, "ad");
        this.manager.splashAd = csjSplashAd;
        // A render that finishes after the activity left the foreground is not shown; mask 52
        // zeroes the code and keeps only the reason.
        if (!this.manager.isForeground()) {
            PangleAdManager.sendEvent(this.manager, "splash", "showFailed", 0, "activity_not_foreground", null, null, 52);
            this.manager.dismissSplash(false);
            return;
        }
        final PangleAdManager pangleAdManager = this.manager;
        ViewGroup contentView = pangleAdManager.activity.findViewById(android.R.id.content);
        final FrameLayout splashLayout = new FrameLayout(pangleAdManager.activity);
        // The layout covers the whole content view.
        splashLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashLayout.setBackgroundColor(Color.WHITE);
        // Clickable, so touches are consumed by the splash layer instead of reaching the views
        // beneath it.
        splashLayout.setClickable(true);
        // Stored before it is attached, so dismissSplash can find and remove it even when
        // showSplashView throws below.
        pangleAdManager.splashLayout = splashLayout;
        csjSplashAd.setSplashAdListener(new SplashAdListener(pangleAdManager));
        contentView.addView(splashLayout);
        try {
            csjSplashAd.showSplashView(splashLayout);
        } catch (Throwable throwable) {
            String message = throwable.getMessage();
            PangleAdManager.sendEvent(pangleAdManager, "splash", "showFailed", 0, message == null ? "" : message, null, null, 52);
            pangleAdManager.dismissSplash(false);
        }
    }

    @Override
    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
        Intrinsics.checkNotNullParameter(csjSplashAd, "ad");
        Intrinsics.checkNotNullParameter(csjAdError, "error");
        PangleAdManager pangleAdManager = this.manager;
        int code = csjAdError.getCode();
        String msg = csjAdError.getMsg();
        // Same mask as a load failure, so the SDK's error code and text are kept as code and
        // reason.
        PangleAdManager.sendEvent(pangleAdManager, "splash", "showFailed", code, msg == null ? "" : msg, null, null, 48);
        this.manager.dismissSplash(false);
    }
}
