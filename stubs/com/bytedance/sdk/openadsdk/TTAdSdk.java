// Stand-in for the Pangle SDK (not the real SDK): entry point that keeps the config, reports start on
// its callback and delivers ad callbacks by posting them to the main looper. See TestControls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    public interface Callback {
        void success();
        void fail(int code, String message);
    }

    private static final TTAdManager MANAGER = new TTAdManager();
    static TTAdConfig config;
    static boolean initialized;
    static volatile boolean ready;
    /** Bumped by TestControls.reset(), so callbacks posted before a reset are dropped. */
    static volatile int generation;

    private TTAdSdk() {}

    /** Keeps the config; false if context or config is missing or a test rejected this init. */
    public static boolean init(Context context, TTAdConfig adConfig) {
        if (context == null || adConfig == null || TestControls.takeInitRejection()) {
            return false;
        }
        config = adConfig;
        initialized = true;
        return true;
    }

    /** Answers synchronously: success() and ready from then on, or fail(code, message). */
    public static void start(Callback callback) {
        TestControls.Failure failure = TestControls.takeStartFailure();
        if (failure == null && !initialized) {
            failure = new TestControls.Failure(-1, "TTAdSdk.init was not called");
        }
        if (failure != null) {
            ready = false;
            callback.fail(failure.code, failure.message);
            return;
        }
        ready = true;
        callback.success();
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static void updateAdConfig(TTAdConfig adConfig) {
        String failure = TestControls.takeUpdateFailure();
        if (failure != null) {
            throw new IllegalStateException(failure);
        }
        if (adConfig == null) {
            throw new IllegalArgumentException("config is null");
        }
        config = adConfig;
    }

    /** The config given by the last successful init or updateAdConfig, or null. */
    public static TTAdConfig getAdConfig() {
        return config;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    static void post(Runnable task) {
        final int postedIn = generation;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (postedIn == generation) {
                task.run();
            }
        });
    }
}
