// Stand-in for the Flutter engine's plugin binding: what a plugin gets when attached.
package unnamed;

import android.content.Context;

public final class PluginBinding {
    public final Context applicationContext;
    public final PluginMessenger messenger;

    public PluginBinding(Context applicationContext, PluginMessenger messenger) {
        this.applicationContext = applicationContext;
        this.messenger = messenger;
    }
}
