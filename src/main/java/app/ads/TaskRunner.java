package app.ads;

/**
 * Answers the callers waiting for the ad SDK to start, on the UI thread. Kind 0 reports a failed
 * start with the SDK's code and message; any other kind a successful one.
 */
public final class TaskRunner implements Runnable {
    public final int code;
    public final int kind;
    public final PangleAdManager manager;
    public final String message;

    public TaskRunner(int code, int kind, PangleAdManager manager, String message) {
        this.code = code;
        this.kind = kind;
        this.manager = manager;
        this.message = message;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            this.manager.notifyWaiters(this.code, "sdk_start_failed", this.message == null ? "" : this.message);
        } else {
            this.manager.notifyWaiters(0, "", "");
        }
    }
}
