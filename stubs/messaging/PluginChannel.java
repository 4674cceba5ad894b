// Stand-in for the Flutter embedding's MethodChannel: a named channel on the engine's messenger.
package messaging;

import app.ads.ChannelMessenger;
import bridge.MethodCall;
import handlers.MethodCallHandler;
import results.ResultCallback;

public final class PluginChannel {
    public final ChannelMessenger messenger;
    public final String name;

    public PluginChannel(ChannelMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Calls from the Flutter side on this channel go to handler; null detaches it. */
    public void setHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    /** Sends a call towards the Flutter side; callback (may be null) gets its answer. */
    public void invokeMethod(String method, Object arguments, ResultCallback callback) {
        messenger.send(name, new MethodCall(method, arguments), callback);
    }
}
