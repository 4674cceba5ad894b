// Stand-in for the Flutter engine's binary messenger (the Flutter engine is not served): it routes
// calls from the Flutter side to the handler set for a channel name, and a channel's invokeMethod
// to the Flutter side's handler for that name. Calls are delivered at once, on the caller's thread.
package app.ads;

import bridge.MethodCall;
import handlers.MethodCallHandler;
import results.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChannelMessenger {
    private final Map<String, MethodCallHandler> handlers = new LinkedHashMap<>();
    private final Map<String, MethodCallHandler> flutterHandlers = new HashMap<>();

    public void setHandler(String channel, MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The channel names that have a handler now, in the order they were set. */
    public List<String> channels() {
        return new ArrayList<>(handlers.keySet());
    }

    /** A call made from the Flutter side; a channel without a handler answers notImplemented. */
    public void invoke(String channel, String method, Object arguments, ResultCallback result) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    /** The Flutter side's handler for calls that the app sends on channel. */
    public void setFlutterHandler(String channel, MethodCallHandler handler) {
        flutterHandlers.put(channel, handler);
    }

    public void send(String channel, MethodCall call, ResultCallback callback) {
        MethodCallHandler handler = flutterHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, callback != null ? callback : NO_REPLY);
        } else if (callback != null) {
            callback.notImplemented();
        }
    }

    private static final ResultCallback NO_REPLY = new ResultCallback() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };
}
