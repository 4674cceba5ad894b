package app.ads;

/**
 * Posts one event map to the method channel. Once the manager is destroyed it does nothing, so
 * tasks queued before teardown are dropped. message, detail and slot may be null.
 */
public final class ErrorEventTask implements Runnable {
    public final PangleAdManager owner;
    public final String kind;
    public final String type;
    public final int code;
    public final String message;
    public final String detail;
    public final String slot;

    public ErrorEventTask(PangleAdManager pangleAdManager, String str, String str2, int i, String str3, String str4, String str5) {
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
        pangleAdManager.methodChannel.a0("event", d4.o_2.z(new c4.c_2("kind", this.kind), new c4.c_2("type", this.type), new c4.c_2("code", Integer.valueOf(this.code)), new c4.c_2("message", this.message), new c4.c_2("detail", this.detail), new c4.c_2("slot", this.slot)), null);
    }
}
