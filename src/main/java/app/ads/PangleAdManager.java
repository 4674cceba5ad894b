/*
 * Coordinates an ad SDK for one activity. It tracks whether the personalised-ad setting the caller
 * wants (desiredEnabled) has been pushed to the SDK (appliedEnabled, revision). It answers callers
 * queued in waitingCallbacks with one merged map of environment, error and state fields. It
 * reports splash and rewarded events through sendEvent on the UI thread, while listener classes
 * write back into shared public fields such as splashAd, splashLayout and activeSessions. Once
 * destroy has run, isForeground stays false, sendEvent drops events, and pending splash and
 * session callbacks are answered with false.
 */
package app.ads;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.yd.st.jiakao.MainActivity;

import messaging.PluginChannel;
import results.ResultCallback;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PangleAdManager {
    public final PluginChannel methodChannel;
    public final PangleAdConfig appConfig;
    /**
     * Callbacks waiting for the outcome of a settings update; each one is answered by
     * notifyWaiters or by destroy and then removed from the list.
     */
    public final ArrayList waitingCallbacks;
    public boolean desiredEnabled;
    /**
     * While set, stateInfo reports pending; notifyWaiters clears it before answering.
     */
    public boolean updating;
    /**
     * Null means no setting has been applied yet; stateInfo reports that case as unknown or
     * pending, never applied.
     */
    public Boolean appliedEnabled;
    /**
     * Grows by one each time bumpRevision changes appliedEnabled, so a caller can tell whether a
     * new setting took effect.
     */
    public long revision;
    public boolean initialized;
    /**
     * Rewarded sessions keyed by placement; listeners remove an entry only while it still holds
     * their own session, and destroy resolves every remaining one with false.
     */
    public final LinkedHashMap<String, RewardedSlot> activeSessions;
    public String activePlacement;
    public CSJSplashAd splashAd;
    public FrameLayout splashLayout;
    public TTFullScreenVideoAd fullScreenAd;
    public ResultCallback splashCallback;
    public boolean destroyed;
    public final MainActivity activity;
    public final OaidProvider oaidProvider;

    public PangleAdManager(final MainActivity activity, final ChannelMessenger messenger, final OaidProvider oaidProvider) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        this.activity = activity;
        this.oaidProvider = oaidProvider;
        this.methodChannel = new PluginChannel(messenger, "com.yd.st.jiakao/pangle_mediation");
        // The app id is trimmed of surrounding whitespace before it is wrapped; whether ads can
        // run depends on appConfig.isValid().
        this.appConfig = new PangleAdConfig(StringsKt.trim("YOUR_PANGLE_APP_ID").toString());
        this.waitingCallbacks = new ArrayList();
        this.desiredEnabled = true;
        this.activeSessions = new LinkedHashMap();
    }

    /**
     * Foreground needs the manager not destroyed, the activity neither finishing nor destroyed,
     * and a lifecycle of at least STARTED, so a CREATED (stopped) activity counts as background.
     */
    public final boolean isForeground() {
        return !(this.destroyed || this.activity.isFinishing() || this.activity.isDestroyed() || this.activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) < 0);
    }

    /**
     * The SDK's own readiness is queried on every call, in addition to a valid config and a
     * completed init.
     */
    public final boolean isReady() {
        return this.appConfig.isValid() && this.initialized && TTAdSdk.isSdkReady();
    }

    public final Map environmentInfo() {
        // supportedArchitecture is true only if arm64-v8a appears among the device's ABIs; a
        // device listing only armeabi-v7a reports false.
        String[] abis = Build.SUPPORTED_ABIS;
        boolean supportedArchitecture = false;
        for (String abi : abis) {
            if (Intrinsics.areEqual(abi, "arm64-v8a")) {
                supportedArchitecture = true;
                break;
            }
        }
        // sdkVersion stays an empty string until the config is valid and initialization has
        // finished.
        return MapsKt.mapOf(new Pair("ready", Boolean.valueOf(isReady())), new Pair("configured", Boolean.valueOf(this.appConfig.isValid())), new Pair("supportedArchitecture", Boolean.valueOf(supportedArchitecture)), new Pair("foreground", Boolean.valueOf(isForeground())), new Pair("sdkVersion", !this.appConfig.isValid() || !this.initialized ? "" : "7.6.4.3"));
    }

    public final Map stateInfo() {
        // Status is applied when appliedEnabled is non-null and equals desiredEnabled; otherwise
        // pending while updating or not ready; otherwise unknown if nothing was applied, else
        // fallback. Example: desired true, applied false, idle and ready gives fallback.
        return MapsKt.mapOf(new Pair("revision", Long.valueOf(this.revision)), new Pair("desiredEnabled", Boolean.valueOf(this.desiredEnabled)), new Pair("appliedEnabled", this.appliedEnabled), new Pair("status", Intrinsics.areEqual(this.appliedEnabled, Boolean.valueOf(this.desiredEnabled)) && this.appliedEnabled != null ? "applied" : !this.updating && isReady() ? this.appliedEnabled == null ? "unknown" : "fallback" : "pending"));
    }

    /**
     * Builds one map in insertion order: environment keys first, then reason, code and message,
     * then state keys; the three groups share no key, so neither putAll overwrites anything.
     */
    public final LinkedHashMap buildEventParams(int code, String reason, String message) {
        Map environment = environmentInfo();
        Map details = MapsKt.mapOf(new Pair("reason", reason), new Pair("code", Integer.valueOf(code)), new Pair("message", message));
        LinkedHashMap merged = new LinkedHashMap(environment);
        merged.putAll(details);
        Map state = stateInfo();
        LinkedHashMap result = new LinkedHashMap(merged);
        result.putAll(state);
        return result;
    }

    // Bit 1 defaults the reason, bit 4 the message; the code is always 0
    public static LinkedHashMap buildEventParams(final PangleAdManager manager, String reason, String message, final int removes) {
        // destroy passes 6: bit 4 turns its null message into an empty string, while bit 1 is
        // clear, so its reason activity_destroyed is kept.
        if ((removes & 1) != 0) {
            reason = "";
        }
        if ((removes & 4) != 0) {
            message = "";
        }
        return manager.buildEventParams(0, reason, message);
    }

    /**
     * Same bits as the static buildEventParams: 1 resets the reason, 4 the message, and the code is
     * always 0.
     */
    public static void notifyWaiters(final PangleAdManager manager, String reason, String message, final int removes) {
        if ((removes & 1) != 0) {
            reason = "";
        }
        if ((removes & 4) != 0) {
            message = "";
        }
        // The instance method still tries the settings update when the reason is empty, so a
        // defaulted reason can come back as privacy_update_failed.
        manager.notifyWaiters(0, reason, message);
    }

    public static void resolveAll(final RewardedSlot session, final boolean input) {
        // The pending list is copied and cleared before any callback runs, so a result added by a
        // callback waits for a later resolve instead of being answered now or disturbing the
        // iteration.
        Iterable iterable = CollectionsKt.toList(session.pendingResults);
        session.pendingResults.clear();
        final Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            final ResultCallback callback = (ResultCallback) iterator.next();
            callback.success(input);
        }
    }

    // Bits 4, 8, 0x10 and 0x20 replace code, reason, message and placement with their defaults
    public static void sendEvent(PangleAdManager manager, String type, String action, int code, String reason, String message, String placement, int removes) {
        if ((removes & 4) != 0) {
            code = 0;
        }
        if ((removes & 8) != 0) {
            reason = "";
        }
        if ((removes & 0x10) != 0) {
            message = "";
        }
        if ((removes & 0x20) != 0) {
            placement = "";
        }
        // Defaults are applied first, then a destroyed manager drops the event; otherwise
        // AdEventTask is posted to the UI thread. Example: mask 28 (4+8+16) zeroes the code and
        // empties reason and message but keeps the placement.
        if (manager.destroyed) {
            return;
        }
        manager.activity.runOnUiThread(new AdEventTask(manager, type, action, code, reason, message, placement));
    }

    public final TTAdConfig buildAdConfig() {
        // The privacy flag captures desiredEnabled at the moment of building, so a later change
        // reaches the SDK only through a newly built config.
        PersonalAdPolicy privacyFlag = new PersonalAdPolicy(this.desiredEnabled);
        AdPrivacyConfig provider = new AdPrivacyConfig(privacyFlag);
        CustomController controller = new CustomController(this, provider);
        TTAdConfig config = new TTAdConfig.Builder().appId(this.appConfig.appId).appName("\u9a7e\u6821\u8003\u8bd5\u79d1\u76ee\u4e00")
                .useMediation(true).supportMultiProcess(false).allowShowNotify(true).debug(false).customController(controller)
                .setMediationConfig(new MediationConfig.Builder().setOpenAdnTest(false).setHttps(true).build()).build();
        return config;
    }

    public final boolean canShowAd(String placement, ResultCallback result) {
        // On false, the result has already been answered with false here, so the caller only
        // returns; on true, the result is untouched and the caller must answer it. Not
        // initialized, SDK not ready, an empty placement or a background activity each give false.
        if (this.initialized && isReady()) {
            if (placement.length() == 0 || !isForeground()) {
                result.success(Boolean.FALSE);
                return false;
            }
            return true;
        }
        result.success(Boolean.FALSE);
        return false;
    }

    public final void notifyWaiters(int code, String reason, String message) {
        this.updating = false;
        // Apply the privacy settings before answering, unless a failure is being reported
        if (reason.length() == 0 && isReady()) {
            try {
                TTAdSdk.updateAdConfig(buildAdConfig());
                bumpRevision();
            } catch (Throwable throwable) {
                // A throwing update turns the answer into a failure with reason
                // privacy_update_failed and the exception text, or an empty message when there is
                // none; bumpRevision is skipped, so appliedEnabled and revision stay unchanged.
                String errorMessage = throwable.getMessage();
                message = errorMessage == null ? "" : errorMessage;
                reason = "privacy_update_failed";
            }
        }
        LinkedHashMap params = buildEventParams(code, reason, message);
        // Waiters are copied and cleared before answering, so callbacks queued during delivery
        // wait for the next update; every current waiter receives the same map.
        Iterable iterable = CollectionsKt.toList(this.waitingCallbacks);
        this.waitingCallbacks.clear();
        for (Object callback : iterable) {
            ((ResultCallback) callback).success(params);
        }
    }

    public final void destroy() {
        // Calling this more than once has no further effect. The flag is set first, so events
        // raised during teardown are dropped by sendEvent.
        if (this.destroyed) {
            return;
        }
        this.destroyed = true;
        this.methodChannel.setHandler(null);
        dismissSplash(false);
        // Each open rewarded session has all its pending results answered false before the map is
        // cleared.
        Iterator iterator = this.activeSessions.values().iterator();
        while (iterator.hasNext()) {
            resolveAll((RewardedSlot) iterator.next(), false);
        }
        this.activeSessions.clear();
        this.activePlacement = null;
        this.fullScreenAd = null;
        // Waiters receive code 0, reason activity_destroyed and an empty message; unlike
        // notifyWaiters, no settings update is attempted.
        int size = this.waitingCallbacks.size();
        for (int index = 0; index < size; index++) {
            ((ResultCallback) this.waitingCallbacks.get(index)).success(buildEventParams(this, "activity_destroyed", null, 6));
        }
        this.waitingCallbacks.clear();
    }

    public final void dismissSplash(boolean shown) {
        // Both fields are cleared before the view is removed and the callback runs, so a second
        // call, or one made from inside the callback, finds nothing and delivers the splash result
        // at most once.
        View layout = this.splashLayout;
        this.splashLayout = null;
        ViewParent parent = layout != null ? layout.getParent() : null;
        ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (group != null) {
            group.removeView(layout);
        }
        ResultCallback callback = this.splashCallback;
        this.splashCallback = null;
        if (callback != null) {
            callback.success(shown);
        }
    }

    public final void bumpRevision() {
        // Example: applied null and desired true gives applied true and revision 0 to 1; calling
        // again with desired still true changes nothing.
        if (!Intrinsics.areEqual(this.appliedEnabled, Boolean.valueOf(this.desiredEnabled))) {
            this.appliedEnabled = this.desiredEnabled;
            this.revision += 1L;
        }
    }

}
