// Stands in for the uni-app host's JS callback (not served by any registry): only the member the
// screens call. The host hands one to BaseActivity.setJSCallback before starting a screen.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Sends data to the JS side and keeps the callback usable for later events. */
    void invokeAndKeepAlive(Object data);
}
