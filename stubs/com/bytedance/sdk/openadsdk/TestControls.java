// Stand-in for the Pangle SDK (not the real SDK): TEST CONTROLS of the stand-in, not SDK API. Tests
// use them to make the stand-in fail; call reset() before each test, since static state outlives a test.
package com.bytedance.sdk.openadsdk;

import java.util.EnumMap;
import java.util.Map;

public final class TestControls {
    public enum AdKind { SPLASH, REWARDED, FULL_SCREEN }

    static final class Failure {
        final int code;
        final String message;

        Failure(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private static final Map<AdKind, Failure> nextLoadFailures = new EnumMap<>(AdKind.class);
    private static final Map<AdKind, String> nextShowFailures = new EnumMap<>(AdKind.class);
    private static Failure allLoadsFailure;
    private static Failure nextStartFailure;
    private static String nextUpdateFailure;
    private static boolean nextInitRejected;

    private TestControls() {}

    /** The next load of this kind reports (code, message): onError or onSplashLoadFail. */
    public static synchronized void failNextLoad(AdKind kind, int code, String message) {
        nextLoadFailures.put(kind, new Failure(code, message));
    }

    /** Every load of every kind fails with (code, message) until reset(). */
    public static synchronized void failAllLoads(int code, String message) {
        allLoadsFailure = new Failure(code, message);
    }

    /** The next TTAdSdk.start calls fail(code, message) and the SDK stays not ready. */
    public static synchronized void failNextStart(int code, String message) {
        nextStartFailure = new Failure(code, message);
    }

    /** The next TTAdSdk.updateAdConfig throws IllegalStateException(message) and keeps the old config. */
    public static synchronized void failNextUpdateAdConfig(String message) {
        nextUpdateFailure = message;
    }

    /** The next show of this kind throws RuntimeException(message); the ad stays unshown. */
    public static synchronized void failNextShow(AdKind kind, String message) {
        nextShowFailures.put(kind, message);
    }

    /** The next TTAdSdk.init returns false. */
    public static synchronized void rejectNextInit() {
        nextInitRejected = true;
    }

    /** Back to a fresh SDK: not initialized, not ready, no config, no failures, posted callbacks dropped. */
    public static synchronized void reset() {
        nextLoadFailures.clear();
        nextShowFailures.clear();
        allLoadsFailure = null;
        nextStartFailure = null;
        nextUpdateFailure = null;
        nextInitRejected = false;
        TTAdSdk.config = null;
        TTAdSdk.initialized = false;
        TTAdSdk.ready = false;
        TTAdSdk.generation++;
    }

    static synchronized Failure takeLoadFailure(AdKind kind) {
        return allLoadsFailure != null ? allLoadsFailure : nextLoadFailures.remove(kind);
    }

    static synchronized void throwIfShowFails(AdKind kind) {
        String message = nextShowFailures.remove(kind);
        if (message != null) {
            throw new RuntimeException(message);
        }
    }

    static synchronized Failure takeStartFailure() {
        Failure failure = nextStartFailure;
        nextStartFailure = null;
        return failure;
    }

    static synchronized String takeUpdateFailure() {
        String failure = nextUpdateFailure;
        nextUpdateFailure = null;
        return failure;
    }

    static synchronized boolean takeInitRejection() {
        boolean rejected = nextInitRejected;
        nextInitRejected = false;
        return rejected;
    }
}
