/*
 * Exercises MainActivity's method channels under Robolectric. Each test calls a channel method
 * through the activity's messenger with an argument map, then inspects what its Answer received,
 * advancing the main looper by hand to fire timeouts and callbacks. setUp builds a fresh set-up
 * activity and installs a Flutter-side handler on the voice playback channel that records every
 * playbackState. OaidService keeps static settings, so it is reset before and after each test to
 * keep tests apart. The tests cover device info, legacy storage, avatar and report image picks,
 * voice playback, system bars and cleanup on destroy.
 */
package com.yd.st.jiakao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import oaid.OaidService;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import app.ads.PendingPayment;
import app.ads.PlaybackCompletionListener;
import app.ads.PlaybackErrorListener;
import app.ads.PlaybackPreparedListener;

import com.yd.st.jiakao.MainActivityStartTest.Answer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import tasks.WXEntryResultTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityChannelsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowActivity shadow;
    /**
     * Tests move time through this looper; checks made 1 ms before a timeout rely on time
     * advancing only when idle or idleFor is called.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    /** playbackState sent to Flutter, as "state message". */
    private final List<String> states = new ArrayList<>();
    /**
     * A one-element list holding null, the answer of a call that succeeds with no result;
     * Arrays.asList is used because List.of rejects null elements.
     */
    private static final List<Object> NULL = Arrays.asList((Object) null);

    @Before
    public void setUp() {
        OaidService.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
        // Any method other than playbackState on this channel fails the test; "state message"
        // strings let whole sequences be compared at once.
        activity.getMessenger().setFlutterHandler("com.yd.st.jiakao/voice_playback", (call, result) -> {
            assertEquals("playbackState", call.method);
            Map<?, ?> args = (Map<?, ?>) call.arguments;
            states.add(args.get("state") + " " + args.get("message"));
        });
    }

    @After
    public void tearDown() {
        OaidService.reset();
    }

    /**
     * keyValues must come in key, value pairs; an odd count reads past the end of the array. The
     * channel name gets the com.yd.st.jiakao/ prefix here.
     */
    private Answer call(String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        Answer answer = new Answer();
        activity.getMessenger().invoke("com.yd.st.jiakao/" + channel, method, args, answer);
        return answer;
    }

    private void idle(long millis) {
        looper.idleFor(Duration.ofMillis(millis));
    }

    private static List<Object> list(Object... values) {
        return Arrays.asList(values);
    }

    @Test
    public void deviceInfoAnswersProfileAndOaid() {
        // Silent: "" when the timeout runs out; throwing: "" at once.
        OaidService.setSilent(true);
        Answer oaid = call("device_info", "readOaid");
        Answer profile = call("device_info", "readProfile");
        // Both calls start at the same instant. The profile answers at exactly 3000 ms with an
        // empty oaid, and readOaid at 8000 ms; checking 1 ms before each edge pins both timeouts.
        idle(2999);
        assertTrue(profile.values.isEmpty());
        idle(1);
        assertEquals("", ((Map<?, ?>) profile.values.get(0)).get("oaid"));
        idle(4999);
        assertTrue(oaid.values.isEmpty());
        idle(1);
        assertEquals(list(""), oaid.values);
        OaidService.setFailure(new IllegalStateException());
        assertEquals(list(""), call("device_info", "readOaid").values);

        OaidService.reset();
        // The held id has surrounding spaces; the expected oaid-1 shows it is trimmed before it is
        // answered.
        OaidService.setHeldId(" oaid-1 ");
        profile = call("device_info", "readProfile");
        // Robolectric may have no android_id, in which case the profile is expected to carry an
        // empty string.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
        assertEquals(list(Map.of("channel", "1010m", "androidId", androidId == null ? "" : androidId, "oaid", "oaid-1")),
                profile.values);
        // Cached: answered at once though the service is silent.
        OaidService.setSilent(true);
        assertEquals(list("oaid-1"), call("device_info", "readOaid").values);
        // Idling past both timeouts must not add a second answer to a profile call that was
        // already answered.
        idle(8000);
        assertEquals(1, profile.values.size());
    }

    /**
     * Opens the app's DCStorage database directly and runs raw SQL, so tests can seed the legacy
     * tables the channel reads.
     */
    private void sql(String... statements) {
        File file = activity.getDatabasePath("DCStorage");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.close();
    }

    @Test
    public void legacyStorageReadsTokenAndGuideFlag() {
        // With no database or tables yet, the token answers null and the guide flag false.
        assertEquals(NULL, call("legacy_storage", "readToken").values);
        assertEquals(list(false), call("legacy_storage", "hasSeenGuide").values);
        String columns = " (key text, value text)";
        // The expected t1 and true show that default_wx_storage's values win over every other
        // table's, whether blank (DC_a_storage) or not (other_storage, DC_b_storage).
        sql("create table other_storage" + columns, "create table DC_a_storage" + columns,
                "create table default_wx_storage" + columns, "create table DC_b_storage" + columns,
                "insert into other_storage values ('token', 'x'), ('splash', '1')",
                "insert into DC_a_storage values ('token', '  '), ('splash', ' ')",
                "insert into default_wx_storage values ('token', 't1'), ('splash', ' \"\"1\"\" ')",
                "insert into DC_b_storage values ('token', 't2'), ('splash', '0')");
        assertEquals(list("t1"), call("legacy_storage", "readToken").values);
        // A value of 1 wrapped in spaces and two double quotes on each side counts as seen.
        assertEquals(list(true), call("legacy_storage", "hasSeenGuide").values);
        sql("update default_wx_storage set value = '\"\"\"1\"\"\"' where key = 'splash'");
        // With three quotes on each side it no longer counts, while the word True does.
        assertEquals(list(false), call("legacy_storage", "hasSeenGuide").values);
        sql("update default_wx_storage set value = 'True' where key = 'splash'");
        assertEquals(list(true), call("legacy_storage", "hasSeenGuide").values);
    }

    @Test
    public void avatarPickCopiesTheImage() throws Exception {
        // The picker opens as an OPEN_DOCUMENT request for images with request code 4201. Until it
        // returns, a second pick is refused as busy.
        Answer first = call("avatar_picker", "pickAvatar");
        var started = shadow.getNextStartedActivityForResult();
        assertEquals(list(Intent.ACTION_OPEN_DOCUMENT, "image/*", 4201), list(started.intent.getAction(), started.intent.getType(), started.requestCode));
        assertEquals(list("error:avatar_picker_busy"), call("avatar_picker", "pickAvatar").values);

        Uri uri = Uri.parse("content://pics/avatar");
        byte[] bytes = {1, 2, 3, 4};
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        // The picked content is copied into the cache directory, and the caller gets the copy's
        // path, equal byte for byte to the source.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        File copy = new File((String) first.values.get(0));
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        Answer cancelled = call("avatar_picker", "pickAvatar");
        // Cancelling answers null rather than an error.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(NULL, cancelled.values);
    }

    /**
     * Encodes a blank bitmap of the given size as PNG and serves it from a content URI, so decoded
     * sizes later show which source each output came from.
     */
    private Uri image(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        Uri uri = Uri.parse("content://pics/" + width + "x" + height);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(out.toByteArray()));
        return uri;
    }

    /**
     * Decodes only the header of an output file, giving its width and height without loading
     * pixels.
     */
    private static BitmapFactory.Options bounds(Object path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile((String) path, options);
        return options;
    }

    /**
     * Completes the pending picker with both a clip and a data URI, so the dedupe test can repeat
     * a URI across the two.
     */
    private void pick(ClipData clip, Uri data) {
        Intent intent = new Intent().setData(data);
        intent.setClipData(clip);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, intent);
    }

    @Test
    public void reportImagesAreLimitedDedupedAndScaledDown() throws Exception {
        // Limit 0 becomes 1: single selection, one image kept.
        Answer one = call("report_images", "pickImages", "limit", 0);
        var started = shadow.peekNextStartedActivityForResult();
        // Request code 4202 with ALLOW_MULTIPLE false confirms single selection; the default of
        // true makes a missing extra fail the check.
        assertEquals(list(4202, false), list(started.requestCode, started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)));
        assertEquals(list("error:report_image_picker_busy"), call("report_images", "pickImages").values);
        // Two images are offered and only the first, 5000x3000, may be kept. It must shrink to fit
        // 2048 on each side yet stay wider than 10, which proves it came from the big source.
        ClipData clip = ClipData.newRawUri("", image(5000, 3000));
        clip.addItem(new ClipData.Item(image(10, 10)));
        pick(clip, null);
        List<?> paths = (List<?>) one.values.get(0);
        BitmapFactory.Options big = bounds(paths.get(0));
        assertTrue(big.outWidth > 10 && big.outWidth <= 2048 && big.outHeight <= 2048);
        byte[] jpeg = Files.readAllBytes(new File((String) paths.get(0)).toPath());
        // The output is re-encoded as JPEG, recognised by its first two bytes FF D8.
        assertEquals(list(1, (byte) 0xFF, (byte) 0xD8), list(paths.size(), jpeg[0], jpeg[1]));

        // Limit 20 becomes 9; a repeated pick counts once, first wins.
        Answer nine = call("report_images", "pickImages", "limit", 20);
        assertTrue(shadow.peekNextStartedActivityForResult().intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri first = image(10, 5);
        clip = ClipData.newRawUri("", first);
        clip.addItem(new ClipData.Item(first));
        for (int i = 1; i < 10; i++) {
            clip.addItem(new ClipData.Item(image(10 + i, 5)));
        }
        // first arrives three times (data URI and twice in the clip), followed by widths 11 to 19.
        // Dropping repeats leaves ten images; keeping nine in pick order gives widths 10 to 18 and
        // cuts 19.
        pick(clip, first);
        assertEquals(list(10, 11, 12, 13, 14, 15, 16, 17, 18), ((List<?>) nine.values.get(0)).stream().map(p -> bounds(p).outWidth).toList());

        Answer cancelled = call("report_images", "pickImages");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Unlike the avatar picker, a cancelled report pick answers an empty list, not null.
        assertEquals(list(list()), cancelled.values);

        // No picker to open: an error, and the slot is freed.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(list("error:report_image_picker_unavailable"), call("report_images", "pickImages").values);
        assertEquals(list("error:report_image_picker_unavailable"), call("report_images", "pickImages").values);
    }

    private Answer play(String url) {
        return call("voice_playback", "play", "url", url);
    }

    /**
     * Registers a 1000 ms clip under a URL made from errorAt. A positive errorAt schedules an
     * error with codes 100 and -5 at that offset; 0 lets it play to the end.
     */
    private static String audio(int errorAt) {
        String url = "https://127.0.0.1/" + errorAt;
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        if (errorAt > 0) {
            info.scheduleErrorAtOffset(errorAt, 100, -5);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return url;
    }

    @Test
    public void voicePlaybackSendsItsStatesToFlutter() {
        assertEquals(list("error:invalid_audio_url"), play("file:///a.mp3").values);
        assertEquals(list("error:audio_prepare_failed"), play("http://127.0.0.1/none").values);
        // play answers null at once, but the playing state reaches Flutter only once the looper
        // runs the prepare callback.
        assertEquals(NULL, play(audio(0)).values);
        assertTrue(states.isEmpty());
        looper.idle();
        assertEquals(list("playing "), states);
        // After the clip's 1000 ms the completion arrives, with an empty message.
        idle(1000);
        assertEquals(list("playing ", "completed "), states);
        play(audio(500));
        idle(500);
        // The scheduled error at 500 ms gives an error state whose message carries the codes as
        // 100/-5.
        assertEquals(list("playing ", "completed ", "playing ", "error \u8bed\u97f3\u64ad\u653e\u5931\u8d25\uff08100/-5\uff09"), states);

        // A replaced player's late callbacks do nothing.
        states.clear();
        play(audio(0));
        // mediaPlayer is read after each play to hold both the replaced and the current instance.
        MediaPlayer old = activity.mediaPlayer;
        play(audio(0));
        MediaPlayer player = activity.mediaPlayer;
        looper.idle();
        // Fresh listeners are fed the old player; since they are new instances, ignoring the call
        // must depend on the player passed in. Only the current player's prepare has reached
        // Flutter.
        new PlaybackPreparedListener(activity).onPrepared(old);
        new PlaybackCompletionListener(activity).onCompletion(old);
        new PlaybackErrorListener(activity).onError(old, 1, 2);
        assertEquals(list("playing "), states);
        assertEquals(NULL, call("voice_playback", "stop").values);
        assertEquals(list("playing ", "stopped "), states);
        // stop sends stopped and leaves the player released, in END.
        assertEquals(State.END, shadowOf(player).getState());
        play(audio(0));
        player = activity.mediaPlayer;
        assertEquals(NULL, call("voice_playback", "release").values);
        assertEquals(State.END, shadowOf(player).getState());
        // release ends the player without sending any state: the count stays at the playing and
        // stopped entries.
        assertEquals(2, states.size());
    }

    /**
     * Runs the looper first so pending inset changes apply, then reports status and navigation bar
     * visibility as "status navigation".
     */
    private String bars() {
        looper.idle();
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets.isVisible(WindowInsets.Type.statusBars()) + " " + insets.isVisible(WindowInsets.Type.navigationBars());
    }

    @Test
    public void systemBarsHideShowAndHideAgainOnFocus() {
        WindowInsetsController insets = activity.getWindow().getInsetsController();
        assertEquals(NULL, call("system_bars", "setSystemBarsHidden", "hidden", true).values);
        assertEquals("false false", bars());
        // Hiding sets swipe-to-show behaviour, so a swipe shows the bars, and the next focus gain
        // hides them again.
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.getSystemBarsBehavior());
        insets.show(WindowInsets.Type.systemBars()); // a swipe
        assertEquals("true true", bars());
        activity.onWindowFocusChanged(true);
        assertEquals("false false", bars());
        call("system_bars", "setSystemBarsHidden", "hidden", false);
        assertEquals("true true", bars());
        // With hidden set back to false, focus must not show the bars again: bars hidden directly
        // stay hidden.
        insets.hide(WindowInsets.Type.systemBars());
        activity.onWindowFocusChanged(true);
        assertEquals("false false", bars());
    }

    @Test
    public void destroyAnswersPendingCallersAndReleasesThePlayer() {
        play(audio(0));
        MediaPlayer player = activity.mediaPlayer;
        Answer pay = new Answer(), auth = new Answer(), ad = new Answer();
        // Seeds one pending caller of each kind straight into the activity's fields, so destroy
        // has something to answer.
        activity.wechatPayHandler.pendingPayment = new PendingPayment("r1", "p1", pay, new WXEntryResultTask(activity.wechatPayHandler, 9, "r1"));
        activity.weChatAuth.pendingResult = auth;
        activity.pangleAdManager.waitingCallbacks.add(ad);
        // Destroying must answer each caller with a closed or destroyed error, release the player
        // to END and unregister the crash, mediation and auth channels.
        controller.pause().stop().destroy();
        assertEquals(list("error:payment_activity_closed"), pay.values);
        assertEquals(list("error:wechat_auth_activity_closed"), auth.values);
        assertEquals("activity_destroyed", ((Map<?, ?>) ad.values.get(0)).get("reason"));
        assertEquals(State.END, shadowOf(player).getState());
        assertFalse(activity.getMessenger().channels().toString().matches(".*(bugly_crash|pangle_mediation|wechat_auth).*"));
    }
}
