/*
 * Starts MainActivity under Robolectric and checks that its messenger has one handler per channel,
 * in a fixed registration order. It also checks that a call from the Flutter side reaches the
 * matching handler, and that destroying the activity removes some of those handlers. Answers are
 * collected in the Answer recorder, which the WeChat tests reuse.
 */
package com.yd.st.jiakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.ads.ChannelMessenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import results.ResultCallback;

/**
 * The Robolectric runner gives the activity a simulated Android framework and main looper, so
 * lifecycle calls run inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    /** Records what one call answered. */
    public static final class Answer implements ResultCallback {
        /**
         * Each callback appends exactly one entry, so a list of size one means exactly one answer
         * was given. Errors keep only their code, as "error:" plus the code, so tests compare
         * codes and ignore the message and details.
         */
        public final List<Object> values = new ArrayList<>();

        @Override
        public void success(Object result) {
            values.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            values.add("error:" + errorCode);
        }

        @Override
        public void notImplemented() {
            values.add("notImplemented");
        }
    }

    @Test
    public void startRegistersEveryChannelAndOneAnswersAFlutterCall() {
        // setup() drives create, start and resume, and channel registration has to have happened
        // by the time it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChannelMessenger messenger = activity.getMessenger();
        // channels() copies a LinkedHashMap's keys, so this comparison pins the order in which the
        // handlers were set as well as the set of names.
        assertEquals(Arrays.asList("com.yd.st.jiakao/bugly_crash", "com.yd.st.jiakao/pangle_mediation",
                "com.yd.st.jiakao/wechat_auth", "com.yd.st.jiakao/wechat_pay", "com.yd.st.jiakao/device_info",
                "com.yd.st.jiakao/legacy_storage", "com.yd.st.jiakao/avatar_picker", "com.yd.st.jiakao/report_images",
                "com.yd.st.jiakao/voice_playback", "com.yd.st.jiakao/system_bars"), messenger.channels());

        Answer answer = new Answer();
        Map<String, Object> args = new HashMap<>();
        // With privacy not accepted, the handler still answers, and it answers success(false)
        // rather than an error.
        args.put("privacyAccepted", false);
        messenger.invoke("com.yd.st.jiakao/bugly_crash", "initialize", args, answer);
        assertEquals(Arrays.asList(false), answer.values);

        Answer unknown = new Answer();
        // The channel has a handler, so notImplemented here comes from that handler rejecting the
        // method name, not from the messenger's missing-channel path.
        messenger.invoke("com.yd.st.jiakao/system_bars", "noSuchMethod", null, unknown);
        assertEquals(Arrays.asList("notImplemented"), unknown.values);
    }

    @Test
    public void destroyDetachesThePlaybackAndEventChannels() {
        // Only these three channels are checked as gone after destroy; the test makes no claim
        // about the others.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        List<String> left = activity.getMessenger().channels();
        assertFalse(left.contains("com.yd.st.jiakao/voice_playback"));
        assertFalse(left.contains("com.yd.st.jiakao/system_bars"));
        assertFalse(left.contains("com.yd.st.jiakao/wechat_pay"));
    }
}
