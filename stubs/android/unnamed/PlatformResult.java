// Stand-in for the Flutter engine's reply to one method call.
package unnamed;

public interface PlatformResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
