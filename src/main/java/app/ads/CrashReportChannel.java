/*
 * Binds a plugin channel named for crash reporting to the given messenger and keeps the
 * application context. A static helper normalises a text value: it trims it, puts a replacement in
 * place of blank input and cuts the result to a maximum length.
 */
package app.ads;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;

import com.yd.st.jiakao.MainActivity;

import messaging.PluginChannel;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CrashReportChannel {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public final Context appContext;
    public final PluginChannel channel;

    /**
     * Stores the application context taken from the activity instead of the activity itself.
     */
    public CrashReportChannel(MainActivity context, ChannelMessenger messenger) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        this.appContext = context.getApplicationContext();
        this.channel = new PluginChannel(messenger, "com.yd.st.jiakao/bugly_crash");
    }

    /**
     * Null or all-whitespace input becomes the replacement. For example, max 5 with " hello world
     * " trims to "hello world", which has 11 characters, so "hello" is returned.
     */
    public static String trimAndTruncate(int max, String value, String replacement) {
        String value2 = value != null ? StringsKt.trim(value).toString() : null;
        if (value2 == null) {
            value2 = "";
        }
        if (value2.length() == 0) {
            value2 = replacement;
        }
        if (value2.length() <= max) {
            return value2;
        }
        if (max < 0) {
            throw new IllegalArgumentException("Requested character count " + max + " is less than zero.");
        }
        int length = value2.length();
        if (max > length) {
            max = length;
        }
        return value2.substring(0, max);
    }
}
