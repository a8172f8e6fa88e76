// Stand-in for the Flutter engine's method-call handler (the engine cannot be had here).
package unnamed;

public interface PlatformCallHandler {
    void onMethodCall(PlatformCall call, PlatformResult result);
}
