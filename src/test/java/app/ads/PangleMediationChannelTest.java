/*
 * Robolectric tests that drive PangleAdManager through the pangle_mediation channel of the
 * activity's messenger. TestControls makes the next SDK init, start, config update, load or show
 * fail. Events the manager sends back on the same channel are caught by a Flutter-side handler as
 * method:kind/type/code/message/detail/slot strings. events() idles the main looper before it
 * drains them, so tasks posted there are delivered first. The tests cover the gates of initialize,
 * the personalization revisions, the splash, rewarded and interstitial flows, and which answers
 * each failure produces.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TestControls;
import com.bytedance.sdk.openadsdk.TestControls.AdKind;
import com.yd.st.jiakao.MainActivity;
import com.yd.st.jiakao.MainActivityStartTest.Answer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PangleMediationChannelTest {
    private static final String CH = "com.yd.st.jiakao/pangle_mediation";
    /**
     * Filled by the Flutter-side handler in setUp; events() reads it and empties it.
     */
    private final List<String> events = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // TestControls holds static state, so it is reset before and after each test and queued
        // failures cannot reach another test.
        TestControls.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.getMessenger().setFlutterHandler(CH, (c, r) -> {
            Map<?, ?> m = (Map<?, ?>) c.arguments;
            // A key that is absent prints as null, so an empty field in the expected strings means
            // an empty value was sent.
            events.add(c.method + ":" + m.get("kind") + "/" + m.get("type") + "/" + m.get("code") + "/"
                    + m.get("message") + "/" + m.get("detail") + "/" + m.get("slot"));
        });
    }

    @After
    public void tearDown() {
        TestControls.reset();
    }

    /**
     * The manager's config is private, so reflection installs one with a non-empty app id; without
     * it initialize answers configuration_missing.
     */
    private void setAppId() throws Exception {
        Field f = PangleAdManager.class.getDeclaredField("appConfig");
        f.setAccessible(true);
        f.set(activity.pangleAdManager, new PangleAdConfig("5001234"));
    }

    /**
     * kv alternates keys and values: call("x", "a", 1) sends {a=1} to method x.
     */
    private Answer call(String method, Object... kv) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) args.put((String) kv[i], kv[i + 1]);
        Answer a = new Answer();
        activity.getMessenger().invoke(CH, method, args, a);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Answer a) {
        // Also checks that the call was answered exactly once.
        assertEquals(1, a.values.size());
        return (Map<String, Object>) a.values.get(0);
    }

    /** reason, code, message, revision, desiredEnabled, appliedEnabled, status, ready of one answer. */
    private static String state(Map<String, Object> m) {
        // Joining the fields with | turns one answer into a single comparable string, for example
        // "|0||1|true|true|applied|true" for a ready SDK.
        return m.get("reason") + "|" + m.get("code") + "|" + m.get("message") + "|" + m.get("revision") + "|"
                + m.get("desiredEnabled") + "|" + m.get("appliedEnabled") + "|" + m.get("status") + "|" + m.get("ready");
    }

    private static String pstate(Map<String, Object> m) {
        return m.get("revision") + "|" + m.get("desiredEnabled") + "|" + m.get("appliedEnabled") + "|" + m.get("status");
    }

    /**
     * Idles the main looper first, then returns a copy of the captured events and clears them, so
     * each assert sees only the events since the last call.
     */
    private List<String> events() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>(events);
        events.clear();
        return out;
    }

    /**
     * Brings the manager to the started state with the arm64-v8a ABI, an app id and consent. The
     * answer must show revision 1, personalization desired and applied, and ready.
     */
    private void ready() throws Exception {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        setAppId();
        assertEquals("|0||1|true|true|applied|true", state(map(call("initialize", "privacyAccepted", true))));
    }

    /**
     * Reads back the privacy settings the SDK was configured with; true means personal ads are
     * limited, which is the case when personalization is off.
     */
    private static boolean limitsPersonalAds() {
        return TTAdSdk.getAdConfig().getCustomController().getMediationPrivacyConfig().isLimitPersonalAds();
    }

    @Test
    public void initializeRefusesWithoutPrivacyConfigurationOrArm64() throws Exception {
        // The string "true" is not consent, so initialize stops at revision 0 and setPersonalized
        // is also refused.
        assertEquals("privacy_not_accepted|0||0|true|null|pending|false", state(map(call("initialize", "privacyAccepted", "true"))));
        assertEquals(Arrays.asList("error:privacy_not_accepted"), call("setPersonalized", "enabled", false).values);

        // As shipped: the placeholder app id. Privacy and personalization are still kept.
        Map<String, Object> shipped = map(call("initialize", "privacyAccepted", true, "personalized", false));
        // With consent but no usable app id, the personalization choice is still kept and moves
        // the revision to 1, while nothing is applied.
        assertEquals("configuration_missing|0||1|false|null|pending|false", state(shipped));
        assertEquals(false, shipped.get("configured"));
        assertEquals("1|false|null|pending", pstate(map(call("getPersonalizationState"))));
        // A non-Boolean enabled is rejected without a revision. Each valid set moves the revision,
        // to 2 and then 3, but stays pending before the SDK starts.
        assertEquals(Arrays.asList("error:invalid_params"), call("setPersonalized", "enabled", "yes").values);
        assertEquals("2|true|null|pending", pstate(map(call("setPersonalized", "enabled", true))));
        assertEquals("3|false|null|pending", pstate(map(call("setPersonalized", "enabled", false))));

        setAppId();
        // With an app id but without the arm64-v8a ABI, initialize stops at the architecture check
        // and no ad config reaches the SDK. personalized false matches the desired value already
        // set, so the revision stays 3.
        Map<String, Object> armv7 = map(call("initialize", "privacyAccepted", true, "personalized", false));
        assertEquals("unsupported_architecture|0||3|false|null|pending|false", state(armv7));
        assertEquals(false, armv7.get("supportedArchitecture"));
        assertEquals(null, TTAdSdk.getAdConfig());
    }

    @Test
    public void initializeStartsOnceAndAnswersEveryWaiterAlike() throws Exception {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        setAppId();
        // A rejected init answers sdk_init_rejected and counts no revision.
        TestControls.rejectNextInit();
        assertEquals("sdk_init_rejected|0||0|true|null|pending|false", state(map(call("initialize", "privacyAccepted", true))));

        // The start answer is posted to the UI thread when it comes from elsewhere; a caller
        // arriving meanwhile waits for the same answer.
        TestControls.failNextStart(-7, "boom");
        Answer first = new Answer();
        // The call comes from another thread, so the start failure is posted to the main looper
        // and neither caller has an answer until the looper is idled.
        Thread t = new Thread(() -> activity.getMessenger().invoke(CH, "initialize",
                Collections.singletonMap("privacyAccepted", true), first));
        t.start();
        t.join();
        Answer second = call("initialize", "privacyAccepted", true);
        assertEquals(0, first.values.size() + second.values.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sdk_start_failed|-7|boom|0|true|null|pending|false", state(map(first)));
        // Both waiters receive the very same answer map.
        assertSame(first.values.get(0), map(second));

        // The failure is not kept, and the next initialize starts the SDK.
        Map<String, Object> ok = map(call("initialize", "privacyAccepted", true));
        assertEquals("|0||1|true|true|applied|true", state(ok));
        assertEquals("7.6.4.3", ok.get("sdkVersion"));
        assertEquals("5001234", TTAdSdk.getAdConfig().getAppId());

        // Already started: init is not called again (it would be rejected), the config is re-applied.
        TestControls.rejectNextInit();
        assertEquals("|0||3|false|false|applied|true", state(map(call("initialize", "privacyAccepted", true, "personalized", false))));
        // The re-applied config now limits personal ads.
        assertTrue(limitsPersonalAds());
    }

    @Test
    public void personalizationStatusFollowsWhatTheSdkApplied() throws Exception {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        setAppId();
        // A failed config update leaves the SDK ready but the status unknown, with the SDK's
        // message in the answer. A later successful set applies the value at revision 1.
        TestControls.failNextUpdateAdConfig("cfg");
        assertEquals("privacy_update_failed|0|cfg|0|true|null|unknown|true", state(map(call("initialize", "privacyAccepted", true))));
        assertEquals("1|true|true|applied", pstate(map(call("setPersonalized", "enabled", true))));

        TestControls.failNextUpdateAdConfig("cfg2");
        // When the update turning personalization off fails, the previously applied true is kept
        // and the status is fallback.
        assertEquals("privacy_update_failed|0|cfg2|2|false|true|fallback|true",
                state(map(call("initialize", "privacyAccepted", true, "personalized", false))));
        assertEquals("3|false|false|applied", pstate(map(call("setPersonalized", "enabled", false))));
        assertTrue(limitsPersonalAds());

        // A failed update restores the previous value; each flip counts.
        TestControls.failNextUpdateAdConfig("cfg3");
        // The failed flip to true and the restore of false both count, so the revision goes from 3
        // to 5 and the SDK still limits personal ads.
        assertEquals(Arrays.asList("error:privacy_update_failed"), call("setPersonalized", "enabled", true).values);
        assertEquals("5|false|false|applied", pstate(map(call("getPersonalizationState"))));
        assertTrue(limitsPersonalAds());
        Map<String, Object> status = map(call("status"));
        assertEquals("|0||5|false|false|applied|true", state(status));
        // status also reports foreground, which the splash path checks before it attaches its
        // view.
        assertEquals(true, status.get("foreground"));
    }

    @Test
    public void showSplashAnswersOnceWhenTheSplashEnds() throws Exception {
        // Before the SDK is ready, and with a blank placement, showSplash answers false at once.
        assertEquals(Arrays.asList(false), call("showSplash", "placementId", "887").values);
        ready();
        assertEquals(Arrays.asList(false), call("showSplash", "placementId", " ").values);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();

        // The first call waits for the splash to end, and a second request made meanwhile is
        // refused.
        Answer splash = call("showSplash", "placementId", "887");
        assertEquals(Arrays.asList(false), call("showSplash", "placementId", "887").values);
        assertEquals(Arrays.asList("event:splash/loaded/0///", "event:splash/shown/0///"), events());
        assertEquals(0, splash.values.size());
        // The splash layout is added after the content's existing children. Clicking the ad view
        // inside it ends the splash, answers true and removes the layout.
        ViewGroup layout = (ViewGroup) content.getChildAt(children);
        layout.getChildAt(0).performClick();
        assertEquals(Arrays.asList(true), splash.values);
        assertEquals(children, content.getChildCount());
        assertEquals(Arrays.asList("event:splash/clicked/0///", "event:splash/closed/0//1/"), events());

        // A load failure reports the SDK's code and message as loadFailed and answers false.
        TestControls.failNextLoad(AdKind.SPLASH, 4001, "no fill");
        Answer failed = call("showSplash", "placementId", "887");
        assertEquals(Arrays.asList("event:splash/loadFailed/4001/no fill//"), events());
        assertEquals(Arrays.asList(false), failed.values);

        // A render failure after a successful load answers false and leaves no layout behind.
        TestControls.failNextShow(AdKind.SPLASH, "render");
        Answer unshown = call("showSplash", "placementId", "887");
        assertEquals(Arrays.asList("event:splash/loaded/0///", "event:splash/showFailed/0/render//"), events());
        assertEquals(Arrays.asList(false), unshown.values);
        assertEquals(children, content.getChildCount());

        Answer left = call("showSplash", "placementId", "887");
        // The activity leaves the foreground before the render is delivered, so showFailed carries
        // activity_not_foreground and nothing is attached. Later requests in the background answer
        // false without any event.
        controller.pause().stop();
        assertEquals(Arrays.asList("event:splash/loaded/0///", "event:splash/showFailed/0/activity_not_foreground//"), events());
        assertEquals(Arrays.asList(false), left.values);
        assertEquals(children, content.getChildCount());
        assertEquals(Arrays.asList(false), call("showSplash", "placementId", "887").values);
        assertEquals(0, events().size());
    }

    @Test
    public void rewardedLoadsPerKeyAndShowsOnce() throws Exception {
        // Before the SDK is ready, showRewarded errors and also emits showFailed. intercept is the
        // slot the events carry when the call names none.
        assertEquals(Arrays.asList("error:sdk_not_ready"), call("showRewarded").values);
        assertEquals(Arrays.asList("event:rewarded/showFailed/0/sdk_not_ready//intercept"), events());
        ready();

        // userId is trimmed, so "u" and " u " share one key. A single load and one loaded event
        // answer both waiters true.
        Answer a = call("loadRewarded", "placementId", "r1", "userId", "u");
        Answer b = call("loadRewarded", "placementId", "r1", "userId", " u ");
        assertEquals(0, a.values.size() + b.values.size());
        assertEquals(Arrays.asList("event:rewarded/loaded/0///intercept"), events());
        assertEquals(Arrays.asList(true), a.values);
        assertEquals(Arrays.asList(true), b.values);
        // An ad already loaded under the same key answers true at once.
        assertEquals(Arrays.asList(true), call("loadRewarded", "placementId", "r1", "userId", "u").values);

        // A new key replaces the slot: its old waiters are answered false, its late load is dropped.
        Answer old = call("loadRewarded", "placementId", "r1", "userId", "u", "extra", "e");
        Answer fresh = call("loadRewarded", "placementId", "r1", "userId", "v");
        assertEquals(Arrays.asList(false), old.values);
        assertEquals(Arrays.asList("event:rewarded/loaded/0///intercept"), events());
        assertEquals(Arrays.asList(true), fresh.values);

        // A blank slot is read as the default slot. The reload of the shown key answers false, and
        // the show's events arrive as shown, videoCompleted, rewarded with code 1, then closed.
        assertEquals(Arrays.asList((Object) null), call("showRewarded", "slot", " ").values);
        assertEquals(Arrays.asList(false), call("loadRewarded", "placementId", "r1", "userId", "v").values);
        assertEquals(Arrays.asList("event:rewarded/shown/0///intercept", "event:rewarded/videoCompleted/0///intercept",
                "event:rewarded/rewarded/1///intercept", "event:rewarded/closed/0///intercept"), events());
        // After it closes, the ad is gone from its slot.
        assertEquals(Arrays.asList("error:rewarded_not_ready"), call("showRewarded").values);
        assertEquals(Arrays.asList("event:rewarded/showFailed/0/rewarded_not_ready//intercept"), events());

        // Slot s2 is loaded separately from the default slot.
        Answer other = call("loadRewarded", "placementId", "r2", "slot", "s2");
        events();
        TestControls.failNextShow(AdKind.REWARDED, "bad");
        // A failed show answers an error, reports the SDK's message on slot s2 and drops the ad,
        // so the next show finds it not ready.
        assertEquals(Arrays.asList("error:rewarded_show_failed"), call("showRewarded", "slot", "s2").values);
        assertEquals(Arrays.asList(true), other.values);
        assertEquals(Arrays.asList("event:rewarded/showFailed/0/bad//s2"), events());
        assertEquals(Arrays.asList("error:rewarded_not_ready"), call("showRewarded", "slot", "s2").values);
        events();

        // A load failure carries the SDK's code and message on the requested slot and answers
        // false.
        TestControls.failNextLoad(AdKind.REWARDED, 20001, "none");
        Answer none = call("loadRewarded", "placementId", "r2", "slot", "s2");
        assertEquals(Arrays.asList("event:rewarded/loadFailed/20001/none//s2"), events());
        assertEquals(Arrays.asList(false), none.values);
    }

    @Test
    public void interstitialLoadsOnceAndIsDroppedAfterUse() throws Exception {
        // Before the SDK is ready, loadInterstitial answers false and showInterstitial errors.
        // Interstitial events carry an empty slot.
        assertEquals(Arrays.asList(false), call("loadInterstitial", "placementId", "i1").values);
        assertEquals(Arrays.asList("error:sdk_not_ready"), call("showInterstitial").values);
        assertEquals(Arrays.asList("event:interstitial/showFailed/0/sdk_not_ready//"), events());
        ready();
        assertEquals(Arrays.asList("error:interstitial_not_ready"), call("showInterstitial").values);
        assertEquals(Arrays.asList("event:interstitial/showFailed/0/interstitial_not_ready//"), events());

        Answer load = call("loadInterstitial", "placementId", "i1");
        assertEquals(Arrays.asList("event:interstitial/loaded/0///"), events());
        assertEquals(Arrays.asList(true), load.values);
        // One successful show emits shown, videoCompleted and closed, and the ad cannot be shown a
        // second time.
        assertEquals(Arrays.asList((Object) null), call("showInterstitial").values);
        assertEquals(Arrays.asList("event:interstitial/shown/0///", "event:interstitial/videoCompleted/0///",
                "event:interstitial/closed/0///"), events());
        assertEquals(Arrays.asList("error:interstitial_not_ready"), call("showInterstitial").values);
        events();

        // Interstitials load through the FULL_SCREEN kind, so that is the kind the failures are
        // queued for.
        TestControls.failNextLoad(AdKind.FULL_SCREEN, 7, "x");
        Answer failed = call("loadInterstitial", "placementId", "i1");
        assertEquals(Arrays.asList("event:interstitial/loadFailed/7/x//"), events());
        assertEquals(Arrays.asList(false), failed.values);

        call("loadInterstitial", "placementId", "i1");
        events();
        // A failed show also drops the loaded ad, and the next show reports it not ready.
        TestControls.failNextShow(AdKind.FULL_SCREEN, "oops");
        assertEquals(Arrays.asList("error:interstitial_show_failed"), call("showInterstitial").values);
        assertEquals(Arrays.asList("event:interstitial/showFailed/0/oops//"), events());
        assertEquals(Arrays.asList("error:interstitial_not_ready"), call("showInterstitial").values);
    }
}
