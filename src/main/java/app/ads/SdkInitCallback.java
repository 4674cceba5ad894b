/*
 * Receives the ad SDK's init result and posts a TaskRunner to the activity's UI thread. Failure
 * passes the SDK code and message with 0. Success passes code 0, an empty message and 1.
 */
package app.ads;

import com.bytedance.sdk.openadsdk.TTAdSdk;

public final class SdkInitCallback implements TTAdSdk.Callback {
    public final PangleAdManager owner;

    public SdkInitCallback(PangleAdManager pangleAdManager) {
        this.owner = pangleAdManager;
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdSdk.Callback
    public final void fail(int code, String message) {
        PangleAdManager pangleAdManager = this.owner;
        // The SDK callback thread may not be the UI thread, so the work is posted to the UI thread
        // with runOnUiThread.
        pangleAdManager.activity.runOnUiThread(new TaskRunner(code, 0, pangleAdManager, message));
    }

    @Override // com.bytedance.sdk.openadsdk.TTAdSdk.Callback
    public final void success() {
        PangleAdManager pangleAdManager = this.owner;
        pangleAdManager.activity.runOnUiThread(new TaskRunner(0, 1, pangleAdManager, ""));
    }
}
