// Stand-in for the Flutter embedding's MethodChannel.Result (the Flutter engine is not served):
// the answer to one method call, given once.
package results;

public interface ResultCallback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
