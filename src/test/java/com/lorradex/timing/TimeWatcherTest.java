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
    public void lapMeasuresFromTheStartAndLogsEachStep() throws Exception {
        TimeWatcher watcher = TimeWatcher.start("Zeus", "install", "w1");
        Thread.sleep(30);
        long elapsed = watcher.getElapsedTime();
        assertTrue(elapsed >= 30);
        long lap = watcher.lap("load");
        assertTrue(lap >= elapsed);

        List<LogItem> logs = ShadowLog.getLogsForTag("Zeus");
        assertEquals(2, logs.size());
        assertEquals("install watcher[w1]-start", logs.get(0).msg);
        String line = logs.get(1).msg;
        assertTrue(line, line.startsWith("install watcher[w1]-load cost="));
        assertTrue(line, line.endsWith(", total=" + lap));
    }
}
