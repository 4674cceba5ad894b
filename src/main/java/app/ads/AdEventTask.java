package app.ads;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Posts one event map to the method channel. Once the manager is destroyed it does nothing, so
 * tasks queued before teardown are dropped. message, detail and slot may be null.
 */
public final class AdEventTask implements Runnable {
    public final PangleAdManager owner;
    public final String kind;
    public final String type;
    public final int code;
    public final String message;
    public final String detail;
    public final String slot;

    public AdEventTask(PangleAdManager pangleAdManager, String str, String str2, int i, String str3, String str4, String str5) {
        this.owner = pangleAdManager;
        this.kind = str;
        this.type = str2;
        this.code = i;
        this.message = str3;
        this.detail = str4;
        this.slot = str5;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PangleAdManager pangleAdManager = this.owner;
        if (pangleAdManager.destroyed) {
            return;
        }
        pangleAdManager.methodChannel.invokeMethod("event", MapsKt.mapOf(new Pair("kind", this.kind), new Pair("type", this.type), new Pair("code", Integer.valueOf(this.code)), new Pair("message", this.message), new Pair("detail", this.detail), new Pair("slot", this.slot)), null);
    }
}
