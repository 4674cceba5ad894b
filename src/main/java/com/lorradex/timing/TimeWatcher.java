/*
 * Times steps in wall-clock milliseconds, logging a start line, then each lap's cost since the
 * previous lap and the running total.
 */
package com.lorradex.timing;

import com.bytedance.pangle.log.ZeusLogger;

public class TimeWatcher {

    public String tag;
    public String label;
    public String watcherName;
    public long startTime;
    public long lastTime;

    /**
     * Private, so instances come only from start(); building one logs the start line.
     */
    private TimeWatcher(final String tag, final String label, final String watchTag) {
        this.tag = tag;
        this.label = label;
        this.watcherName = watchTag;
        this.startTime = System.currentTimeMillis();
        this.lastTime = this.startTime;
        ZeusLogger.i(tag, label + " watcher[" + watchTag + "]-start");
    }

    public static TimeWatcher start(String tag, String label, String watchTag) {
        return new TimeWatcher(tag, label, watchTag);
    }

    public long lap(String name) {
        // A lap measures from the previous lap (the first from the start); total is since the start.
        final long now = System.currentTimeMillis();
        final long costTime = now - lastTime;
        lastTime = now;
        ZeusLogger.i(tag, label + " watcher[" + watcherName + "]-" + name + " cost=" + costTime + ", total=" + (now - startTime));
        return costTime;
    }

    public long getElapsedTime(){
        // Measured from the last lap, not the start, and leaves lastTime unchanged; before any lap
        // it equals the time since start.
        return (System.currentTimeMillis() - lastTime);
    }
}
