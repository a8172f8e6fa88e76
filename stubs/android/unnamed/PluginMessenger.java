// Stand-in for the Flutter engine's binary messenger: routes the Dart side's calls to channel handlers.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class PluginMessenger {
    public final Map<String, PlatformCallHandler> handlers = new HashMap<>();

    // The Dart side's call on a channel; a channel without a handler is not implemented.
    public ReplyResult invoke(String channel, String method, Object arguments) {
        ReplyResult result = new ReplyResult();
        PlatformCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // The handler runs right here on the caller's thread, unlike Flutter, which posts
            // calls to the platform thread.
            handler.onMethodCall(new PlatformCall(method, arguments), result);
        }
        return result;
    }
}
