// Stand-in for the Flutter embedding's MethodChannel.MethodCallHandler.
package handlers;

import bridge.MethodCall;
import results.ResultCallback;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, ResultCallback result);
}
