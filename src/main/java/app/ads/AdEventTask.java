/*
 * Builds one ad event as a map of kind, type, code, message, detail and slot, then sends it to
 * Flutter through the manager's method channel as the "event" call when the task runs. The task
 * sends nothing if the manager is destroyed by then.
 */
package app.ads;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class AdEventTask implements Runnable {
    public final PangleAdManager owner;
    public final String kind;
    public final String type;
    public final int code;
    public final String message;
    public final String detail;
    public final String slot;

    public AdEventTask(PangleAdManager owner, String kind, String type, int code, String message, String detail, String slot) {
        this.owner = owner;
        this.kind = kind;
        this.type = type;
        this.code = code;
        this.message = message;
        this.detail = detail;
        this.slot = slot;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PangleAdManager pangleAdManager = this.owner;
        // The destroyed flag is read at run time, not at construction, so an event queued before
        // teardown is dropped if teardown happens before the task runs.
        if (pangleAdManager.destroyed) {
            return;
        }
        // The code is boxed as an Integer. Null message, detail or slot go in as null values. No
        // result handler is passed, so Flutter's reply is ignored.
        pangleAdManager.methodChannel.invokeMethod("event", MapsKt.mapOf(new Pair("kind", this.kind), new Pair("type", this.type), new Pair("code", Integer.valueOf(this.code)), new Pair("message", this.message), new Pair("detail", this.detail), new Pair("slot", this.slot)), null);
    }
}
