/*
 * Static pass-throughs to Trace.isEnabled and Insets.of. They report whether system tracing is on
 * and build a platform Insets from four edge values.
 */
package app.compat;

import android.graphics.Insets;
import android.os.Trace;

public abstract class TraceInsetsCompat {
    public static boolean isTracing() {
        return Trace.isEnabled();
    }

    public static Insets createInsets(int left, int top, int right, int bottom) {
        return Insets.of(left, top, right, bottom);
    }
}
