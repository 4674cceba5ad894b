/*
 * Verifies that a watcher's lap measures time since the previous lap, not since start, and that it
 * moves lastTime forward by exactly that cost. It also checks the log: a start line, then one line
 * per lap under the given tag, each with the lap cost and the running total.
 */
package com.lorradex.timing;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class TimeWatcherTest {
    @Test
    public void eachLapMeasuresFromThePreviousOneAndLogsTheTotal() throws Exception {
        TimeWatcher watcher = TimeWatcher.start("Zeus", "install", "w1");
        Thread.sleep(30);
        long elapsed = watcher.getElapsedTime();
        assertTrue(elapsed >= 30);
        long first = watcher.lap("load");
        // The first lap also counts the time spent after getElapsedTime returned, so it can only
        // be equal or larger.
        assertTrue(first >= elapsed);
        Thread.sleep(60);
        long second = watcher.lap("unpack");
        assertTrue(second >= 60);
        // The second lap starts where the first ended, and getElapsedTime measures from it.
        assertEquals(watcher.startTime + first + second, watcher.lastTime);

        List<LogItem> logs = ShadowLog.getLogsForTag("Zeus");
        // Three lines: one from start and one for each of the two laps.
        assertEquals(3, logs.size());
        assertEquals("install watcher[w1]-start", logs.get(0).msg);
        assertEquals("install watcher[w1]-load cost=" + first + ", total=" + first, logs.get(1).msg);
        assertEquals("install watcher[w1]-unpack cost=" + second + ", total=" + (first + second), logs.get(2).msg);
    }
}
