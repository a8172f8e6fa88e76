// Stand-in for the Flutter engine's method channel: a name on a messenger.
package unnamed;

public final class PlatformChannel {
    public final PluginMessenger messenger;
    public final String name;

    public PlatformChannel(PluginMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    // null takes the handler off the channel.
    public void setMethodCallHandler(PlatformCallHandler handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            // The handler is stored as it is, with no codec between, unlike Flutter's channel,
            // which decodes each call first.
            messenger.handlers.put(name, handler);
        }
    }
}
