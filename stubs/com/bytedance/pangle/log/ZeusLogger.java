// Stand-in for the Pangle SDK (not the real SDK): a plain logger that writes to android.util.Log.
package com.bytedance.pangle.log;

import android.util.Log;

public final class ZeusLogger {
    private ZeusLogger() {}

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
