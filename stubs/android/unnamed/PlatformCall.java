// Stand-in for the Flutter engine's method call: a method name and its arguments.
package unnamed;

import java.util.Map;

public final class PlatformCall {
    public final String method;
    public final Object arguments;

    public PlatformCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // Arguments are a map on the Dart side; anything else has no keys.
    public Object argument(String key) {
        // Arguments that are not a map give null here, unlike Flutter's MethodCall, which throws
        // ClassCastException.
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
