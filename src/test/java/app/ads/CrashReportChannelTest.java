/*
 * Robolectric tests of the crash-report method channel, called through the activity's messenger.
 * Each test starts and ends with the channel's static initialized flag cleared, so every test sees
 * an unstarted channel. The tests cover the consent rules, one real Bugly start whose stored
 * report is read back from its database, and the trim-and-cap rule for report fields.
 */
package app.ads;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.tencent.bugly.crashreport.CrashReport;
import com.yd.st.jiakao.MainActivity;
import com.yd.st.jiakao.MainActivityStartTest.Answer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportChannelTest {
    private ChannelMessenger messenger;

    @Before
    public void start() {
        CrashReportChannel.initialized.set(false);
        messenger = Robolectric.buildActivity(MainActivity.class).setup().get().getMessenger();
    }

    @After
    public void reset() {
        CrashReportChannel.initialized.set(false);
        // Bugly installs its own default handler, which would outlive this test and end the JVM on
        // the next uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Callers compare the whole list, so each assert also checks that exactly one answer arrived.
     */
    private List<Object> call(String method, Object args) {
        Answer answer = new Answer();
        messenger.invoke("com.yd.st.jiakao/bugly_crash", method, args, answer);
        return answer.values;
    }

    /** The newest crash record Bugly stored, as text; null until Bugly has written one. */
    private static String newestCrashRecord(String path) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.rawQuery("select _dt from t_cr order by _id desc limit 1", null)) {
            // ISO-8859-1 turns each byte into one char, so the serialized length bytes and the
            // text can be matched with contains.
            return c.moveToFirst() ? new String(c.getBlob(0), StandardCharsets.ISO_8859_1) : null;
        } catch (SQLiteException notYetCreated) {
            return null;
        }
    }

    // Bugly initializes once per JVM and keeps its first context, so its whole life is in this test.
    @Test
    public void initializeStartsBuglyOnceAndReportsAreStored() throws Exception {
        // The padded type and the blank message test the trimming and the fallback. The first
        // report, sent before initialize, must be refused.
        Map<String, Object> report = new HashMap<>();
        report.put("type", "  StateError  ");
        report.put("message", "   ");
        assertEquals(Arrays.asList(false), call("reportFlutterError", report));
        try {
            assertEquals(Arrays.asList(true), call("initialize", Collections.singletonMap("privacyAccepted", true)));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null); // Bugly's handler would end the JVM
        }
        assertTrue(CrashReportChannel.initialized.get());
        // These values show that initialize configured Bugly with the app's channel and version.
        assertEquals("1010m", CrashReport.getAppChannel());
        assertEquals("2.1.6", CrashReport.getAppVer());
        // Once started, a repeated initialize still answers true.
        assertEquals(Arrays.asList(true), call("initialize", Collections.singletonMap("privacyAccepted", true)));

        assertEquals(Arrays.asList(true), call("reportFlutterError", report));
        String path = CrashReport.getContext().getDatabasePath("bugly_db_").getPath();
        String record = null;
        // The record is written some time after the call, so the database is polled every 50 ms
        // for up to 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; record == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            record = newestCrashRecord(path);
        }
        assertNotNull("no crash record in bugly_db_", record);
        // Java-serialized strings: a 2-byte length, then the text.
        assertTrue(record.contains("\0\nStateError"));
        // The blank message was replaced by this fallback text.
        assertTrue(record.contains("Unknown Flutter exception"));
        // A length of 4 followed by dart is stored, the same fallback the trimAndTruncate test
        // gives for blank input.
        assertTrue(record.contains("\0\4dart"));
    }

    @Test
    public void initializeNeedsConsentAndReportsWaitForIt() {
        // Only a Boolean true counts as consent; null arguments, the string "true" and false each
        // answer false and leave the flag cleared.
        assertEquals(Arrays.asList(false), call("initialize", null));
        assertEquals(Arrays.asList(false), call("initialize", Collections.singletonMap("privacyAccepted", "true")));
        assertEquals(Arrays.asList(false), call("initialize", Collections.singletonMap("privacyAccepted", false)));
        assertFalse(CrashReportChannel.initialized.get());
        // Reports are refused until consent has started the channel, and an unknown method such as
        // flush answers notImplemented.
        assertEquals(Arrays.asList(false), call("reportFlutterError", Collections.singletonMap("message", "m")));
        assertEquals(Arrays.asList("notImplemented"), call("flush", null));
    }

    @Test
    public void trimAndTruncateTrimsReplacesBlanksAndCaps() {
        // Arguments are the limit, the value and the fallback: "  abcdefg " trims to abcdefg, 7
        // chars, which is then cut to its first 5.
        assertEquals("abcde", CrashReportChannel.trimAndTruncate(5, "  abcdefg ", "r"));
        assertEquals("abc", CrashReportChannel.trimAndTruncate(3, " abc ", "r"));
        assertEquals("ab", CrashReportChannel.trimAndTruncate(5, "ab", "r"));
        // Whitespace-only input, like null below, yields the fallback, and the fallback is capped
        // as well: Flutter at 3 gives Flu.
        assertEquals("dart", CrashReportChannel.trimAndTruncate(5, " \n\t ", "dart"));
        assertEquals("Flu", CrashReportChannel.trimAndTruncate(3, null, "Flutter"));
        // A limit of 0 gives an empty string, while a negative limit throws
        // IllegalArgumentException.
        assertEquals("", CrashReportChannel.trimAndTruncate(0, "abc", "r"));
        assertThrows(IllegalArgumentException.class, () -> CrashReportChannel.trimAndTruncate(-1, "", ""));
    }
}
